/*
 * Computes the dates of a repeating task's next occurrence and the date its repetition ends.
 * regenerateTask updates the count-based end or checks the date-based end, clones the task, and
 * passes the clone to one of four private helpers chosen by repeat_type: 1 daily, 2 weekly, 3
 * monthly, 4 yearly. These helpers move its start, due and reminder times forward. The helpers use
 * getTypeByMask and getDayOfMonth to resolve patterns such as the second Monday or the last
 * weekday of a month. Day-of-week masks use bit 0 for Sunday through bit 6 for Saturday.
 * getRepeatEndTime derives repeat_end_time from an occurrence count, and computeOccurrences
 * inverts it by calling it with rising counts. Both write their results into the Task and its
 * recurrence rather than returning them.
 */
package com.teldemex.isharesync.util;

import com.teldemex.isharesync.domain.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Every member is static, so each call works only on the Task it is given and on fresh Calendar
 * instances.
 */
public class TaskRepeatUtil {
    
    // day-of-week masks, indexed by the value returned from setWeeksValue
    public static final int[] WEEKSVALUE = {0, 62, 65, 1, 2, 4, 8, 16, 32, 64};
    
    /**
     * Pattern kinds produced by getTypeByMask and read by getDayOfMonth: one named weekday, any
     * weekday Monday to Friday, any weekend day, or a plain day number.
     */
    public static final int TYPE_WEEK = 0;
    public static final int TYPE_WEEKDAY = 1;
    public static final int TYPE_WEEKENDDAY = 2;
    public static final int TYPE_DAY = 3;
    
    /**
     * Maps a mask to its index in WEEKSVALUE, so WEEKSVALUE[setWeeksValue(m)] == m for the nine
     * masks handled. For example, 62 (Monday to Friday) gives 1 and 64 (Saturday) gives 9. Any
     * other mask, including combinations such as 42, returns 0, whose WEEKSVALUE entry is 0.
     */
    public static int setWeeksValue(int day_of_week_mask) {
        int weeks = 0;
        switch(day_of_week_mask) {
        case 1:
            weeks = 3;
            break;
        case 2:
            weeks = 4;
            break;
        case 4:
            weeks = 5;
            break;
        case 8:
            weeks = 6;
            break;
        case 16:
            weeks = 7;
            break;
        case 32:
            weeks = 8;
            break;
        case 62:
            weeks = 1;
            break;
        case 64:
            weeks = 9;
            break;
        case 65:
            weeks = 2;
            break;
        }
        return weeks;
    }
    
    /**
     * Returns the next occurrence of oldTask, or null once a date-limited series is past its end.
     * oldTask must have a recurrence, because its end_type is read before any null check. end_type
     * 2 limits by count, end_type 1 by repeat_end_time, and any other end_type gets no end check
     * here.
     */
    public static Task regenerateTask(Task oldTask) {
        boolean isEnd = false;       
        Task newTask = null;
        
        // Count-limited series: occurrence 5 is stored as 4 on the recurrence. Occurrence 2 stays
        // as it is and sets isEnd, so the clone becomes the last occurrence. At 1 or less nothing
        // changes.
        if(oldTask.getRecurrence().getEnd_type() == 2) {
            if(oldTask.getRecurrence().getOccurrence() - 1 > 1) {
                oldTask.getRecurrence().setOccurrence(oldTask.getRecurrence().getOccurrence() - 1);
            } else if(oldTask.getRecurrence().getOccurrence() - 1 == 1) {
                isEnd = true;
            }
        } else {
            if(oldTask.getRecurrence().getEnd_type() == 1) {
                // Date-limited series: when the current due date is already after repeat_end_time,
                // no clone is made at all.
                if(oldTask.getEnd_time().after(oldTask.getRepeat_end_time())) {
                    return newTask;
                }
            }
        }        
        
        newTask = oldTask.clone(oldTask);
        // The recurrence is read from the old task after the count above was updated, so the clone
        // carries the lowered occurrence.
        newTask.setRecurrence(oldTask.getRecurrence());
        newTask.getRecurrence().setTask_id(0);
        
        // Start and due calendars begin at today with hour, minute and second set to zero. Helpers
        // that follow the regenerate setting count from this base; the other paths overwrite it
        // with the task's own times.
        Calendar cStartTime = Calendar.getInstance();
        cStartTime.set(Calendar.HOUR_OF_DAY, 0);
        cStartTime.set(Calendar.MINUTE, 0);
        cStartTime.set(Calendar.SECOND, 0);
        
        Calendar cEndTime = Calendar.getInstance();
        cEndTime.set(Calendar.HOUR_OF_DAY, 0);
        cEndTime.set(Calendar.MINUTE, 0);
        cEndTime.set(Calendar.SECOND, 0);
        
        // The reminder calendar starts at the current moment and is only used once a helper sets
        // or shifts it.
        Calendar cReminder = Calendar.getInstance();
        
        // Any repeat_type outside 1 to 4 leaves the clone's times equal to the old task's.
        switch(oldTask.getRepeat_type()) {
        case 1: //daily
            setNewTaskTimeForDaily(oldTask, newTask, cStartTime, cEndTime, cReminder);
            break;
        case 2: //weekly
            setNewTaskTimeForWeekly(oldTask, newTask, cStartTime, cEndTime, cReminder);
            break;
        case 3: //monthly
            setNewTaskTimeForMonthly(oldTask, newTask, cStartTime, cEndTime, cReminder);
            break;
        case 4: //yearly
            setNewTaskTimeForYearly(oldTask, newTask, cStartTime, cEndTime, cReminder);
            break;
        }
        
        // The end date is checked again after the dates moved: a new due date past repeat_end_time
        // ends the series with null. Otherwise isEnd strips the recurrence and sets repeat_type to
        // 0, so the returned task will not repeat again.
        if(newTask.getRecurrence().getEnd_type() == 1 && newTask.getEnd_time().after(newTask.getRepeat_end_time())) {
            newTask = null;
        } else {
            if(isEnd == true) {
                newTask.setRecurrence(null);
                newTask.setRepeat_type(0);
            }
        }
        
        return newTask;
    }
    
