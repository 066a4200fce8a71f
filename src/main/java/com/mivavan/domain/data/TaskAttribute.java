/*
 * Names nine task attributes, each paired with a fixed int from 0 to 8 that getValue returns.
 */
package com.mivavan.domain.data;

public enum TaskAttribute {
  NONE(0),
  STATUS(1),
  TITLE(2),
  DUE_DATE(3),
  DAILY(4),
  PRIORITY(5),
  STAR(6),
  LABEL(7),
  CATEGORY(8);

  private int value;

  TaskAttribute(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
