/*
 * A one-connection test server on 127.0.0.1. The constructor binds a free port and starts a daemon
 * thread that accepts a single socket and decodes its first frame as a connect packet. It answers
 * with an OK status and the id "session-1", then loops: each frame it decodes as a query, it
 * answers with the next body queued through reply. The connects and queries lists are appended by
 * the server thread and read by the test thread.
 */
package kd.bos.flydb.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.packet.client.ConnectPacket;
import kd.bos.flydb.jdbc.packet.client.QueryWithParametersPacket;

/**
 * One connection's worth of server on 127.0.0.1: it accepts the connect packet with session id
 * "session-1", records each query it decodes and answers it with the next queued reply body.
 */
final class FakeServer implements AutoCloseable {

    /**
     * A reply payload, written into memory by send before it is framed; it writes its own status
     * byte first.
     */
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    final List<ConnectPacket> connects = new CopyOnWriteArrayList<>();
    final List<QueryWithParametersPacket> queries = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Body> replies = new LinkedBlockingQueue<>();
    private final ServerSocket serverSocket;
    private final Thread thread;

    FakeServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back; the backlog is 1
        // because only one connection is ever accepted.
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    String url(String rest) {
        return "jdbc:flydb://127.0.0.1:" + serverSocket.getLocalPort() + rest;
    }

    void reply(Body body) {
        // Replies are used in the order they are queued, one per query received.
        replies.add(body);
    }

    private void serve() {
        try (Socket socket = serverSocket.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            connects.add(ConnectPacket.decode(Frames.readFrame(in)));
            send(out, o -> {
                o.writeByte(Frames.STATUS_OK);
                Frames.writeString(o, "session-1");
            });
            while (true) {
                queries.add(QueryWithParametersPacket.decode(Frames.readFrame(in)));
                // Waits up to 10 seconds for a queued reply, so a body may also be queued just
                // after the client has sent its query.
                send(out, replies.poll(10, TimeUnit.SECONDS));
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the connection, or the test ended
        }
    }

    private static void send(DataOutputStream out, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        Frames.writeFrame(out, bytes);
    }

    @Override
    public void close() throws IOException {
        // Closing the listening socket makes a pending accept fail, and the interrupt ends a wait
        // in poll; either way serve returns.
        serverSocket.close();
        thread.interrupt();
    }
}
