/*
 * Accepts a task when at least one of its labels is in the selected set, and accepts every task
 * when the set is empty. Matching is exact string equality. Duplicate selections collapse in the
 * set, so getLabelCount reports distinct labels.
 */
package com.mivavan.domain.filters;

import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LabelFilter implements TaskFilter, TaskMultiSelectFilter {

    private Set<String> labelLookup = new HashSet<>();

    public LabelFilter() {
    }

    public LabelFilter(List<String> labels) {
        for (String label : labels) {
            labelLookup.add(label);
        }
    }

    @Override
    public boolean accept(Task task) {
        boolean accepted;
        if (labelLookup.size() == 0) {
            accepted = true;
        } else {
            accepted = false;
            // A task with no labels fails any non-empty selection. The loop stops at the first
            // label found in the set.
            for (String label : task.getLabels()) {
                if (labelLookup.contains(label)) {
                    accepted = true;
                    break;
                }
            }
        }

        return accepted;
    }

    @Override
    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.LABEL;
    }

    @Override
    public boolean isDefault() {
        return labelLookup.size() == 0;
    }

    @Override
    public void add(String label) {
        labelLookup.add(label);
    }

    public void remove(String label) {
        labelLookup.remove(label);
    }

    public boolean contains(String label) {
        return labelLookup.contains(label);
    }

    public int getLabelCount() {
        return labelLookup.size();
    }

    @Override
    public void clear() {
        labelLookup.clear();
    }

    public String getFilterNames() {
        // The labels come out in HashSet iteration order, which is unspecified, so the joined
        // string may list them in any order.
        List<String> tokens = new ArrayList<>();
        tokens.addAll(labelLookup);
        return StringUtils.getListAsString(tokens, ", ");
    }
}
