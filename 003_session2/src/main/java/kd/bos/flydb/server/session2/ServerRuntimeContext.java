package kd.bos.flydb.server.session2;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.config.Configuration;

/**
 * The session's configuration, read when the context is opened, for the work done inside it.
 */
public class ServerRuntimeContext implements AutoCloseable {

    private final Configuration configuration;

    public ServerRuntimeContext(String sessionId) {
        this.configuration = ServerConfig.getSessionABCConfiguration(sessionId);
    }

    /**
     * Returns the same object on every call; the field is fixed at construction.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public void close() {
    }
}
