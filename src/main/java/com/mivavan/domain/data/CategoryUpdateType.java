/*
 * Lists three outcomes of a category update: CREATED, RENAMED and UNCHANGED.
 */
package com.mivavan.domain.data;

public enum CategoryUpdateType {
  CREATED,
  RENAMED,
  UNCHANGED,
}
