package kd.bos.flydb.server.core.sesssion;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.core.ExecuteParams;
import kd.bos.flydb.core.ExecutorSupplier;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.server.session2.SessionImpl;
import kd.bos.flydb.server.session2.SessionStateUpdateSchemaEvent;
import kd.bos.flydb.server.session2.storage.redis.RedisEntityStorage;

/**
 * Executes USE: the target schema becomes the session's schema for its next statements, and is
 * recorded in the session state. Loaded by name from the engine.
 */
public class UseSchemaExecutorSupplier implements ExecutorSupplier {

    @Override
    public Executor get(ExecuteParams params) {
        // The work runs when the executor is invoked, not when get is called.
        return () -> {
            String sessionId = params.getSessionId();
            String schema = params.getTargetSchema();
            // The configuration changes before the state record, so if recording fails the schema
            // is still in effect.
            ServerConfig.getSessionConfiguration(sessionId).setString(SessionContextOption.Schema, schema);
            // The state record is in the shared storage, so a handle over it is enough; the
            // update runs here rather than on an event service, which this class cannot reach.
            SessionImpl session = new SessionImpl(sessionId);
            session.setEntityStorage(new RedisEntityStorage());
            new SessionStateUpdateSchemaEvent(session, System.currentTimeMillis(), schema).run();
            // No columns: USE returns no rows.
            return new Executor.ExecuteResult(new RowMeta(new Field[0]));
        };
    }
}
