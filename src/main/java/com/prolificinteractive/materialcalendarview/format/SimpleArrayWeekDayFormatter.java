/*
 * Maps a day-of-week number to a label by indexing a seven-entry array that the constructor checks
 * and stores.
 */
package com.prolificinteractive.materialcalendarview.format;

/**
 * Just returns items from an array of {@linkplain CharSequence}.
 */
public class SimpleArrayWeekDayFormatter implements WeekDayFormatter {

    private final CharSequence[] weekDayLabels;

    public SimpleArrayWeekDayFormatter(CharSequence[] weelDayLabels){
        if(weelDayLabels == null){
            throw new IllegalArgumentException("Cannot be null");
        }
        if(weelDayLabels.length != 7){
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        // The caller's array reference is kept as is, so later changes to it change the labels.
        this.weekDayLabels = weelDayLabels;
    }

    @Override public CharSequence format(int dayOfWeek) {
        // Days count from 1, so day 1 reads index 0 and day 7 reads index 6.
        return weekDayLabels[dayOfWeek - 1];
    }

}
