/*
 * Sends tag 11 with hh:mm:ss text, in the calendar's zone when one is given. Fractions of a second
 * are dropped, because neither text form carries them.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.sql.Time;
import java.util.Calendar;

public enum TimeEncoder implements Encoder<Time> {
    INSTANCE;

    @Override
    public byte tag() {
        return 11;
    }

    @Override
    public String encode(Time value, Calendar cal) {
        return cal == null ? value.toString() : DateText.time(value, cal);
    }

    @Override
    public Object decode(String text) {
        return Time.valueOf(text);
    }
}
