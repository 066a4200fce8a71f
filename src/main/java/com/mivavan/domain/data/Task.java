/*
 * Holds one task's fields, whose Gson serialized names match the field names, and hides how they
 * are stored. The due date is kept as epoch millis, where 0 means none. The reminder is kept as
 * minutes past midnight, where null means none. Labels are a set handed out as lists, and the
 * recurring rule is split across four typed fields, of which setRecurringRule leaves at most one
 * set. hasSameData compares the user-visible fields of two tasks, and copyFrom transfers them.
 */
package com.mivavan.domain.data;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.calendar.recurring.DailyRecurringRule;
import com.mivavan.domain.calendar.recurring.MonthlyOnDateRecurringRule;
import com.mivavan.domain.calendar.recurring.MonthlyRelativeRecurringRule;
import com.mivavan.domain.calendar.recurring.OnceRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringType;
import com.mivavan.domain.calendar.recurring.WeeklyRecurringRule;
import com.mivavan.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Task implements Serializable {

  /**
   * Has no SerializedName, so Gson uses the field name itself; copyFrom and hasSameData leave it
   * out.
   */
  private String id;
  @SerializedName("completed")
  private boolean completed;
  @SerializedName("starred")
  private boolean starred;
  @SerializedName("priority")
  private Priority priority = Priority.MED;
  @SerializedName("labels")
  private Set<String> labels = new HashSet<>();
  @SerializedName("title")
  private String title = "";
  @SerializedName("description")
  private String description = "";
  @SerializedName("selected")
  private boolean selected;
  @SerializedName("dailyRecurringRule")
  private DailyRecurringRule dailyRecurringRule = null;
  @SerializedName("weeklyRecurringRule")
  private WeeklyRecurringRule weeklyRecurringRule = null;
  @SerializedName("monthlyOnDateRecurringRule")
  private MonthlyOnDateRecurringRule monthlyOnDateRecurringRule = null;
  @SerializedName("monthlyRelativeRecurringRule")
  private MonthlyRelativeRecurringRule monthlyRelativeRecurringRule = null;
  @SerializedName("deleted")
  private boolean deleted;
  @SerializedName("modified")
  private boolean modified;
  @SerializedName("googleTaskId")
  private String googleTaskId;
  @SerializedName("lastModifiedMillis")
  private long lastModifiedMillis;
  @SerializedName("categoryId")
  private String categoryId;
  @SerializedName("position")
  private String position;
  @SerializedName("parent")
  private String parent;
  @SerializedName("dueDateMillis")
  private long dueDateMillis;
  @SerializedName("reminderTimeMinutes")
  private Integer reminderTimeMinutes;
  @SerializedName("uniqueId")
  private String uniqueId;

  public void clearReminderTime() {
    this.reminderTimeMinutes = null;
  }

  public void setReminderTime(int hour, int minute) {
    // Hour 9 and minute 30 store 570.
    this.reminderTimeMinutes = hour * 60 + minute;
  }

  /**
   * Call only when hasReminderTime() is true; unboxing null throws NullPointerException.
   * E.g. 570 / 60 = 9.
   */
  public int getReminderTimeHour() {
    return reminderTimeMinutes / 60;
  }

  /**
   * Same precondition as the hour getter. E.g. 570 % 60 = 30.
   */
  public int getReminderTimeMinute() {
    return reminderTimeMinutes % 60;
  }

  public boolean hasReminderTime() {
    return reminderTimeMinutes != null;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isCompleted() {
    return completed;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public boolean isStarred() {
    return starred;
  }

  public void setStarred(boolean starred) {
    this.starred = starred;
  }

  public Priority getPriority() {
    return priority;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public List<String> getLabels() {
    // Returns a new list on each call, so callers can change it without touching the task; its
    // order follows HashSet iteration.
    return new ArrayList<>(labels);
  }

  public Set<String> getLabelsSet() {
    // Unlike getLabels, this returns the live set, so changes through it alter the task.
    return labels;
  }

  public void setLabels(List<String> labels) {
    // Copies into a new set, which drops duplicates; a null list makes the HashSet constructor
    // throw NullPointerException.
    this.labels = new HashSet<>(labels);
  }

  public Date getDueDate() {
    // Returns null for 0 and a fresh Date otherwise, so changing the returned Date does not alter
    // the task.
    return dueDateMillis == 0 ? null : new Date(dueDateMillis);
  }

  public void setDueDate(Date dueDate) {
    // Null stores 0, the marker that getDueDate turns back into null.
    if (dueDate == null) {
      this.dueDateMillis = 0;
    } else {
      this.dueDateMillis = dueDate.getTime();
    }
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void appendTitle(String token) {
    // The first token becomes the title and later ones are joined with one space, so tokens a and
    // b give "a b".
    if (title.length() == 0) {
      title = token;
    } else {
      title += " " + token;
    }
  }

  public String toString() {
    // Each field goes through appendToString, which skips values that StringUtils.isEmptyOrNull
    // flags and writes one "label: value" line for each remaining field.
    StringBuffer sb = new StringBuffer();
    appendToString(sb,title,"title");
    appendToString(sb,starred,"starred");
    appendToString(sb,priority,"priority");
    appendToString(sb,getDueDate(),"due date");
    appendToString(sb,labels,"labels");
    appendToString(sb,description,"description");
    appendToString(sb,modified,"modified");
    return sb.toString();
  }

  private void appendToString(StringBuffer sb, Object value, String label) {
    if( !StringUtils.isEmptyOrNull(value) ) {
      sb.append(label + ": ").append(value).append("\n");
    }
  }

  public String getLabelsAsCommaSeparatedList() {
    return StringUtils.getListAsString(new ArrayList<>(labels), ", ");
  }

  public void addLabel(String label) {
    // Adding a label that is already present leaves the live set unchanged.
    if (!labels.contains(label)) {
      labels.add(label);
    }
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public RecurringRule getRecurringRule() {
    // Checks daily, weekly, monthly-on-date and monthly-relative in that order. When none is set,
    // it builds a new OnceRecurringRule, so the result is never null.
    return dailyRecurringRule != null ? dailyRecurringRule : weeklyRecurringRule != null ? weeklyRecurringRule : monthlyOnDateRecurringRule != null ? monthlyOnDateRecurringRule : monthlyRelativeRecurringRule != null ? monthlyRelativeRecurringRule : new OnceRecurringRule();
  }

  public void setRecurringRule(RecurringRule recurringRule) {
    // Clearing first lets a new rule replace any old one, and a null or Once rule leaves the task
    // not recurring.
    clearRecurring();
    // Each branch casts by the reported type, so a rule whose type does not match its class throws
    // ClassCastException.
    if( recurringRule != null && recurringRule.getRecurringType() != RecurringType.Once ) {
      if (recurringRule.getRecurringType() == RecurringType.Daily) {
        this.dailyRecurringRule = (DailyRecurringRule) recurringRule;
      }
      if (recurringRule.getRecurringType() == RecurringType.Weekly) {
        this.weeklyRecurringRule = (WeeklyRecurringRule) recurringRule;
      }
      if (recurringRule.getRecurringType() == RecurringType.MonthlyOnDate) {
        this.monthlyOnDateRecurringRule = (MonthlyOnDateRecurringRule) recurringRule;
      }
      if (recurringRule.getRecurringType() == RecurringType.MonthlyRelative) {
        this.monthlyRelativeRecurringRule = (MonthlyRelativeRecurringRule) recurringRule;
      }
    }
  }

  private void clearRecurring() {
    this.dailyRecurringRule = null;
    this.weeklyRecurringRule = null;
    this.monthlyOnDateRecurringRule = null;
    this.monthlyRelativeRecurringRule = null;
  }

  public String getGoogleTaskId() {
    return googleTaskId;
  }

  public void setGoogleTaskId(String googleTaskId) {
    this.googleTaskId = googleTaskId;
  }

  public boolean hasSameData(Task googleTask) {
    // Compares completion, description, title, category id, due date through
    // CalendarUtils.matchDate, priority, labels as joined text, and the star. Ids, reminder time,
    // recurring rule and the deleted flag are not compared.
    return completed == googleTask.completed && !StringUtils.areDifferent(description, googleTask.description) &&
        !StringUtils.areDifferent(title, googleTask.title) && !StringUtils.areDifferent(categoryId, googleTask.categoryId) &&
        CalendarUtils.matchDate(getDueDate(), googleTask.getDueDate()) && priority == googleTask.priority &&
        !StringUtils.areDifferent(getLabelsAsCommaSeparatedList(), googleTask.getLabelsAsCommaSeparatedList()) &&
        starred == googleTask.starred;
  }

  public long getLastModifiedMillis() {
    return lastModifiedMillis;
  }

  public void setLastModifiedMillis(long lastModifiedMillis) {
    this.lastModifiedMillis = lastModifiedMillis;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public void copyFrom(Task other) {
    // Transfers the compared fields plus the last-modified time and recurring rule. Ids, position,
    // parent and flags such as deleted and selected keep their current values.
    setCompleted(other.isCompleted());
    setDescription(other.getDescription());
    setTitle(other.getTitle());
    setDueDate(other.getDueDate());
    setStarred(other.isStarred());
    setLabels(other.getLabels());
    setPriority(other.getPriority());
    setCategoryId(other.getCategoryId());
    setLastModifiedMillis(other.getLastModifiedMillis());
    // getRecurringRule gives a Once rule when other has none, and setRecurringRule turns that into
    // clearing this task's rule.
    setRecurringRule(other.getRecurringRule());
    // If other has no reminder, this task's reminder is kept, because it is only ever overwritten
    // here and never cleared.
    if( other.hasReminderTime() ) {
      setReminderTime(other.getReminderTimeHour(),other.getReminderTimeMinute());
    }
  }

  public boolean isRecurring() {
    // True exactly when one of the four rule fields is set, which is when getRecurringRule returns
    // something other than a new Once rule.
    return dailyRecurringRule != null || weeklyRecurringRule != null || monthlyOnDateRecurringRule != null || monthlyRelativeRecurringRule != null;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public void toggleSelected() {
    selected = !selected;
  }

}
