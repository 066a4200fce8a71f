/*
 * Chains task comparators into one ordering: compare asks each in list order and returns the first
 * non-zero result. The chain starts as due date, priority, title, labels. getComparatorsAsString
 * writes it as comma-separated simple class names and setComparatorsList rebuilds it from that
 * text, so the order can be kept as a string. Only names known to getByClassName can be rebuilt,
 * and moveFirst puts one criterion ahead of the rest.
 */
package com.mivavan.domain.sort;

import com.mivavan.domain.data.Task;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CompositeTaskComparator implements Comparator<Task> {

    /**
     * Kept in priority order; getComparators returns this same list, so changes through it alter
     * the ordering.
     */
    private List<TaskComparator> comparators = new ArrayList<TaskComparator>();

    public CompositeTaskComparator() {
        add(new DueDateComparator());
        add(new PriorityComparator());
        add(new TitleComparator());
        add(new LabelComparator());
    }

    @Override
    public int compare(Task task1, Task task2) {
        // A tie on every comparator, or an empty chain, yields 0.
        int result = 0;
        for (Comparator<Task> comparator: comparators) {
            int r = comparator.compare(task1, task2);
            if (r != 0) {
                result = r;
                break;
            }
        }
        return result;
    }

    public CompositeTaskComparator add(TaskComparator comparator) {
        comparators.add(comparator);
        return this;
    }

    /**
     * Names getByClassName does not know are dropped without notice.
     */
    public CompositeTaskComparator add(String className) {
        TaskComparator comparator = getByClassName(className);
        if (comparator != null) {
            add(comparator);
        }
        return this;
    }

    /**
     * Returns a fresh instance for each of four simple names; CategoryComparator is not among
     * them, so it cannot be restored by name.
     */
    private TaskComparator getByClassName(String className) {
        TaskComparator comparator = null;
        if (className.equals(DueDateComparator.class.getSimpleName())) {
            comparator = new DueDateComparator();
        } else if (className.equals(PriorityComparator.class.getSimpleName())) {
            comparator = new PriorityComparator();
        } else if (className.equals(TitleComparator.class.getSimpleName())) {
            comparator = new TitleComparator();
        } else if (className.equals(LabelComparator.class.getSimpleName())) {
            comparator = new LabelComparator();
        }
        return comparator;
    }

    public List<TaskComparator> getComparators() {
        return comparators;
    }

    public CompositeTaskComparator clear() {
        comparators.clear();
        return this;
    }

    public String getComparatorsAsString() {
        List<String> classes = new ArrayList<String>();
        for (TaskComparator taskComparator: getComparators()) {
            classes.add(taskComparator.getClass().getSimpleName());
        }
        return StringUtils.getListAsString(classes, ",");
    }

    public CompositeTaskComparator setComparatorsList(String comparatorsAsString) {
        // A blank string leaves the chain as it is; otherwise it is cleared first, so
        // "TitleComparator,Bogus" leaves only the title comparator. Names are not trimmed, so a
        // space after a comma makes the next name unknown.
        if (comparatorsAsString.trim().length() != 0) {
            clear();
            String[] classes = comparatorsAsString.split(",");
            for (String className: classes) {
                add(className);
            }
        }
        return this;
    }

    /**
     * Moves the first comparator of that class to the front. The rest keep their order. A class
     * not in the list is added at the front when getByClassName knows its name.
     */
    public void moveFirst(String className) {
        for (int i = 0; i < comparators.size(); i++) {
            if (comparators.get(i).getClass().getSimpleName().equals(className)) {
                // remove(i) returns the element, which goes back in at index 0, shifting the
                // earlier entries down one.
                comparators.add(0, comparators.remove(i));
                return;
            }
        }
        TaskComparator comparator = getByClassName(className);
        if (comparator != null) {
            comparators.add(0, comparator);
        }
    }

}
