package kd.bos.flydb.jdbc.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.jdbc.FlyDBStatement;
import kd.bos.flydb.jdbc.client.result.CompleteResultSet;
import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.packet.client.ConnectPacket;
import kd.bos.flydb.jdbc.packet.client.QueryWithParametersPacket;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;
import kd.bos.flydb.jdbc.packet.server.ErrorPacket;

/**
 * One TCP connection to the server: one request frame, one reply frame. Closing the socket ends
 * the session on the server.
 */
public class Client {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final String connectionId;

    /**
     * Handshake: the connect packet is the first frame sent, and the first string of its reply is
     * the connection id.
     */
    private Client(Socket socket, ConnectPacket packet) throws IOException, SQLException {
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        connectionId = request(packet::write).readLengthEncodedString();
    }

    public static Client connect(String host, int port, int connectTimeoutMillis, ConnectPacket packet) throws SQLException {
        Socket socket = new Socket();
        try {
            // A timeout of 0 waits without limit.
            socket.connect(new InetSocketAddress(host, port), connectTimeoutMillis);
            // Request frames are small. Without TCP_NODELAY, Nagle's algorithm could hold them
            // back while the client waits for the reply.
            socket.setTcpNoDelay(true);
            return new Client(socket, packet);
        } catch (IOException | SQLException | RuntimeException e) {
            // The socket is closed on every failure, including an error reply to the handshake, so
            // no half-open connection is left. That SQLException is passed on as is; other
            // failures become ClientError_IO.
            try {
                socket.close();
            } catch (IOException ignored) {
                // the connect failure is the one reported
            }
            if (e instanceof SQLException) throw (SQLException) e;
            throw Exceptions.newSQLException(ErrorCode.ClientError_IO, e, e.getMessage());
        }
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Runs one query and returns its results: a row result as a CompleteResultSet, or the update
     * count 0 when the statement gave no rows (SET, USE).
     */
    public synchronized List<Object> execute(QueryWithParametersPacket packet, FlyDBStatement statement, int fetchSize) throws SQLException {
        // the server pages by the fetch size inside the packet and sends every row in one reply
        StandardReadableByteBuf buf;
        // Synchronized so that one thread's request and reply cannot interleave with another's on
        // the shared streams.
        try {
            buf = request(packet::write);
        } catch (IOException e) {
            // After an I/O failure the stream position is unknown, so the connection is dropped.
            // An error reply is read in full and leaves the connection usable.
            close();
            throw Exceptions.newSQLException(ErrorCode.ClientError_IO, e, e.getMessage());
        }
        List<Object> results = new ArrayList<>(1);
        // After the status byte the reply holds the column count, then the column definitions,
        // then the rows up to the end of the frame.
        int columnCount = buf.readInt();
        // No columns means the statement gave no rows; it is reported as update count 0.
        if (columnCount == 0) {
            results.add(0);
            return results;
        }
        ColumnDefinitionPacket[] columns = new ColumnDefinitionPacket[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columns[i] = ColumnDefinitionPacket.decode(buf);
        }
        results.add(new CompleteResultSet(statement, columns, buf));
        return results;
    }

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /** Sends one frame and reads the reply past its status byte; an error reply is thrown. */
    private StandardReadableByteBuf request(Body body) throws IOException, SQLException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        Frames.writeFrame(out, bytes);
        StandardReadableByteBuf reply = Frames.readFrame(in);
        // The first byte is the status. On success, the buffer is left just past it.
        if (reply.readByte() == Frames.STATUS_ERROR) {
            throw ErrorPacket.decode(reply).toException();
        }
        return reply;
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing is left to release
        }
    }
}
