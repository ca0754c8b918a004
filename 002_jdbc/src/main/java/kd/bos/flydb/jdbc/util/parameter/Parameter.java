package kd.bos.flydb.jdbc.util.parameter;

import java.util.Calendar;

import kd.bos.flydb.jdbc.util.encode.Encoder;

/**
 * A value bound to one placeholder, with the encoder that writes it. A null value is SQL NULL
 * (tag 0, no text).
 */
public class Parameter<T> {

    /**
     * Its null encoder is never called, because getTag and getText test the value first.
     */
    public static final Parameter<?> NULL_PARAMETER = new Parameter<>(null, null);

    private final Encoder<T> encoder;
    private final T value;

    public Parameter(Encoder<T> encoder, T value) {
        this.encoder = encoder;
        this.value = value;
    }

    protected Calendar getCalendar() {
        // Null makes the date encoders use the value's own toString, in the default zone.
        return null;
    }

    public byte getTag() {
        return value == null ? 0 : encoder.tag();
    }

    /** The wire text, or null for SQL NULL. */
    public String getText() {
        return value == null ? null : encoder.encode(value, getCalendar());
    }
}
