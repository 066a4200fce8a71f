/*
 * Matches tasks whose title contains the query as a substring regardless of case, and highlights
 * the first match in a TextView. setQuery lowercases and trims the query, so matchTitle only needs
 * to lowercase the title. A null or blank query matches every title and leaves the filter default.
 */
package com.mivavan.domain.filters;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;

public class TitleFilter implements TaskFilter {

    private String query = "";

    @Override
    public boolean accept(Task task) {
        return matchTitle(task.getTitle());
    }

    private boolean matchTitle(String title) {
        // The query is already lowercase from setQuery, so both sides are compared in lower case.
        // A title of "Buy Milk" matches the query "milk".
        return isEmptyQuery() || title.toLowerCase().contains(query);
    }

    private boolean isEmptyQuery() {
        return query == null || query.trim().length() == 0;
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.TITLE;
    }

    @Override
    public boolean isDefault() {
        return isEmptyQuery();
    }

    @Override
    public void clear() {
        query = "";
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // Normalising once here spares every accept call from lowercasing the query. An argument
        // of "  Buy " is stored as "buy".
        this.query = query.toLowerCase().trim();
    }

    public void highlight(TextView view, String text) {
        if (!matchTitle(text)) {
            view.setText(text);
        } else {
            String lowerCaseTitle = text.toLowerCase();
            // Only the first occurrence is highlighted. The query "ab" in "Abcab" highlights
            // characters 0 to 2 of the original text, whose case is kept.
            int startIndex = lowerCaseTitle.indexOf(query);
            int endIndex = startIndex + query.length();

            Spannable span = new SpannableString(text);
            // The background span uses one fixed colour and covers exactly the matched characters.
            span.setSpan(new BackgroundColorSpan(Color.rgb(51, 181, 229)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(span);
        }
    }
}
