package com.dalrador.androidnative.core.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Class containing conversion operations on timestamps.
 */
public class TimestampUtils {

    /**
     * Throwing here blocks instantiation even through reflection; the class holds only static
     * helpers.
     */
    private TimestampUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * Timestamp format for Clips screen.
     */
    public static final String CLIPS_DATE_FORMAT = "d/MM/yy \u2022 h:mm a z";
    /**
     * The quoted 'Z' is a literal, not an offset, so any parser using this pattern must set the
     * UTC zone itself.
     */
    public static final String UTC_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Shared by both getMonthDayTimeString overloads and getScheduledMonthDayTimeString, so all
     * three render alike.
     */
    private static final int mMonthDayTimeFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;

    /**
     * The input is in seconds, not milliseconds. The minimum resolution is one minute, so spans
     * shorter than a minute are still reported in minutes.
     */
    public static CharSequence getRelativeTimestamp(long seconds) {
        return DateUtils.getRelativeTimeSpanString(seconds * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }


    /**
     * Gets the event start date, with or without the time depending on whether the event lasts all day
     *
     * @param context      the context to get resources
     * @param timestampUTC the timestamp in UTC
     * @param allDay       whether the event lasts all day
     * @return the string containing the date
     */
    public static String getEventDate(Context context, String timestampUTC, boolean allDay) {
        // A null context falls back to the application context, so callers without a view can
        // still format.
        Context ctx;
        if (context == null) {
            ctx = Dalrador.getAppContext();
        } else {
            ctx = context;
        }
        int formatFlags;
        if (allDay) {
            formatFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
        } else {
            formatFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        }
        // getEpochTime returns the current time for an unparseable input, so a bad value shows as
        // "now" instead of failing.
        String eventDate = DateUtils.formatDateTime(ctx, getEpochTime(timestampUTC), formatFlags);
        if (allDay) {
            return String.format(ctx.getResources().getString(R.string.events__event_details__date_all_day_format), eventDate);
        } else {
            return eventDate;
        }
    }

    /**
     * Gets the event start date, marked as a start date when the event ends on another day
     *
     * @param context        the context to get resources
     * @param startTimestamp the timestamp in UTC when the event starts
     * @param endTimestamp   the timestamp in UTC when the even ends. May be null
     * @return the string containing the date
     */
    public static String getEventViewStartDate(Context context, String startTimestamp, String endTimestamp) {
        Context ctx;
        if (context == null) {
            ctx = Dalrador.getAppContext();
        } else {
            ctx = context;
        }
        // Both instants are compared as calendar days in the device's default zone, not in UTC.
        long startEpoch = getEpochTime(startTimestamp);

        // Format the start date from milliseconds since epoch
        String dateStr = DateUtils.formatDateTime(ctx, startEpoch, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
        // Without an end timestamp, the plain date is returned with no "starts" marker.
        if (endTimestamp != null) {
            long endEpoch = getEpochTime(endTimestamp);
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startEpoch);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(endEpoch);
            // Both year and day of year must match. Comparing day of year alone would treat the
            // same date in different years as one day.
            if (endDate.get(Calendar.YEAR) != startDate.get(Calendar.YEAR)
                    || endDate.get(Calendar.DAY_OF_YEAR) != startDate.get(Calendar.DAY_OF_YEAR)) {
                return String.format(ctx.getResources().getString(R.string.events__event__starts_format), dateStr);
            } else {
                return dateStr;
            }
        } else {
            return dateStr;
        }
    }

    /**
     * Gets the short month name for the given timestamp
     *
     * @param timestampUTC the timestamp in UTC
     * @return the short month name for the given timestamp
     */
    public static String getShortMonth(String timestampUTC) {
        return getFormattedString(timestampUTC, "MMM");
    }

    /**
     * Gets the day portion from the given timestamp
     *
     * @param timestampUTC the timestamp in UTC
     * @return the day specified in the given timestamp
     */
    public static String getDay(String timestampUTC) {
        return getFormattedString(timestampUTC, "d");
    }

    /**
     * Gets the month, day, and time from the timestamp in its correct time zone
     *
     * @param context       the context to get the resources
     * @param timestampUTC  the timestamp in UTC
     * @param localTimeZone the correct time zone from the device
     * @return The string form of the date taking time zone into account.
     */
    public static String getScheduledMonthDayTimeString(Context context, String timestampUTC, String localTimeZone) {
        return DateUtils.formatDateTime(context,
                getScheduledEpochTime(timestampUTC, localTimeZone),
                mMonthDayTimeFlags);
    }

    public static String getMonthDayTimeString(Context context, String timestampUTC) {
        return getMonthDayTimeString(context, getEpochTime(timestampUTC));
    }

    public static String getMonthDayTimeString(Context context, long timestampMillis) {
        return DateUtils.formatDateTime(context,
                timestampMillis,
                mMonthDayTimeFlags);
    }

    public static String getMonthDayYearString(Context context, Calendar timestamp) {
        return DateUtils.formatDateTime(context,
                timestamp.getTimeInMillis(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Gets the given timestamp in US locality in the specified format
     *
     * @param timestampUTC the timestamp in UTC
     * @param format       the desired format
     * @return the given timestamp in US locality in the specified format
     */
    public static String getFormattedString(String timestampUTC, String format) {
        // The pattern carries no zone, so the text is read as UTC. parse(String) stops after the
        // seconds, so a trailing "Z" or fraction is accepted and ignored.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The input must parse. On failure, date stays null and an empty string is returned.
        Date date = null;
        try {
            date = dateFormatter.parse(timestampUTC);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // The output is shown in the device's zone, so the same UTC input can give a different day
        // or hour on different devices.
        sdf.setTimeZone(TimeZone.getDefault());
        if (date == null) {
            return "";
        }

        return sdf.format(date);
    }

    /**
     * Gets the given timestamp in the specified locality in the specified format
     *
     * @param timestampUTC the timestamp in UTC
     * @param format       the desired format
     * @param locale       the desired locality
     * @return the given timestamp in the specified locality in the specified format
     */
    public static String getFormattedString(String timestampUTC, String format, Locale locale) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = dateFormatter.parse(timestampUTC);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The locale only changes month and weekday names and the AM/PM text. The zone is still
        // the device's.
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.setTimeZone(TimeZone.getDefault());
        if (date == null) {
            return "";
        }

        return sdf.format(date);
    }

    /**
     * Gets the epoch time in milliseconds from the given UTC timestamp
     *
     * @param timestampUTC  the timestamp in UTC
     * @param localTimeZone the correct time zone from the device
     * @return the epoch time in milliseconds
     */
    public static long getScheduledEpochTime(String timestampUTC, String localTimeZone) {
        // The string is read as wall-clock time in localTimeZone. An unknown ID gives GMT.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        dateFormatter.setTimeZone(TimeZone.getTimeZone(localTimeZone));

        Date date = null;
        try {
            date = dateFormatter.parse(timestampUTC);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Shifting by the offset difference keeps the written wall-clock time when shown in the
        // device zone. Example: "09:00" in a zone at -5h parses to 14:00 UTC. On a UTC device,
        // adding (-5h - 0h) gives 09:00, which displays as 09:00.
        Calendar timestamp = Calendar.getInstance();
        if (date != null) {
            timestamp.setTime(date);
            // Both offsets are taken at the parsed instant, so daylight saving in either zone is
            // respected for that date.
            timestamp.add(Calendar.MILLISECOND, TimeZone.getTimeZone(localTimeZone).getOffset(date.getTime())
                    - TimeZone.getDefault().getOffset(date.getTime()));
        }

        if (date != null) {
            return timestamp.getTime().getTime();
        } else {
            // A parse failure yields the current time, never an exception.
            return (new Date()).getTime();
        }
    }

    /**
     * Gets the epoch time in milliseconds from the given UTC timestamp
     *
     * @param timestampUTC the timestamp in UTC
     * @return the epoch time in milliseconds
     */
    public static long getEpochTime(String timestampUTC) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = dateFormatter.parse(timestampUTC);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            return date.getTime();
        } else {
            // A parse failure yields the current time, so callers always get a usable epoch value.
            return (new Date()).getTime();
        }
    }

    /**
     * Gets the given date time in ISO8601 pattern into date object
     *
     * @param dateTimeInISO8601 the given string in ISO8601 pattern
     * @return the date object equivalent of the given string
     */
    public static Date getDateTimeISO8601(String dateTimeInISO8601) {

        String pattern = UTC_FORMAT_ISO_8601;

        Date date = null;

        if (dateTimeInISO8601 != null) {
            try {
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe. A fixed English locale keeps parsing independent of the device
                // language.
                SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                date = formatter.parse(dateTimeInISO8601);
            } catch (Exception e) {
                HashMap<String, String> extraInfo = new HashMap<>();
                extraInfo.put("dateTimeInISO8601", dateTimeInISO8601);
                RavenUtils.reportError(e, extraInfo);
            }
        }

        // Null for null input or a failed parse.
        return date;
    }

    /**
     * Gets the UTC timestamp format ISO8601 pattern
     *
     * @param timestamp the UTC timestamp
     * @return the UTC timestamp format ISO8601 pattern
     */
    public static String getUtcFormatIso8601String(Date timestamp) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // The literal 'Z' is valid only because the zone is forced to UTC on the next line.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(tz);
        return df.format(timestamp);
    }

    /**
     * Formats the given date time in ISO8601 into the specified format and locale
     *
     * @param dateTimeInISO8601 the given date time in ISO8601
     * @param format            the specified format
     * @param locale            the specified locale
     * @return the date string in the specified format and locale
     */
    public static String formatDateTimeISO8601(String dateTimeInISO8601, String format, Locale locale) {
        String result = null;
        if (dateTimeInISO8601 != null) {
            try {
                // If the parse gives null, format throws. The catch below then reports it, and
                // null is returned.
                Date dateTime = getDateTimeISO8601(dateTimeInISO8601);
                // No zone is set, so the UTC instant is shown in the device's default zone.
                SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
                result = sdf.format(dateTime);
            } catch (Exception e) {
                HashMap<String, String> extraInfo = new HashMap<>();
                extraInfo.put("dateTimeInISO8601", dateTimeInISO8601);
                RavenUtils.reportError(e, extraInfo);
            }
        }

        return result;
    }

    /**
     * Gets the start of the hour following the given date
     *
     * @param date the given date
     * @return the start of the next hour after the given date
     */
    public static Date getNearestHour(Date date) {
        // Works in the device zone. Minutes, seconds and milliseconds are cleared before adding
        // one hour. 10:59:59 gives 11:00, and exactly 10:00:00.000 also gives 11:00.
        Calendar startHour = Calendar.getInstance();
        startHour.setTime(date);
        startHour.set(Calendar.MINUTE, 0);
        startHour.set(Calendar.SECOND, 0);
        startHour.set(Calendar.MILLISECOND, 0);
        startHour.add(Calendar.HOUR, 1);
        return startHour.getTime();
    }

    /**
     * Gets the given date time zone in user readable format
     *
     * @param timezone the given date time zone
     * @return the date time zone in user readable format
     */
    public static String getReadableTimezone(TimeZone timezone) {

        // getRawOffset ignores daylight saving. toHours truncates toward zero, and the minutes are
        // the absolute remainder. A raw offset of -3:30 (-12600000 ms) gives hours -3 and minutes
        // |-210 - (-180)| = 30.
        long hours = TimeUnit.MILLISECONDS.toHours(timezone.getRawOffset());
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timezone.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        if (hours > 0) {
            // Only positive hours need an explicit plus; in the other branch %d prints the minus
            // sign itself.
            return String.format(Locale.US, "(GMT +%d:%02d) %s", hours, minutes, timezone.getID());
            //+5:30
        } else {
            return String.format(Locale.US, "(GMT %d:%02d) %s", hours, minutes, timezone.getID());
            //-10:00
        }
    }

    /**
     * Gets the given timestamp in twitter format
     *
     * @param context   Activity context
     * @param timestamp The timestamp
     * @return the given timestamp in twitter format
     */
    public static String getFormattedTwitterTimestamp(Context context, String timestamp) {
        // Day and month names are parsed in English. The numeric Z field in the text
        // sets the zone, so the UTC zone set below applies only if no offset is parsed.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH);

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = dateFormatter.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The result is formatted in the device zone, and null is returned when the input does not
        // parse.
        if (date != null) {
            String format = "d MMM yyyy";

            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return sdf.format(date);
        } else {
            return null;
        }
    }

    /**
     * Gets the given timestamp in user readable format used in order view screen
     *
     * @param timestampUTC the timestamp in UTC time zone
     * @return the given timestamp in user readable format
     */
    public static String getFormattedOrderViewTimestamp(String timestampUTC) {
        return getFormattedString(timestampUTC, "dd MMMM yyyy");
    }

    /**
     * Gets the video playing length in user readable and displayable format for timer TextView display according to HH:MM:SS
     *
     * @param length the video playing length
     * @return the video playing length in user readable and displayable format for timer TextView display according to
     * HH:MM:SS
     */
    public static String formatVideoLengthFromSeconds(long length) {
        // Zero or negative lengths give "00:00". Hours appear only when nonzero: 3725 gives
        // "01:02:05", 65 gives "01:05", and 36000 gives "10:00:00" with no extra padding.
        if (length > 0) {
            StringBuilder elapsedText = new StringBuilder();
            long hours = length / 3600;
            long minutes = (length % 3600) / 60;
            long seconds = length % 60;
            if (hours > 0) {
                if (hours < 10) {
                    elapsedText.append("0");
                }
                elapsedText.append(hours);
                elapsedText.append(":");
            }
            if (minutes < 10) {
                elapsedText.append("0");
            }
            elapsedText.append(minutes);
            elapsedText.append(":");
            if (seconds < 10) {
                elapsedText.append("0");
            }
            elapsedText.append(seconds);
            return elapsedText.toString();
        } else {
            return "00:00";
        }
    }

    /**
     * Gets the video uploaded date
     *
     * @param context      the context to init
     * @param timestampUTC the posted date in UTC
     * @return video uploaded date
     */
    public static String getMainPlaylistVideoDate(Context context, String timestampUTC) {
        Context ctx;
        if (context == null) {
            ctx = Dalrador.getAppContext();
        } else {
            ctx = context;
        }
        int formatFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR;

        String date = DateUtils.formatDateTime(ctx, getEpochTime(timestampUTC), formatFlags);
        return String.format(ctx.getString(R.string.playlist_date_posted_text), date);
    }

    /**
     * Gets the live date
     *
     * @param startTimestampUTC the video start timestamp in UTC time zone
     * @return the live date
     */
    public static String getMainPlaylistVideoPlayTime(String startTimestampUTC) {
        return String.format(Dalrador.getAppContext().getResources().getString(R.string.playlist__playlist_live_on_placeholder),
                getFormattedString(startTimestampUTC, "MMM d, h:mm a"));
    }

    /**
     * Gets the given stream video start timestamp in user readable format for drundpressStream screen
     *
     * @param startTimestampUTC the video start timestamp in UTC time zone
     * @return the given stream video start timestamp in user readable format
     */
    public static String getDrundpressStreamVideoDate(String startTimestampUTC) {
        return getFormattedString(startTimestampUTC, "h:mma MMM d yyyy");
    }

    /**
     * Gets the duration before the videos starts in playlist main page
     *
     * @param timeUntilStart the number of seconds until the video starts
     * @return the duration before the videos starts
     */
    public static String getTimeUntilPlaylistVideoStartsFromSeconds(int timeUntilStart) {
        String timeFormattedString;
        // The thresholds are strict. Exactly 86400 seconds falls to the hours branch (24), and
        // exactly 3600 falls to the minutes branch (3600 / 60 + 1 = 61). Days and hours are
        // truncated, for example 90000 seconds gives 1 day.
        if (timeUntilStart > 60 * 60 * 24) {
            timeFormattedString = Dalrador.getAppContext().getResources().getQuantityString(R.plurals.common_days, timeUntilStart / (60 * 60 * 24), timeUntilStart / (60 * 60 * 24));
        } else if (timeUntilStart > 60 * 60) {
            timeFormattedString = Dalrador.getAppContext().getResources().getQuantityString(R.plurals.common_hours, timeUntilStart / (60 * 60), timeUntilStart / (60 * 60));
        } else {
            // Adding one rounds minutes up, so 0 to 59 seconds reads as 1 minute. The count is
            // passed twice: once to pick the plural form and once as the format argument.
            timeFormattedString = Dalrador.getAppContext().getResources().getQuantityString(R.plurals.common_minutes, timeUntilStart / 60 + 1, timeUntilStart / 60 + 1);
        }

        return String.format(Dalrador.getAppContext().getResources().getString(R.string.playlist__playlist_live_in_placeholder), timeFormattedString);
    }

    /**
     * Gets the article posted time
     *
     * @param startTimestampUTC the start timestamp in UTC time zone
     * @return the article posted time
     */
    public static String getArticlePostedTime(String startTimestampUTC) {
        // Formatted with the US locale, so the markers are exactly "AM" or "PM" before
        // lowercasing.
        return getFormattedString(startTimestampUTC, "MMMM dd, yyyy, h:mma").replace("AM", "am").replace("PM", "pm");
    }

    /**
     * @param endTimestamp epoch in milliseconds when the store item ends
     * @return the formatted text
     */
    public static String getStoreItemEndsInText(long endTimestamp) {
        return String.format(Dalrador.getAppContext().getResources().getString(R.string.store__listing__auction_ends), TimestampUtils.getFormattedTimeUntilString(endTimestamp));
    }

    /**
     * @param timestampUTC the timestamp in UTC time zone
     * @return store item expires in text
     */
    public static String getStoreItemExpiresInText(String timestampUTC) {
        return String.format(Dalrador.getAppContext().getResources().getString(R.string.store__listing__expires_in_placeholder), TimestampUtils.getFormattedTimeUntilString(TimestampUtils.getEpochTime(timestampUTC)));
    }

    /**
     * @param itemEndsIn epoch in milliseond
     * @return formatted time interval from now to the item ends in
     */
    public static String getFormattedTimeUntilString(long itemEndsIn) {
        // A span of zero or less, meaning the end time has passed, yields an empty string.
        long timeSpan = itemEndsIn - System.currentTimeMillis();
        String timeUntil = "";
        if (timeSpan > 1000l * 60 * 60 * 24) {
            // Float division followed by floor gives whole days. For example, 1.5 days of
            // milliseconds gives 1.
            int timeUntilAuctionEnds = (int) Math.floor(((float) timeSpan) / (1000l * 60 * 60 * 24));
            if (timeUntilAuctionEnds > 0) {
                timeUntil += String.format(Dalrador.getAppContext().getResources().getString(R.string.common__days_shorthand), String.valueOf(timeUntilAuctionEnds)) + " ";
            }
        }
        if (timeSpan > 1000l * 60 * 60) {
            // The hours are taken from the remainder after whole days, so 26 hours gives 1 day and
            // 2 hours. A part that comes out as zero is omitted.
            int timeUntilAuctionEnds = (int) Math.floor(((float) (timeSpan % (1000l * 60 * 60 * 24))) / (1000l * 60 * 60));
            if (timeUntilAuctionEnds > 0) {
                timeUntil += String.format(Dalrador.getAppContext().getResources().getString(R.string.common__hour_shorthand), String.valueOf(timeUntilAuctionEnds)) + " ";
            }
        }
        if (timeSpan > 1000l * 60) {
            int timeUntilAuctionEnds = (int) Math.floor(((float) (timeSpan % (1000l * 60 * 60 * 24) % (1000l * 60 * 60))) / (1000l * 60));
            if (timeUntilAuctionEnds > 0) {
                timeUntil += String.format(Dalrador.getAppContext().getResources().getString(R.string.common__minutes_shorthand), String.valueOf(timeUntilAuctionEnds));
            }
        }

        return timeUntil;
    }
}