    /**
     * With regenerate 0 the calendars are loaded from the task's start, due and reminder times.
     * Otherwise they keep today's midnight, so the next date is counted from today. Each calendar
     * then moves repeat_interval days: due 10 March with interval 3 gives 13 March. A null start
     * or reminder stays null.
     */
    private static void setNewTaskTimeForDaily(Task oldTask, Task newTask, Calendar cStartTime, Calendar cEndTime, Calendar cReminder) {
        if(newTask.getRecurrence().getRegenerate() == 0) {
            if(newTask.getStart_time() != null) {
                cStartTime.setTime(newTask.getStart_time());
            }
            cEndTime.setTime(newTask.getEnd_time());
            if(newTask.getRemind_time() != null) {
                cReminder.setTime(newTask.getRemind_time());
            }
        }
        
        if(newTask.getStart_time() != null) {
            cStartTime.add(Calendar.DATE, newTask.getRepeat_interval());
        }
        cEndTime.add(Calendar.DATE, newTask.getRepeat_interval());
        if(newTask.getRemind_time() != null) {
            cReminder.add(Calendar.DATE, newTask.getRepeat_interval());
        }
        
        if(newTask.getStart_time() != null) {
            newTask.setStart_time(cStartTime.getTime());
        }
        newTask.setEnd_time(cEndTime.getTime());
        if(newTask.getRemind_time() != null) {
            newTask.setRemind_time(cReminder.getTime());
        }
    }
    
