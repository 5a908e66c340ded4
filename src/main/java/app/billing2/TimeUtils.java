/*
 * Static helpers that turn epoch instants and millisecond spans into clock fields, labels and
 * differences. Two kinds of input run through it. Epoch instants are read through Calendar in the
 * default time zone (hourOfDay, localHour, minuteOfHour and the methods built on them).
 * Milliseconds since midnight are split by plain division (wholeHours, minutesOfHour). Some
 * methods mix both: millisUntil and timeOfDayDiff read their first argument as an instant and
 * their second as a time of day, so callers must pass the right kind to each. Locale-aware output
 * goes through Android's DateFormat with a Context; the other labels use fixed patterns with
 * String.format.
 */
package app.billing2;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class TimeUtils {
    /**
     * Pads to at least two digits: 5 becomes "05", while 123 stays "123".
     */
    static private final DecimalFormat twoDigits = new DecimalFormat("00");
    static private final DecimalFormat twoDigitsPad = new DecimalFormat("00");

    // Before 4 am the session is attributed to the previous day
    public static long getSessionStart(int sleepStart, long theTime) {
        // Reads the local date and hour. Before 04:00 it steps the day back, then sets the hour to
        // sleepStart and the minute to 0; the seconds and milliseconds of theTime are kept.
        // Example: 02:30 on the 10th with sleepStart 22 gives 22:00 on the 9th, while 05:00 on the
        // 10th gives 22:00 on the 10th.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(theTime);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if(hour < 4) {
            date--;
            if(date < 0) {
                month--;
                if(month < 0) {
                    year--;
                    date = daysInMonth(Calendar.DECEMBER,year);
                    month = Calendar.JANUARY;
                } else {
                    date = daysInMonth(month,year);
                }
            }
        }
        // Calendar is lenient by default, so a day of 0 resolves to the last day of the previous
        // month, and a sleepStart above 23 rolls into the next day.
        cal.set(year,month,date,sleepStart,0);
        return cal.getTimeInMillis();
    }

    /**
     * An epoch of 0 or less returns an empty string; otherwise the device's 12- or 24-hour time
     * format is used.
     */
    public static String formatTime(Context context, long epoch) {
        String result = "";
        if(epoch > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(epoch);
            java.text.DateFormat format = DateFormat.getTimeFormat(context);
            return format.format(calendar.getTime());
        }
        return result;
    }

    public static String formatDuration(long duration) {
        // Each field is read from the value as an instant in the default time zone, so the hour is
        // a local clock hour from 0 to 23. Example in a UTC zone: 3,723,000 ms prints "01:02:03".
        return String.format("%02d:%02d:%02d", hourOfDay(duration), minuteOfHourRaw(duration), TimeUtils.secondOfMinute(duration));
    }

    public static String formatElapsed(long t1, long t2) {
        // Pure arithmetic with no time zone, and hours are not capped: a delta of 3,723,000 gives
        // "01:02:03", and 90,000,000 gives "25:00:00".
        long delta = t2 - t1;
        long hours = delta / 3600000L;
        long minutes = (delta % 3600000L) / 60000L;
        long seconds = (delta % 60000L) / 1000L;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatHoursMinutes(long msOfDay) {
        // Exactly 0 returns an empty string, so midnight shows blank. Otherwise seconds are
        // dropped: 27,000,000 ms gives "07:30".
        if (msOfDay == 0) {
            return "";
        } else {
            long hours = TimeUtils.wholeHours(msOfDay);
            long minutes = TimeUtils.minutesOfHour(msOfDay);
            String result = String.valueOf(twoDigits.format(hours))+":"+String.valueOf(twoDigits.format(minutes));
            return result;
        }
    }

    public static boolean overlaps(long start1, long end1, long start2, long end2) {
        // All bounds are inclusive, so ranges that only touch count as overlapping: [10,20] and
        // [20,30] give true, while [10,15] and [20,30] give false.
        if(start1 <= start2 && end1 >= start2) {
            return true;
        } else if(start1 <= start2 && end1 >= end2) {
            return true;
        } else if(start1 >= start2 && start1 <= end2) {
            return true;
        } else if(start1 >= start2 && end1 <= start2) {
            return true;
        }
        return false;
    }

    public static long toMinutes(long ms) {
        // Integer division truncates toward zero: 119,999 ms gives 1.
        long minutes = ms / 60000;
        return minutes;
    }

    public static long secondOfMinute(long theTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(theTime);
        Date date = cal.getTime();
        cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.SECOND);
    }

    // Returns ISO 8601 format
    public static String isoTimestamp(long epoch) {
        // Formats local wall time in the default zone with no zone suffix and no milliseconds.
        // Passing the long works because DateFormat.format(Object) accepts a Number as epoch
        // milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return sdf.format(cal.getTimeInMillis());
    }

    public static long timeOfDayMillis(long timeSpan) {
        // Converts the local hour and minute of an instant into milliseconds since midnight: 14:35
        // gives 52,500,000.
        return (localHour(timeSpan)*3600000)+(minuteOfHour(timeSpan)*60000);
    }

    public static long roundToFiveMinutes(long utcTime) {
        // Keeps whole epoch hours and cuts the minutes down to a multiple of five, dropping
        // seconds, so an instant at xx:17:45 becomes xx:15:00.
        return (utcTime/ 3600000L)* 3600000L + ((utcTime% 3600000L)/60000L)/5 *(5* 60000L);
    }

    /// Time until in millis based on hour and minute
    public static long millisUntil(long threshold, long target) {
        // threshold is read as a local clock instant, target as milliseconds since midnight, both
        // to minute precision. Example: threshold at 23:00 and target 23,400,000 (06:30) wrap past
        // midnight to 86,400,000 + 23,400,000 − 82,800,000 = 27,000,000, i.e. 7.5 h. Equal times
        // give 0.
        long thresholdMillis = ((TimeUtils.localHour(threshold)*3600000))+(TimeUtils.minuteOfHour(threshold)*60000);
        long targetMillis = (TimeUtils.wholeHours(target)*3600000L)+(TimeUtils.minutesOfHour(target)*60000L);
        long diff = 0;
        if(thresholdMillis < targetMillis) {
            diff = targetMillis-thresholdMillis;
        } else if(thresholdMillis > targetMillis) { // threshold time is bigger than target time _ the day goes over midnight
            diff = 86400000L+targetMillis - thresholdMillis;
        }
        return diff;
    }
    
    public static long timeOfDayDiff(long from, long to) {
        // Uses the same mixed inputs as millisUntil but does not wrap, so the result can be
        // negative: from 23:00 to 3,600,000 (01:00) gives −79,200,000.
        long fromHours = (TimeUtils.localHour(from)*3600000)+(TimeUtils.minuteOfHour(from)*60000);
        long toHours = (TimeUtils.wholeHours(to)*3600000L)+(TimeUtils.minutesOfHour(to)*60000L);
        return toHours-fromHours;
    }

    public static int hoursBetween(int start, int stop) {
        // Counts hour steps forward and backward around the 24-hour clock and keeps the shorter
        // way: from 22 to 2 is 4 forward and 20 back, so 4. stop must be in the range 0–23,
        // otherwise neither loop can reach it.
        if(start == stop) { return 0; }
        int count1 = 0;
        int itr = start;
       do {
            count1++;
            itr++;
            if(itr > 23) {
                itr = 0;
            }
        } while(itr != stop);
        int count2 = 0;
        itr = start;
        do {
            count2++;
            itr--;
            if(itr < 0) {
                itr = 23;
            }
        } while(itr != stop);
        return Math.min(count1, count2);
    }

    private static int daysInMonth(int month, int year) {
        // The highest valid day of that month in that year, e.g. 29 for February in a leap year.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        return cal.getActualMaximum(Calendar.DATE);
    }

    public static String currentDateString(Context context) {
        // Today's date in the device's short date format.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        return format.format(cal.getTime());
    }

    public static String dateTimeString(Context context, long epoch) {
        // An epoch of 0 or less returns an empty string; otherwise it joins the device's date and
        // time formats with a space.
        String result = "";
        if(epoch > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(epoch);
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            result = dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime());
        }
        return result;
    }

    public static String formatDayMonthYear(long epoch) {
        // The year is printed in full because %02d only pads short numbers, giving day.month.year
        // with two-digit day and month.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        long day = cal.get(Calendar.DAY_OF_MONTH);
        long month = cal.get(Calendar.MONTH) + 1;
        long year = cal.get(Calendar.YEAR);
        return String.format("%02d.%02d.%02d", day, month, year);
    }

    public static String formatDayMonth(long epoch) {
        // Day and month with leading zeros, e.g. the 5th of March gives "05.03".
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        long day = cal.get(Calendar.DAY_OF_MONTH);
        long month = cal.get(Calendar.MONTH) + 1;
        return String.format("%02d.%02d", day, month);
    }

    /**
     * Returns the rounded month string (MM.yyyy) based on the nearest day in the month.
     * If the day of the month is 15 or earlier, it rounds to the current month.
     * If the day is later than 15, it rounds to the next month.
     *
     * @param epoch Epoch time in milliseconds.
     * @return Month string formatted as "MM.yyyy".
     */
    public static String roundedMonthLabel(long epoch) {
        // The fields are read in the default time zone, so the cutoff between the 15th and the
        // 16th falls at local midnight; the year prints in full.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        long month = cal.get(Calendar.MONTH) + 1; // Calendar months are 0-based, we need 1-based
        long year = cal.get(Calendar.YEAR);
        long day = cal.get(Calendar.DAY_OF_MONTH);

        if (day > 15) {
            month++; // move to the next month if we're past the 15th
            if (month > 12) {
                month = 1;  // If it's December, roll over to January of the next year
                year++;
            }
        }

        return String.format("%02d.%02d", month, year);
    }

    /**
     * Returns the year label based on the given epoch time.
     * Dates in December count towards the following year.
     *
     * @param epoch Epoch time in milliseconds.
     * @return Year label formatted with "%02d".
     */
    public static String fiscalYearLabel(long epoch) {
        Calendar cal = Calendar.getInstance();
        // Only December passes the month test (its constant is the highest month index); the day
        // is read but does not affect the result.
        cal.setTimeInMillis(epoch);
        long year = cal.get(Calendar.YEAR);
        long month = cal.get(Calendar.MONTH); // Months are 0-based (0 = January)
        long day = cal.get(Calendar.DAY_OF_MONTH);

        // If the month is December, it's part of the next year
        if (month >= Calendar.DECEMBER) {
            year++;
        }

        return String.format("%02d", year);
    }

    public static String formatLongDate(Context context, long epoch) {
        // The device's long date format for the given instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epoch);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        return dateFormat.format(calendar.getTime());
    }

    public static String formatSignedDuration(long asp) {
        // Java division and remainder truncate toward zero, so all three parts share the sign of
        // the input. Example: −3,723,000 gives −1, −2 and −3, printed as "-01:02:03"; −90,000
        // gives 0, −1 and −30, printed as "-00:01:30".
        long hours = asp / 3600000L;
        long minutes = (asp % 3600000L) / 60000L;
        long seconds = (asp % 60000L) / 1000L;
        String formattedTime;
        if (hours >= 0 && minutes >= 0 && seconds >= 0) {
            formattedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            formattedTime = String.format("-%02d:%02d:%02d", Math.abs(hours), Math.abs(minutes), Math.abs(seconds));
        }
        return formattedTime;
    }

    public static String formatAbsDuration(long asp) {
        // Computes the same parts as formatSignedDuration but always drops the sign: −90,000 gives
        // "00:01:30".
        long hours = asp / 3600000L;
        long minutes = (asp % 3600000L) / 60000L;
        long seconds = (asp % 60000L) / 1000L;
        String formattedTime = String.format("%02d:%02d:%02d", Math.abs(hours), Math.abs(minutes), Math.abs(seconds));
        return formattedTime;
    }

    public static String formatSignedHoursMinutes(long asp) {
        // Seconds are ignored, so −30,000 gives hours and minutes of 0 and prints "00:00" with no
        // minus sign.
        long hours = asp / 3600000L;
        long minutes = (asp % 3600000L) / 60000L;
        String formattedTime;
        if (hours >= 0 && minutes >= 0) {
            formattedTime = String.format("%02d:%02d", hours, minutes);
        } else {
            formattedTime = String.format("-%02d:%02d", Math.abs(hours), Math.abs(minutes));
        }
        return formattedTime;
    }


    public static long hourOfDay(long asp) {
        // Returns the hour of day from 0 to 23 for the instant in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(asp);
        Date date = cal.getTime();
        cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int localHour(long asp) {
        // Sets the default zone explicitly and returns the local hour as an int, for callers that
        // multiply it into milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(asp);
        Date date = cal.getTime();
        cal = java.util.Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /** Whole hours contained in a number of milliseconds */
    public static long wholeHours(long msOfDay) {
        // There is no modulo, so values past one day keep counting: 90,000,000 gives 25.
        long hours = msOfDay / 3600000L;
        return hours;
    }

    public static long minutesOfHour(long msOfDay) {
        // Minutes left after whole hours: 5,430,000 ms (1 h 30.5 min) gives 30.
        long minutes = (msOfDay % 3600000L) / 60000L;
        return minutes;
    }

    public static int minuteOfHour(long asp) {
        // Returns the local minute of the instant as an int; minuteOfHourRaw returns the same
        // value as a long.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(asp);
        Date date = cal.getTime();
        cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    public static long minuteOfHourRaw(long theTime) {
        // Returns the minute of the instant in the default time zone as a long, for String.format
        // callers.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(theTime);
        Date date = cal.getTime();
        cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    public static String formatMinutesSeconds(long time) {
        // Prints the local clock hour and minute of the instant as HH:mm.
        long hours = TimeUtils.hourOfDay(time);
        long minutes = TimeUtils.minuteOfHourRaw(time);
        return String.format("%02d:%02d", hours, minutes);
    }

    public static SimpleDateFormat getTimeFormat(Context context) {
        // The cast relies on Android's time format being a SimpleDateFormat; the application
        // context is used to look it up.
        SimpleDateFormat format = (SimpleDateFormat)DateFormat.getTimeFormat(context.getApplicationContext());
        return format;
    }

    public static String formatClock(Context context, long date) {
        // Picks the format from the device's 24-hour setting. Both branches split the value with
        // wholeHours and minutesOfHour, so it is read as milliseconds since midnight, not as an
        // epoch instant.
        if(DateFormat.is24HourFormat(context.getApplicationContext())) {
            return format24h(date);
        } else {
            return formatAmPm(date);
        }
    }

    public static String formatAmPm(long msOfDay) {
        // Hours above 12 lose 12 and hour 12 itself stays, while hour 0 stays "00". So 47,100,000
        // gives "01:05 PM", 45,000,000 gives "12:30 PM", and 900,000 gives "00:15 AM". Unlike
        // format24h, 0 gives "00:00 AM".
        long hours = TimeUtils.wholeHours(msOfDay);
        long minutes = TimeUtils.minutesOfHour(msOfDay);
        String am = "AM";
        if(hours >= 12) {
            if(hours > 12) {
                hours = hours-12;
            }
            am = "PM";
        }
        String result = String.valueOf(twoDigits.format(hours)) + ":" + String.valueOf(twoDigits.format(minutes))
                + (am != null ? " " + am : "");
        return result;
    }

    public static String format24h(long msOfDay) {
        // Delegates to formatHoursMinutes, so exactly 0 gives an empty string.
        return formatHoursMinutes(msOfDay);
    }
}
