/*
 * Defines four due-date groups, each carrying its display text, and lookup maps that text back to
 * its group.
 */
package com.mivavan.domain.data;

public enum DueDateGroup {
  OVERDUE("Overdue"),
  TODAY("Today"),
  TOMORROW("Tomorrow"),
  LATER("Later");

  public static DueDateGroup[] ALL_GROUPS =
      { DueDateGroup.OVERDUE, DueDateGroup.TODAY, DueDateGroup.TOMORROW, DueDateGroup.LATER };

  private String description;

  DueDateGroup(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public static DueDateGroup lookup(String description) {
    for (DueDateGroup group : ALL_GROUPS) {
      if (group.getDescription().equals(description)) {
        return group;
      }
    }
    // Text that matches no group, including null, gives null.
    return null;
  }

}