    private static void setNewTaskTimeForWeekly(Task oldTask, Task newTask, Calendar cStartTime, Calendar cEndTime, Calendar cReminder) {
        // regenerate 1 counts from today: 7 * repeat_interval days after today's midnight. Any
        // other value searches the mask for the next selected weekday.
        if(newTask.getRecurrence().getRegenerate() == 1) {
            if(newTask.getStart_time() != null) {
                cStartTime.add(Calendar.DATE, 7 * newTask.getRepeat_interval());
                newTask.setStart_time(cStartTime.getTime());
            }
            cEndTime.add(Calendar.DATE, 7 * newTask.getRepeat_interval());
            newTask.setEnd_time(cEndTime.getTime());
            if(newTask.getRemind_time() != null) {
                cReminder.add(Calendar.DATE, 7 * newTask.getRepeat_interval());
                newTask.setRemind_time(cReminder.getTime());
            }
        } else {
            //get all weekday of week            
            int count = 0;
            int day_of_week_mask = oldTask.getRecurrence().getDay_of_week_mask();
            int[] weeks = new int[7];
            for(int i = 0; i < 7; i++) {
                if((day_of_week_mask & (int)Math.round(Math.pow(2, i))) == (int)Math.round(Math.pow(2, i))) {
                    count++;
                    weeks[count-1] = i;
                }
            }
            
            // An empty mask leaves the clone's times exactly as copied from the old task.
            if(count != 0) {
                // The start drives the move only when start_time_type is 0 and a start exists;
                // otherwise the due date is moved instead.
                if (newTask.getStart_time_type() == 0 && newTask.getStart_time() != null) {
                    cStartTime.setTime(newTask.getStart_time());
                    // The task length and the reminder lead relative to start are saved so due and
                    // reminder times can be rebuilt around the new start.
                    long spanTime = newTask.getEnd_time().getTime() - newTask.getStart_time().getTime();
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getStart_time().getTime();
                    }
                    int dayofweek = cStartTime.get(Calendar.DAY_OF_WEEK) - 1;
                    // i ends at the position of the current weekday in weeks, or at count when
                    // that day is not selected.
                    int i = 0;
                    for (; i < count; i++) {
                        if (dayofweek != weeks[i]) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    // Trace with weeks {1, 3, 5} and interval 1. From Wednesday (3), i is 1 and
                    // the start moves 5 - 3 = 2 days to Friday. From Friday, i is the last index,
                    // so the start moves 7 days and then back 5 - 1 = 4, reaching Monday of the
                    // next week. A weekday not in the mask also takes the second branch, measured
                    // from that weekday.
                    if (i < count - 1) {
                        int index = weeks[i + 1] - dayofweek;
                        cStartTime.add(Calendar.DATE, index);
                    } else {
                        cStartTime.add(Calendar.DATE, newTask.getRepeat_interval() * 7);
                        cStartTime.add(Calendar.DATE, -(weeks[count - 1] - weeks[0]));
                    }
                    newTask.setStart_time(cStartTime.getTime());

                    // Due and reminder times follow the new start by the saved span and lead, so
                    // time of day and duration are kept.
                    cEndTime.setTime(cStartTime.getTime());
                    cEndTime.setTimeInMillis(cEndTime.getTimeInMillis() + spanTime);
                    newTask.setEnd_time(cEndTime.getTime());
                    
                    if(newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cStartTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                } else {
                    // Without a start, the due date is moved by the same rule, and the reminder
                    // keeps its lead relative to the due date.
                    if (newTask.getRemind_time() != null) {
                        cEndTime.setTime(newTask.getEnd_time());
                        long remindertime = newTask.getRemind_time().getTime() - newTask.getEnd_time().getTime();
                        int dayofweek = cEndTime.get(Calendar.DAY_OF_WEEK) - 1;
                        int i = 0;
                        for (; i < count; i++) {
                            if (dayofweek != weeks[i]) {
                                continue;
                            } else {
                                break;
                            }
                        }
                        if (count != 0) {
                            if (i < count - 1) {
                                int index = weeks[i + 1] - dayofweek;
                                cEndTime.add(Calendar.DATE, index);
                            } else {
                                cEndTime.add(Calendar.DATE, newTask.getRepeat_interval() * 7);
                                cEndTime.add(Calendar.DATE, -(weeks[count - 1] - weeks[0]));
                            }
                            newTask.setEnd_time(cEndTime.getTime());

                            cReminder.setTimeInMillis(cEndTime.getTimeInMillis() + remindertime);
                            newTask.setRemind_time(cReminder.getTime());
                        }
                    } else {
                        // Same move of the due date when there is no reminder to carry along.
                        cEndTime.setTime(newTask.getEnd_time());
                        int dayofweek = cEndTime.get(Calendar.DAY_OF_WEEK) - 1;
                        int i = 0;
                        for (; i < count; i++) {
                            if (dayofweek != weeks[i]) {
                                continue;
                            } else {
                                break;
                            }
                        }
                        if (count != 0) {
                            if (i < count - 1) {
                                int index = weeks[i + 1] - dayofweek;
                                cEndTime.add(Calendar.DATE, index);
                            } else {
                                cEndTime.add(Calendar.DATE, newTask.getRepeat_interval() * 7);
                                cEndTime.add(Calendar.DATE, -(weeks[count - 1] - weeks[0]));
                            }
                            newTask.setEnd_time(cEndTime.getTime());
                        }
                    }
                }
            }
        }
    }
    
    private static void setNewTaskTimeForMonthly(Task oldTask, Task newTask, Calendar cStartTime, Calendar cEndTime, Calendar cReminder) {
        // regenerate 1 adds interval months to today's midnight. Otherwise instance > 0 selects an
        // nth-day pattern resolved by getDayOfMonth, and instance 0 a fixed day_of_month. Each
        // variant moves the start and rebuilds due and reminder from it, or moves the due date
        // when there is no start.
        if(newTask.getRecurrence().getRegenerate() == 1) {
            if(newTask.getStart_time() != null) {
                cStartTime.add(Calendar.MONTH, newTask.getRepeat_interval());
                newTask.setStart_time(cStartTime.getTime());
            }
            cEndTime.add(Calendar.MONTH, newTask.getRepeat_interval());
            newTask.setEnd_time(cEndTime.getTime());
            if(newTask.getRemind_time() != null) {
                cReminder.add(Calendar.MONTH, newTask.getRepeat_interval());
                newTask.setRemind_time(cReminder.getTime());
            }
        } else {
            if(newTask.getRecurrence().getInstance() > 0) {
                if (newTask.getStart_time_type() == 0 && newTask.getStart_time() != null) {
                    long spanTime = newTask.getEnd_time().getTime() - newTask.getStart_time().getTime();
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getStart_time().getTime();
                    }
                    cStartTime.setTime(newTask.getStart_time());
                    // Calendar.add clamps to the target month's length first; for example, 31
                    // January plus one month gives February's last day. The day is then replaced
                    // by the pattern day.
                    cStartTime.add(Calendar.MONTH, newTask.getRepeat_interval());

                    // dayofweek is the bit number of a single-bit mask: mask 8 gives log2(8) = 3,
                    // Thursday. getDayOfMonth reads it only for TYPE_WEEK, so the value rounded
                    // from 62 or 65 is not used.
                    int type = getTypeByMask(newTask.getRecurrence().getDay_of_week_mask());
                    int dayofweek = 0;
                    if (newTask.getRecurrence().getDay_of_week_mask() > 0) {
                        dayofweek = (int) Math.round(Math.log(newTask.getRecurrence().getDay_of_week_mask()) / Math.log(2));
                    }
                    int day = getDayOfMonth(cStartTime.get(Calendar.YEAR), cStartTime.get(Calendar.MONTH), type, newTask.getRecurrence().getInstance(), dayofweek);
                    cStartTime.set(Calendar.DATE, day);
                    newTask.setStart_time(cStartTime.getTime());

                    cEndTime.setTime(cStartTime.getTime());
                    cEndTime.setTimeInMillis(cEndTime.getTimeInMillis() + spanTime);
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cStartTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                } else {
                    // Same steps applied to the due date, with the reminder lead measured from the
                    // due date.
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getEnd_time().getTime();
                    }
                    cEndTime.setTime(newTask.getEnd_time());
                    cEndTime.add(Calendar.MONTH, newTask.getRepeat_interval());
                    int type = getTypeByMask(newTask.getRecurrence().getDay_of_week_mask());
                    int dayofweek = 0;
                    if (newTask.getRecurrence().getDay_of_week_mask() > 0) {
                        dayofweek = (int) Math.round(Math.log(newTask.getRecurrence().getDay_of_week_mask()) / Math.log(2));
                    }
                    int day = getDayOfMonth(cEndTime.get(Calendar.YEAR), cEndTime.get(Calendar.MONTH), type, newTask.getRecurrence().getInstance(), dayofweek);
                    cEndTime.set(Calendar.DATE, day);
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cEndTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                }
            } else {
                if (newTask.getStart_time_type() == 0 && newTask.getStart_time() != null) {
                    long spanTime = newTask.getEnd_time().getTime() - newTask.getStart_time().getTime();
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getStart_time().getTime();
                    }
                    cStartTime.setTime(newTask.getStart_time());
                    cStartTime.add(Calendar.MONTH, newTask.getRepeat_interval());
                    // Keeps day_of_month inside the month. With day_of_month 31, 31 January plus
                    // one month gives 28 February; 31 > 28 and the month's last day from
                    // DateUtil.getMonthMaxinum is 28, so 28 February. The next run gives 28 March;
                    // 31 > 28 and the last day is 31, so 31 March. A day_of_month not above the
                    // current date is set directly.
                    if(newTask.getRecurrence().getDay_of_month() > cStartTime.get(Calendar.DATE)) {
                        int max = DateUtil.getMonthMaxinum(cStartTime);
                        if(newTask.getRecurrence().getDay_of_month() >= max) {
                            cStartTime.set(Calendar.DATE, max);
                        } else {
                            cStartTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                        }
                    } else {
                        cStartTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                    }                    
                    newTask.setStart_time(cStartTime.getTime());

                    cEndTime.setTime(cStartTime.getTime());
                    cEndTime.setTimeInMillis(cEndTime.getTimeInMillis() + spanTime);
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cStartTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                } else {
                    // Same day_of_month handling applied to the due date when no start drives the
                    // move.
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getEnd_time().getTime();
                    }
                    cEndTime.setTime(newTask.getEnd_time());
                    cEndTime.add(Calendar.MONTH, newTask.getRepeat_interval());
                    if(newTask.getRecurrence().getDay_of_month() > cEndTime.get(Calendar.DATE)) {
                        int max = DateUtil.getMonthMaxinum(cEndTime);
                        if(newTask.getRecurrence().getDay_of_month() >= max) {
                            cEndTime.set(Calendar.DATE, max);
                        } else {
                            cEndTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                        }
                    } else {
                        cEndTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                    }
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cEndTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                }
            }
        }
    }
    
    private static void setNewTaskTimeForYearly(Task oldTask, Task newTask, Calendar cStartTime, Calendar cEndTime, Calendar cReminder) {
        // regenerate 1 adds interval years to today's midnight. Otherwise the date moves exactly
        // one year, whatever repeat_interval holds. Its month becomes month_of_year, and the day
        // then comes from getDayOfMonth or day_of_month as in the monthly helper.
        if(newTask.getRecurrence().getRegenerate() == 1) {
            if(newTask.getStart_time() != null) {
                cStartTime.add(Calendar.YEAR, newTask.getRepeat_interval());
                newTask.setStart_time(cStartTime.getTime());
            }
            cEndTime.add(Calendar.YEAR, newTask.getRepeat_interval());
            newTask.setEnd_time(cEndTime.getTime());
            if(newTask.getRemind_time() != null) {
                cReminder.add(Calendar.YEAR, newTask.getRepeat_interval());
                newTask.setRemind_time(cReminder.getTime());
            }
        } else {
            if (newTask.getRecurrence().getInstance() > 0) {
                if (newTask.getStart_time_type() == 0 && newTask.getStart_time() != null) {
                    long spanTime = newTask.getEnd_time().getTime() - newTask.getStart_time().getTime();
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getStart_time().getTime();
                    }
                    cStartTime.setTime(newTask.getStart_time());
                    cStartTime.add(Calendar.YEAR, 1);
                    // month_of_year is 1-based while Calendar.MONTH is 0-based, so month_of_year 3
                    // sets 2, which is March.
                    cStartTime.set(Calendar.MONTH, newTask.getRecurrence().getMonth_of_year() - 1);

                    int type = getTypeByMask(newTask.getRecurrence().getDay_of_week_mask());
                    int dayofweek = 0;
                    if (newTask.getRecurrence().getDay_of_week_mask() > 0) {
                        dayofweek = (int) Math.round(Math.log(newTask.getRecurrence().getDay_of_week_mask()) / Math.log(2));
                    }                    
                    int day = getDayOfMonth(cStartTime.get(Calendar.YEAR), cStartTime.get(Calendar.MONTH), type, newTask.getRecurrence().getInstance(), dayofweek);
                    cStartTime.set(Calendar.DATE, day);
                    newTask.setStart_time(cStartTime.getTime());


                    cEndTime.setTime(cStartTime.getTime());
                    cEndTime.setTimeInMillis(cEndTime.getTimeInMillis() + spanTime);
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cStartTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                } else {
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getEnd_time().getTime();
                    }
                    // Same yearly steps applied to the due date, with the reminder lead taken from
                    // the due date.
                    cEndTime.setTime(newTask.getEnd_time());
                    cEndTime.add(Calendar.YEAR, 1);
                    cEndTime.set(Calendar.MONTH, newTask.getRecurrence().getMonth_of_year() - 1);

                    int type = getTypeByMask(newTask.getRecurrence().getDay_of_week_mask());
                    int dayofweek = 0;
                    if (newTask.getRecurrence().getDay_of_week_mask() > 0) {
                        dayofweek = (int) Math.round(Math.log(newTask.getRecurrence().getDay_of_week_mask()) / Math.log(2));
                    }                    
                    int day = getDayOfMonth(cEndTime.get(Calendar.YEAR), cEndTime.get(Calendar.MONTH), type, newTask.getRecurrence().getInstance(), dayofweek);
                    cEndTime.set(Calendar.DATE, day);
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cEndTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                }
            } else {
                if (newTask.getStart_time_type() == 0 && newTask.getStart_time() != null) {
                    long spanTime = newTask.getEnd_time().getTime() - newTask.getStart_time().getTime();
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getStart_time().getTime();
                    }
                    cStartTime.setTime(newTask.getStart_time());
                    cStartTime.add(Calendar.YEAR, 1);
                    cStartTime.set(Calendar.MONTH, newTask.getRecurrence().getMonth_of_year() - 1);
                    // Same day_of_month handling as the monthly helper, applied within
                    // month_of_year of the next year.
                    if (newTask.getRecurrence().getDay_of_month() > cStartTime.get(Calendar.DATE)) {
                        int max = DateUtil.getMonthMaxinum(cStartTime);
                        if (newTask.getRecurrence().getDay_of_month() >= max) {
                            cStartTime.set(Calendar.DATE, max);
                        } else {
                            cStartTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                        }
                    } else {
                        cStartTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                    }

                    newTask.setStart_time(cStartTime.getTime());

                    cEndTime.setTime(cStartTime.getTime());
                    cEndTime.setTimeInMillis(cEndTime.getTimeInMillis() + spanTime);
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cStartTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                } else {
                    long remindertime = 0;
                    if (newTask.getRemind_time() != null) {
                        remindertime = newTask.getRemind_time().getTime() - newTask.getEnd_time().getTime();
                    }
                    // Due-date version of the fixed-day yearly move; the reminder keeps its lead
                    // relative to the due date.
                    cEndTime.setTime(newTask.getEnd_time());
                    cEndTime.add(Calendar.YEAR, 1);
                    cEndTime.set(Calendar.MONTH, newTask.getRecurrence().getMonth_of_year() - 1);
                    if (newTask.getRecurrence().getDay_of_month() > cEndTime.get(Calendar.DATE)) {
                        int max = DateUtil.getMonthMaxinum(cEndTime);
                        if (newTask.getRecurrence().getDay_of_month() >= max) {
                            cEndTime.set(Calendar.DATE, max);
                        } else {
                            cEndTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                        }
                    } else {
                        cEndTime.set(Calendar.DATE, newTask.getRecurrence().getDay_of_month());
                    }
                    newTask.setEnd_time(cEndTime.getTime());

                    if (newTask.getRemind_time() != null) {
                        cReminder.setTimeInMillis(cEndTime.getTimeInMillis() + remindertime);
                        newTask.setRemind_time(cReminder.getTime());
                    }
                }
            }
        }
    }
    
    /**
     * 62 (Monday to Friday) is TYPE_WEEKDAY, 65 (Sunday and Saturday) is TYPE_WEEKENDDAY, and any
     * single day bit is TYPE_WEEK. Everything else, including 0 and mixes such as 42, is TYPE_DAY.
     */
    public static int getTypeByMask(int day_of_week_mask) {        
        int type = TYPE_WEEK;
        switch(day_of_week_mask) {
        case 62://weekday
            type = TYPE_WEEKDAY;
            break;
        case 65://weekendday
            type = TYPE_WEEKENDDAY;
            break;
        case 1:
        case 2:
        case 4:
        case 8:
        case 16:
        case 32:
        case 64: //week
            type = TYPE_WEEK;
            break;
        default://day
            type = TYPE_DAY;
            break;
        }
        
        return type;
    }
    
    /**
     * Returns a day number in the given year and 0-based month. instance 1 to 4 means first to
     * fourth, and 5 means last. dayofweek runs from 0 for Sunday to 6 for Saturday and is read
     * only for TYPE_WEEK.
     */
    public static int getDayOfMonth(int year, int month, int type, int instance, int dayofweek) {
        Calendar temp = new GregorianCalendar();
        temp.set(Calendar.YEAR, year);
        temp.set(Calendar.MONTH, month);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        // temp is on the 1st of the month; start below is that day's weekday, 0 for Sunday, and
        // max is the month's last day number.
        int max = DateUtil.getMonthMaxinum(temp);
        temp.set(Calendar.DATE, 1);
                
        // Plain day: instance 5 is the month's last day, and any other instance is returned as the
        // day number itself.
        if(type == TaskRepeatUtil.TYPE_DAY) {
            if(instance == 5) {
                return max;
            } else {
                return instance;
            }
        } else {
            if(type == TaskRepeatUtil.TYPE_WEEK) {
                // Last occurrence: compute the third, fourth, fifth occurrence and so on until one
                // passes max, then step back one week. In a 31-day month starting on Wednesday,
                // Mondays give 20, 27 and 34 > 31, so the result is 27.
                if(instance == 5) {
                    int start = temp.get(Calendar.DAY_OF_WEEK) - 1;
                    int n = 3;
                    int value = 0;
                    do {
                        value = (n-1) * 7 + dayofweek + 1;
                        if(start > dayofweek) {
                            value = value + 7 - start;
                        } else {
                            value = value - start;
                        }
                        n++;
                    } while(value <= max);
                    value = value - 7;
                    return value;
                } else {
                    int start = temp.get(Calendar.DAY_OF_WEEK) - 1;
                    // nth occurrence: the first one falls on dayofweek - start + 1, or a week
                    // later when the wanted weekday comes before the 1st's weekday. For a month
                    // starting Wednesday (3) and the second Monday (1): 7 + 1 + 1 = 9, then 9 + 7
                    // - 3 = 13.
                    int value = (instance-1) * 7 + dayofweek + 1;
                    if(start > dayofweek) {
                        value = value + 7 - start;
                    } else {
                        value = value - start;
                    }
                    return value;
                }
            } else if(type == TaskRepeatUtil.TYPE_WEEKDAY) {
                int start = temp.get(Calendar.DAY_OF_WEEK) - 1;
                if(instance == 5) {
                    // offset is the weekday of the last day, (start + max - 1) mod 7, taken
                    // through max % 7. A last day on Sunday steps back two days and one on
                    // Saturday one day, both landing on Friday. A 31-day month starting Friday (5)
                    // gives offset 0 and day 29.
                    int offset = (start + (max % 7)- 1) % 7;
                    if(offset == 0) {
                        return max - 2;
                    } else if(offset == 6){
                        return max - 1;
                    }
                    return max;
                } else {
                    // nth weekday: a month starting Sunday has its first weekday on the 2nd.
                    // Starting Monday or Tuesday, the first four weekdays are days 1 to 4. From
                    // Wednesday on, 6 - start weekdays come before the weekend and later instances
                    // skip two days: starting Wednesday (3), instance 4 is 4 + 2 = 6, a Monday.
                    if(start == 0) {
                        return 1 + instance;
                    } else if(start == 1 || start == 2) {
                        return instance;
                    } else {
                        if(instance <= (6 - start)) {
                            return instance;
                        } else {
                            return instance + 2;
                        }
                    }
                }
            } else {
                // Weekend days: offset is again the last day's weekday.
                int start = temp.get(Calendar.DAY_OF_WEEK) - 1;
                int offset = (start + (max % 7)- 1) % 7;
                
                // Last weekend day: the last day itself when it falls on Sunday or Saturday,
                // otherwise offset days back, which is the Sunday before it.
                if(instance == 5) {
                    if(offset == 0 || offset == 6) {
                        return max;
                    } else {
                        return max - offset;
                    }
                } else if(instance == 1) {
                    if(start == 0) {
                        return 1;
                    } else {
                        return 7 - start;
                    }
                } else if(instance == 2) {
                    if(start == 0) {
                        return 7;
                    } else {
                        return 7 - start + 1;
                    }
                } else if(instance == 3) {
                    if(start == 0) {
                        return 8;
                    } else {
                        return 7 - start + 1 + 6;
                    }
                } else {
                    if(start == 0) {
                        return 14;
                    } else {
                        return 7 - start + 1 + 6 + 1;
                    }
                }
            }
        }
    }
    
    
    /**
     * Inverse of getRepeatEndTime, for a rule that ends by date: stores in the recurrence how many
     * occurrences end on or before the day of repeat_end_time, counting stops where the rule no
     * longer moves forward. repeat_end_time is kept.
     */
    public static void computeOccurrences(Task task) {
    	Date end = task.getRepeat_end_time();
    	if (end == null)
    		return;
    	int n = 0;
    	Date last = null;
    	while (true) {
    		// Each pass asks getRepeatEndTime for the end of occurrence n + 1. That call
    		// overwrites repeat_end_time, which is why end was saved first and is written back
    		// afterwards.
    		task.getRecurrence().setOccurrence(n + 1);
    		getRepeatEndTime(task);
    		Date d = task.getRepeat_end_time();
    		// Stops at the first count whose end falls after end's day, or whose end is not later
    		// than the previous count's. The second test ends the loop for rules whose result
    		// stops growing.
    		if (DateUtil.getDaysBetweenIgnorTime(d, end) < 0 || (last != null && !d.after(last)))
    			break;
    		last = d;
    		n++;
    	}
    	// n is the last count that passed, and is 0 when even a single occurrence ends after end.
    	task.getRecurrence().setOccurrence(n);
    	task.setRepeat_end_time(end);
    }
    
    /**
     * Stores in repeat_end_time the end day of the last occurrence, counted from start_time, or
     * from the due date when there is no start. days is added last to move from that occurrence's
     * start to its end. Example: daily, interval 2, 5 occurrences, same-day task: start + 8 days.
     */
    public static void getRepeatEndTime(Task task){
    	Calendar d=Calendar.getInstance();
    	// The start time counts only when start_time_type is 0, as in the next-occurrence helpers.
    	Date start=task.getStart_time_type()==0&&task.getStart_time()!=null?task.getStart_time():task.getEnd_time();
    	d.setTime(start);
    	// adds is the step from the first to the last occurrence for the daily and monthly rules,
    	// and days is the task's own length in whole days from start to due.
    	int adds=(task.getRepeat_interval()*(task.getRecurrence().getOccurrence()-1));
    	int days=DateUtil.getDaysBetweenIgnorTime(start, task.getEnd_time());
    	/*repeat daily*/
    	if(task.getRepeat_type()==1){
    		d.add(Calendar.DATE, adds+days);
    	}/*repeat weekly*/
    	else if(task.getRepeat_type()==2){
    		/*if repeat on the special days in every week*/
    		if(task.getRecurrence()!=null){
    			// t receives Calendar DAY_OF_WEEK numbers (1 Sunday to 7 Saturday) for each set
    			// bit in ascending order, and max counts them.
    			int limit=0;
    			int max = 0;
    			int on_week_mask=task.getRecurrence().getDay_of_week_mask();
    			List<Integer>t=new ArrayList<Integer>();
    			for(int i=0;i<7;i++){
    				int temp=(int)(Math.round(Math.pow(2, i)));
    				if((on_week_mask&temp)==temp){
    					max++;
    					t.add(i+1);
    				}
    			}
    			// limit is the number of whole intervals before the week holding the last
    			// occurrence, and t1 is how many selected days follow that week's first
    			// occurrence. For Mon/Wed/Fri (t {2, 4, 6}): occurrence 5 gives limit ceil(5/3) -
    			// 1 = 1 and t1 = 5 % 3 - 1 = 1; occurrence 6 gives t1 = -1 + 3 = 2.
    			limit=divide(task.getRecurrence().getOccurrence(), max)-1;
    			int t1=0;
    			if(limit>0){
    				t1=task.getRecurrence().getOccurrence()%max-1;
    				if(t1<0){
    					t1=t1+max;
    				}
    			}else{
    				// Within the first week, t1 is occurrence - 1, capped at max - 1.
    				if(task.getRecurrence().getOccurrence()>max){
    					t1=max-1;
    				}else{
    					t1=task.getRecurrence().getOccurrence()-1;
    				}
    			}
    			adds=limit*task.getRepeat_interval()*7;
    			// Walks day by day to Saturday, counting down t1 on each selected day, so d stops
    			// on the day that used up t1. For the case above starting on a Monday with
    			// interval 1: adds 7 reaches the next Monday, then Tuesday, then Wednesday uses
    			// t1, so the fifth occurrence is that Wednesday.
    			if(t1>0){
    				d.add(Calendar.DATE, adds);
    				int q=d.get(Calendar.DAY_OF_WEEK)+1;
    				while(q<=7&&t1>0){
    					for(int k=0;k<t.size();k++){
    						if(t.get(k)==q){
    							t1--;
    						}
    					}
    					d.add(Calendar.DATE, 1);
    					q++;
    				}
    				// When selected days are still left after Saturday, skip the rest of the
    				// interval and add a DAY_OF_WEEK number. Counting from a Saturday, that lands
    				// on the t1-th selected weekday of the following week.
    				if(t1>0){
    					d.add(Calendar.DATE, 7*(task.getRepeat_interval()-1));
    					d.add(Calendar.DATE, t.get(t1-1));
    				}
    				// days turns the last occurrence's start into its due date.
    				d.add(Calendar.DATE, days);
    			}else{
    				d.add(Calendar.DATE, adds+days);
    			}
    		}else{
				// Without a recurrence, one interval of weeks is added, and neither occurrence nor
				// days is used.
				adds=task.getRepeat_interval()*7;
    			d.add(Calendar.DATE, adds);
    		}
    	}/*repeat monthly */
    	else if(task.getRepeat_type()==3){
    		// Months are added. With instance > 0 the day is replaced by the pattern day;
    		// otherwise it stays the start's day as clamped by Calendar.add.
    		d.add(Calendar.MONTH, adds);
    		if(task.getRecurrence().getInstance()>0){
    			int type = getTypeByMask(task.getRecurrence().getDay_of_week_mask());
				int dayofweek = 0;
				if (task.getRecurrence().getDay_of_week_mask() > 0) {
					dayofweek = (int) Math.round(Math.log(task.getRecurrence()
							.getDay_of_week_mask())
							/ Math.log(2));
				}
    			int dayOfMonth = getDayOfMonth(d.get(Calendar.YEAR),d.get(Calendar.MONTH), type, task.getRecurrence()
						.getInstance(), dayofweek);
    			d.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    		}
    		d.add(Calendar.DATE, days);
    	}/*repeat yearly*/
    	else if(task.getRepeat_type()==4){
    		// One year is added per occurrence, without repeat_interval, and the start's month is
    		// kept. instance > 0 picks the pattern day in that month.
    		adds=task.getRecurrence().getOccurrence()-1;
    		d.add(Calendar.YEAR, adds);
    		if (task.getRecurrence().getInstance() > 0) {
    			int type = getTypeByMask(task.getRecurrence().getDay_of_week_mask());
				int dayofweek = 0;
				if (task.getRecurrence().getDay_of_week_mask() > 0) {
					dayofweek = (int) Math.round(Math.log(task.getRecurrence()
							.getDay_of_week_mask())
							/ Math.log(2));
				}
				int dayOfMonth = getDayOfMonth(d.get(Calendar.YEAR),d.get(Calendar.MONTH), type, task.getRecurrence()
						.getInstance(), dayofweek);
		    	d.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
    		d.add(Calendar.DATE, days);
    	}
    	// The result is only written to repeat_end_time; nothing is returned.
    	task.setRepeat_end_time(d.getTime());
    }
    /**compute the divide result for the input value, rounded up**/
	private static int divide(int dividend,int divisor){
		// A divisor of 0 returns 0. For example, divide(5, 3) = 2 and divide(6, 3) = 2.
		int result=0;
		if(divisor==0){
			return result;
		}else{
			if(dividend%divisor==0){
				result=dividend/divisor;
			}else{
				result=dividend/divisor+1;
			}
		}
		return result;
	}
}
