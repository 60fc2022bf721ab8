/*
 * Converts portal timestamps into TvSeriesActivity.DATE_FORMAT and measures the whole days between
 * two such dates. Both methods return a fallback value instead of throwing when the text does not
 * parse.
 */
package com.cyritor.sstptv.Utils;

import com.cyritor.sstptv.TvSeriesActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Turns the portal's "yyyy-MM-dd HH:mm:ss" into TvSeriesActivity.DATE_FORMAT; text that is no
     * such date comes back unchanged.
     */
    public String getPublishDate(String added) {
        try {
            // A new formatter is made on each call, so calls on different threads share nothing; a
            // null input throws and is caught, so the method returns null.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(added);
            return new SimpleDateFormat(TvSeriesActivity.DATE_FORMAT).format(date);
        } catch (Exception e) {
            return added;
        }
    }

    /**
     * Whole days from one TvSeriesActivity.DATE_FORMAT date to another, negative when to comes
     * first; -1 when either is no such date.
     */
    public long getDaysBetweenDates(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TvSeriesActivity.DATE_FORMAT);
            long millis = format.parse(to).getTime() - format.parse(from).getTime();
            // Dividing by the milliseconds in a day and rounding means a day that a clock change
            // made 23 or 25 hours long still counts as 1; 36 hours rounds to 2.
            return Math.round(millis / (24 * 60 * 60 * 1000.0));
        } catch (Exception e) {
            return -1;
        }
    }
}
