/*
 * Keeps each widget's view, category, display mode and sort order in one private preferences file
 * shared by all widgets. Each key is a format pattern filled with the widget id given to the
 * constructor, so an instance touches only its own widget's entries. The sort order is saved as
 * the string from getComparatorsAsString and rebuilt by passing that string to setComparatorsList.
 */
package com.mivavan.android.settings;

import android.content.Context;

import com.mivavan.domain.sort.CompositeTaskComparator;

public class WidgetConfigurationSettings extends AbstractSettings {
    public static final int VIEW_ALL = 0;
    public static final int VIEW_TODAY = 1;
    public static final int VIEW_CATEGORY = 2;

    public static final int DISPLAY_NAME = 0;
    public static final int DISPLAY_NAME_DESCRIPTION = 1;

    private static final String PREFERENCES_NAME = "WidgetConfigurationSettings";
    // Keys are prefixed with the widget id so each widget keeps its own configuration
    private static final String SORT_BY = "%d.sortBy";
    private static final String CATEGORY = "%d.categoryId";
    private static final String VIEW = "%d.view";
    private static final String DISPLAY = "%d.display";

    private int widgetId;

    public WidgetConfigurationSettings(Context context, int widgetId) {
        super(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
        this.widgetId = widgetId;
    }

    public void setSortBy(CompositeTaskComparator comparators) {
        setString(String.format(SORT_BY, widgetId), comparators.getComparatorsAsString());
    }

    public void setCategoryId(String categoryId) {
        setString(String.format(CATEGORY, widgetId), categoryId);
    }

    public String getCategoryId() {
        // A category that was never set comes back as an empty string.
        return getString(String.format(CATEGORY, widgetId), "");
    }

    public void setDisplay(int display) {
        setInt(String.format(DISPLAY, widgetId), display);
    }

    public int getDisplay() {
        // An unset display reads as DISPLAY_NAME_DESCRIPTION (1), and an unset view as VIEW_ALL
        // (0).
        return getInt(String.format(DISPLAY, widgetId), DISPLAY_NAME_DESCRIPTION);
    }

    public CompositeTaskComparator getSortBy() {
        CompositeTaskComparator comparators = new CompositeTaskComparator();
        // For widget id 7 this reads the key "7.sortBy"; when nothing is stored, the empty string
        // is passed to setComparatorsList.
        comparators.setComparatorsList(getString(String.format(SORT_BY, widgetId), ""));
        return comparators;
    }

    public void setView(int view) {
        setInt(String.format(VIEW, widgetId), view);
    }

    public int getView() {
        return getInt(String.format(VIEW, widgetId), VIEW_ALL);
    }
}
