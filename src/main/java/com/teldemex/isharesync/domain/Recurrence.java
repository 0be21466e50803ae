/*
 * Recurrence holds a task's repeat pattern as plain ints, plus the ids of its own record and of
 * its task, and the int constants define the codes the pattern fields take. equals and hashCode
 * use only the seven pattern fields, so two objects with different ids but the same pattern count
 * as equal and hash alike. clone copies all nine fields, ids included, through the setters.
 * RecurrenceCol gives the content URI and the column names under which these fields are stored.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

public class Recurrence {

    public static final int END_TYPE_NO_DATE = 0;
    public static final int END_TYPE_BY_DATE = 1;
    public static final int END_TYPE_AFTER_X_OCCURRENCES = 2;

    /**
     * Values repeat across the monthly, yearly, weekly and daily groups (1 is a different kind in
     * each), so an int alone does not tell which group it belongs to.
     */
    public static final int MONTHLY_TYPE_EVERY_X_MONTHS = 1;
    public static final int MONTHLY_TYPE_THE_X_DAY_OR_WEEKDAY_OF_EVERY_X_MONTHS = 2;
    public static final int MONTHLY_TYPE_REGENERATE_AFTER_X_MONTHS = 3;

    public static final int YEARLY_TYPE_EVERY_X_MONTH_X_DAY = 1;
    public static final int YEARLY_TYPE_THE_X_WEEKDAY_OF_X_MONTHS = 2;
    public static final int YEARLY_TYPE_REGENERATE_AFTER_X_YEARS = 3;

    public static final int WEEKLY_TYPE_EVERY_X_WEEKS = 1;
    public static final int WEEKLY_TYPE_REGENERATE_AFTER_X_WEEKS = 2;

    public static final int DAILY_TYPE_EVERY_X_DAYS = 1;
    public static final int DAILY_TYPE_EVERY_WEEKDAY = 2;
    public static final int DAILY_TYPE_REGENERATE_AFTER_X_DAYS = 3;

    /**
     * Codes for the regenerate flag; a new object starts at REGENERATE_NO.
     */
    public static final int REGENERATE_NO = 0;
    public static final int REGENERATE_YES = 1;

    /**
     * These three start at 0 until set, and together with instance, occurrence, regenerate and
     * end_type they form the pattern that equality compares.
     */
    private int day_of_week_mask, day_of_month, month_of_year;
    private int instance;
    private int occurrence;
    private int regenerate = REGENERATE_NO, end_type = END_TYPE_NO_DATE;

    /**
     * Both ids start at 0 and are left out of equals and hashCode.
     */
    private int recurrence_id;
    private int task_id;

    // Compares the recurrence pattern only; ids are ignored
    public boolean equals(Object o) {
        if(o instanceof Recurrence) {
            Recurrence anOther = (Recurrence) o;
            return  this.day_of_week_mask == anOther.day_of_week_mask &&
                    this.day_of_month == anOther.day_of_month &&
                    this.month_of_year == anOther.month_of_year &&
                    this.instance == anOther.instance &&
                    this.regenerate == anOther.regenerate &&
                    this.occurrence == anOther.occurrence &&
                    this.end_type == anOther.end_type;
        }
        return false;
    }

    // Uses the same fields as equals
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field, with int overflow wrapping silently.
        // For example, with every field 0 except end_type = 1, result stays 0 until the last step
        // and ends as 1.
        int result = day_of_week_mask;
        result = 31 * result + day_of_month;
        result = 31 * result + month_of_year;
        result = 31 * result + instance;
        result = 31 * result + regenerate;
        result = 31 * result + occurrence;
        result = 31 * result + end_type;
        return result;
    }

    public int getRecurrence_id() {
        return recurrence_id;
    }

    public void setRecurrence_id(int recurrence_id) {
        this.recurrence_id = recurrence_id;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getDay_of_week_mask() {
        return day_of_week_mask;
    }

    public void setDay_of_week_mask(int day_of_week_mask) {
        this.day_of_week_mask = day_of_week_mask;
    }

    public int getDay_of_month() {
        return day_of_month;
    }

    public void setDay_of_month(int day_of_month) {
        this.day_of_month = day_of_month;
    }

    public int getMonth_of_year() {
        return month_of_year;
    }

    public void setMonth_of_year(int month_of_year) {
        this.month_of_year = month_of_year;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public int getRegenerate() {
        return regenerate;
    }

    public void setRegenerate(int regenerate) {
        this.regenerate = regenerate;
    }

    public int getOccurrence() {
        return occurrence;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public int getEnd_type() {
        return end_type;
    }

    public void setEnd_type(int end_type) {
        this.end_type = end_type;
    }

    /**
     * Builds a new object through the setters rather than calling Object.clone, so the class need
     * not implement Cloneable. Because the ids are copied too, the copy equals the original and
     * points at the same record and task until its ids are changed.
     */
    public Recurrence clone() {
        Recurrence clone = new Recurrence();
        clone.setRecurrence_id        (recurrence_id);
        clone.setTask_id              (task_id);
        clone.setDay_of_week_mask     (day_of_week_mask);
        clone.setDay_of_month         (day_of_month);
        clone.setMonth_of_year        (month_of_year);
        clone.setInstance             (instance);
        clone.setOccurrence           (occurrence);
        clone.setRegenerate           (regenerate);
        clone.setEnd_type             (end_type);

        return clone;
    }

    /**
     * Besides these names, the class inherits _ID and _COUNT from BaseColumns.
     */
    public static final class RecurrenceCol implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.teldemex.isharesync.dao.DBProvider/recurrence");

        public static final String RECURRENCE_ID = "recurrence_id";
        public static final String TASK_ID = "task_id";
        public static final String DAY_OF_WEEK_MASK = "day_of_week_mask";
        public static final String DAY_OF_MONTH = "day_of_month";
        public static final String MONTH_OF_YEAR = "month_of_year";
        public static final String INSTANCE = "instance";
        /**
         * The field is named occurrence, but its column name is plural, so mapping code must pair
         * them by hand.
         */
        public static final String OCCURRENCES = "occurrences";
        public static final String REGENERATE = "regenerate";
        public static final String END_TYPE = "end_type";
    }
}
