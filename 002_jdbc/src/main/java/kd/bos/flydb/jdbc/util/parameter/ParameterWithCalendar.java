package kd.bos.flydb.jdbc.util.parameter;

import java.util.Calendar;

import kd.bos.flydb.jdbc.util.encode.Encoder;

/**
 * A date, time or timestamp value whose fields are written in the zone of a calendar; a null
 * calendar means the default zone.
 */
public class ParameterWithCalendar extends Parameter<Object> {

    private final Calendar calendar;

    @SuppressWarnings("unchecked")
    public <T extends java.util.Date> ParameterWithCalendar(Encoder<T> encoder, T value, Calendar calendar) {
        // The cast is unchecked. The encoder only ever receives this value, which is a T.
        super((Encoder<Object>) (Encoder<?>) encoder, value);
        // A null calendar keeps the default-zone toString form.
        this.calendar = calendar;
    }

    @Override
    protected Calendar getCalendar() {
        return calendar;
    }
}
