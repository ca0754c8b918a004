/*
 * Sends tag 4 with yyyy-mm-dd text, taken in the calendar's zone when one is given. decode parses
 * it with Date.valueOf in the server's default zone.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.sql.Date;
import java.util.Calendar;

public enum DateEncoder implements Encoder<Date> {
    INSTANCE;

    @Override
    public byte tag() {
        return 4;
    }

    @Override
    public String encode(Date value, Calendar cal) {
        return cal == null ? value.toString() : DateText.date(value, cal);
    }

    @Override
    public Object decode(String text) {
        return Date.valueOf(text);
    }
}
