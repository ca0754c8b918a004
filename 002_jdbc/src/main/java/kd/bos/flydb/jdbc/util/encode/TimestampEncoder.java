/*
 * Sends tag 12 with the Timestamp.toString text. With a calendar, the date and time fields follow
 * its zone and the fractional part is copied from toString, and Timestamp.valueOf reads either
 * form back.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.sql.Timestamp;
import java.util.Calendar;

public enum TimestampEncoder implements Encoder<Timestamp> {
    INSTANCE;

    @Override
    public byte tag() {
        return 12;
    }

    @Override
    public String encode(Timestamp value, Calendar cal) {
        return cal == null ? value.toString() : DateText.timestamp(value, cal);
    }

    @Override
    public Object decode(String text) {
        return Timestamp.valueOf(text);
    }
}
