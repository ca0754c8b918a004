package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

/**
 * The wire text of a date, time or timestamp whose fields are taken in the zone of a given
 * calendar (the setDate/setTime/setTimestamp overloads with a Calendar).
 */
final class DateText {

    private DateText() {
    }

    static String date(java.util.Date value, Calendar cal) {
        Calendar c = fields(value, cal);
        // MONTH counts from 0, hence the + 1.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static String time(java.util.Date value, Calendar cal) {
        Calendar c = fields(value, cal);
        return String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    static String timestamp(java.sql.Timestamp value, Calendar cal) {
        // Timestamp.toString gives the nanoseconds in its own form, so they are taken from it.
        String text = value.toString();
        // Timestamp.toString always has a fraction, trimmed of trailing zeros: 0 nanos give .0,
        // and 500000000 give .5.
        return date(value, cal) + ' ' + time(value, cal) + text.substring(text.lastIndexOf('.'));
    }

    private static Calendar fields(java.util.Date value, Calendar cal) {
        // Cloned so that setTime leaves the caller's calendar unchanged.
        Calendar c = (Calendar) cal.clone();
        c.setTime(value);
        return c;
    }
}
