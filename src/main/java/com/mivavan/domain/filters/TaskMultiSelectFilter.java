/*
 * Filters that collect several selections given as strings: add appends one and clear removes them
 * all.
 */
package com.mivavan.domain.filters;

public interface TaskMultiSelectFilter {

    void add(String label);

    void clear();
}
