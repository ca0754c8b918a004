/*
 * Serializes with Hessian 2. write encodes one object into a fresh in-memory buffer and returns
 * its bytes; read decodes one object from a byte array. Both share one SerializerFactory.
 */
package kd.bos.flydb.server.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

/**
 * Serializes in the named format; "hessian" (Hessian 2) is the one format known. Thread safe: each
 * call uses its own streams.
 */
public class SerializeManager implements Serialize {

    /**
     * The initial capacity of each write buffer; the buffer grows past it as needed.
     */
    private final int bufferSize;
    private final SerializerFactory factory = new SerializerFactory();

    public SerializeManager(String format, int bufferSize) {
        // Any other format, including null, is rejected at construction.
        if (!"hessian".equals(format)) {
            throw new IllegalArgumentException("Unknown serialize format: " + format);
        }
        this.bufferSize = bufferSize;
    }

    @Override
    public byte[] write(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(bufferSize);
        Hessian2Output output = new Hessian2Output(bytes);
        output.setSerializerFactory(factory);
        output.writeObject(value);
        // Closing flushes the Hessian output's own buffer into bytes; read before closing, the
        // array could be incomplete.
        output.close();
        return bytes.toByteArray();
    }

    @Override
    public Object read(byte[] bytes) throws IOException {
        Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(bytes));
        input.setSerializerFactory(factory);
        try {
            return input.readObject();
        } finally {
            // The input is closed even when readObject throws.
            input.close();
        }
    }
}
