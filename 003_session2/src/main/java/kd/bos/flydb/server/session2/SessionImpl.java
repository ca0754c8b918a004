/*
 * Implements a session whose state lives outside the object. Statement, result-set, timeout, state
 * and session records go through an EntityStorage, while membership sets and per-cursor reference
 * counts use RedisSet and RedisCounter handles keyed by this class's name plus an id. prepare
 * registers a statement, executeQuery runs SQL through Core under that statement's configuration,
 * and copy adds another result set over an existing cursor. closeResultSet drops one cursor
 * reference, while closeStatement and close tear down in bulk. The three setters must be called
 * before any method that uses the worker API, storage or event service.
 */
package kd.bos.flydb.server.session2;

import java.util.Properties;

import kd.bos.algox.RunningTimeoutException;
import kd.bos.flydb.common.AlgoXOption;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.common.config.RedisConfiguration;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.common.util.RedisCounter;
import kd.bos.flydb.common.util.RedisSet;
import kd.bos.flydb.core.Core;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.core.Ids;
import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;
import kd.bos.flydb.server.session2.storage.SessionEntity;
import kd.bos.flydb.server.session2.storage.SessionStateEntity;
import kd.bos.flydb.server.session2.storage.SessionTimeoutEntity;
import kd.bos.flydb.server.session2.storage.StatementEntity;

public class SessionImpl implements Session{

    private WorkerAPI workerAPI;

    private EntityStorage entityStorage;

    private SessionEventHandleService eventHandleService;

    /**
     * Keys the storage lookups for this session and the Redis statement-id set, and tags the state
     * events it submits.
     */
    private final String id;

    /**
     * Only stores the id and touches no storage, so an object can exist for a session with no
     * stored entity; isClosed then reports true.
     */
    public SessionImpl(String id){
        this.id = id;
    }

    public void setWorkerAPI(WorkerAPI workerAPI) {
        this.workerAPI = workerAPI;
    }

    public void setEntityStorage(EntityStorage entityStorage) {
        this.entityStorage = entityStorage;
    }

    public void setEventHandleService(SessionEventHandleService eventHandleService) {
        this.eventHandleService = eventHandleService;
    }

    @Override
    public String getId() {
        return id;
    }


    /**
     * prepare, executeQuery and copy each submit a state event before their work and a "Sleep"
     * event after, so the recorded state shows what the session is doing.
     */
    private void beforePrepare(String sql){
        SessionStateChangeEvent event = new SessionStateChangeEvent(this, System.currentTimeMillis(), "Prepare", "executing", sql);
        eventHandleService.submit(event);
    }

    @Override
    public String prepare(String sql) {
        beforePrepare(sql);
        String stmtId = Ids.createId();
        // The id goes into the session's statement set before the entity is saved; close() finds
        // statements only through this set.
        getStmtIdSet().add(stmtId);
        StatementEntity statementEntity = new StatementEntity(stmtId, id);
        entityStorage.save(statementEntity);
        afterPrepare();
        return stmtId;
    }


    private void afterPrepare(){
        SessionStateChangeEvent sleepEvent = new SessionStateChangeEvent(this, System.currentTimeMillis(), "Sleep", "", "");
        eventHandleService.submit(sleepEvent);
    }

    private void beforeExecuteQuery(String sql){
        SessionStateChangeEvent event = new SessionStateChangeEvent(this, System.currentTimeMillis(), "Query", "executing", sql);
        eventHandleService.submit(event);
    }

    @Override
    public ResultInfo executeQuery(String stmtId, String sql, Object[] param) {
        checkClosed();
        // Marks activity by moving the stored last-update timestamp to now before the query runs.
        refreshSessionTimeout();
        beforeExecuteQuery(sql);
        // The runtime context is closed when the try block exits, before the catch and finally
        // blocks run.
        try(ServerRuntimeContext ignored = new ServerRuntimeContext(id)) {
            // The combined configuration for this session and statement supplies the schema, the
            // user id and every value copied into the execute properties.
            Configuration configuration = ServerConfig.getStatementABCConfiguration(id, stmtId);
            Executor.Result result = Core.execute(id, configuration.getString(SessionContextOption.Schema),
                    configuration.getLong(SessionContextOption.UserId), buildExecuteProperties(configuration), sql, param);
            // A result id is made and added to the statement's set for both result kinds, but only
            // a query result gets a stored entity, so closeStatement must skip ids with no entity.
            String resultId = Ids.createId();
            getResultIdSet(stmtId).add(resultId);
            if(result instanceof Executor.QueryResult) {
                Executor.QueryResult queryResult = (Executor.QueryResult) result;
                ResultSetEntity resultSetEntity = new ResultSetEntity(resultId, stmtId, queryResult.cursorId, id);
                entityStorage.save(resultSetEntity);
                // Each result set over a cursor adds one reference; closeResultSet closes the
                // cursor only when the count falls back to zero.
                getCursorReferenceCounter(queryResult.cursorId).incrementAndGet();
                return workerAPI.getResultInfo(resultId);
            }else if(result instanceof Executor.ExecuteResult) {
                // A non-query result has no cursor, so its ResultInfo carries only the id and
                // metadata, with zero counts.
                return new ResultInfo(resultId, result.getMeta(), 0L, 0);
            }else throw Exceptions.of(ErrorCode.UnsupportedQuery, result);
        } catch(Exception e){
            // Only a running timeout becomes a QueryTimeout error; any other exception passes
            // through unchanged.
            if(e instanceof RunningTimeoutException) {
                throw Exceptions.of(ErrorCode.QueryTimeout);
            }else throw e;
        } finally {
            // Runs on both success and failure, so the recorded state always returns to Sleep
            // after a query.
            afterExecuteQuery();
        }
    }

    private void afterExecuteQuery(){
        SessionStateChangeEvent sleepEvent = new SessionStateChangeEvent(this, System.currentTimeMillis(), "Sleep", "", "");
        eventHandleService.submit(sleepEvent);
    }

    /**
     * Each call builds a new handle from the same name and cursor id, so callers in executeQuery,
     * copy and closeResultSet address one counter.
     */
    private RedisCounter getCursorReferenceCounter(String cursorId){
        return new RedisCounter(this.getClass().getName() + "#cursorReferenceCounter", cursorId);
    }

    private RedisSet getResultIdSet(String stmtId) {
        return new RedisSet(this.getClass().getName() + "#resultIdSet", stmtId);
    }

    private RedisSet getStmtIdSet(){
        return new RedisSet(this.getClass().getName() + "#stmtIdSet", id);
    }

    /**
     * Copies every ServerOption except ServiceKey and DiskCachePath, then every
     * SessionContextOption and AlgoXOption, as strings keyed by each option's key; a later loop
     * overwrites an earlier entry that has the same key.
     */
    private Properties buildExecuteProperties(Configuration configuration){
        Properties properties = new Properties();
        for (ServerOption value : ServerOption.values()) {
            if(value != ServerOption.ServiceKey && value != ServerOption.DiskCachePath){
                properties.put(value.key(), configuration.getAsString(value));
            }
        }
        for (SessionContextOption value : SessionContextOption.values()) {
            properties.put(value.key(), configuration.getAsString(value));
        }
        for (AlgoXOption value : AlgoXOption.values()) {
            properties.put(value.key(), configuration.getAsString(value));
        }
        return properties;
    }

    private void beforeCopy(){
        SessionStateChangeEvent event = new SessionStateChangeEvent(this, System.currentTimeMillis(), "Copy", "executing", "");
        eventHandleService.submit(event);
    }


    /**
     * Moves the timestamp only forward; if the stored value equals or exceeds the current time,
     * nothing is saved.
     */
    private void refreshSessionTimeout(){
        SessionTimeoutEntity timeoutEntity = entityStorage.get(id, SessionTimeoutEntity.class);
        if(System.currentTimeMillis() > timeoutEntity.getLastUpdateTimestamp()){
            timeoutEntity.setLastUpdateTimestamp(System.currentTimeMillis());
            entityStorage.save(timeoutEntity);
        }
    }

    @Override
    public ResultInfo copy(String rsId) {
        checkClosed();
        refreshSessionTimeout();
        beforeCopy();
        try {
            ResultSetEntity resultSetEntity = entityStorage.get(rsId, ResultSetEntity.class);
            // A missing or already closed source result set fails before anything is registered or
            // counted.
            if (resultSetEntity == null)
                throw new RuntimeException("ResultSet not exists.");
            String newRsId = Ids.createId();
            // The copy is registered under the source's statement, not a new one, so closing that
            // statement also closes the copy.
            getResultIdSet(resultSetEntity.getStmtId()).add(newRsId);
            ResultSetEntity newResultSetEntity = new ResultSetEntity(newRsId, resultSetEntity.getStmtId(), resultSetEntity.getCursorId(), id);
            entityStorage.save(newResultSetEntity);
            // Example: a query leaves the count at 1 and a copy raises it to 2; closing either
            // result set drops it to 1 and the cursor stays open, and closing the other reaches 0
            // and closes it.
            getCursorReferenceCounter(resultSetEntity.getCursorId()).incrementAndGet();
            return workerAPI.getResultInfo(newRsId);
        } finally {
            afterCopy();
        }
    }

    private void afterCopy(){
        SessionStateChangeEvent sleepEvent = new SessionStateChangeEvent(this, System.currentTimeMillis(), "Sleep", "", "");
        eventHandleService.submit(sleepEvent);
    }

    @Override
    public void closeResultSet(String rsId) {
        // An unknown or already closed result set returns silently, so closing twice is harmless.
        ResultSetEntity resultSetEntity = entityStorage.get(rsId, ResultSetEntity.class);
        if(resultSetEntity == null)
            return;

        RedisCounter cursorReferenceCounter = getCursorReferenceCounter(resultSetEntity.getCursorId());
        // Only the last reference closes the cursor on the worker and releases the counter;
        // earlier closes just decrement it.
        if(cursorReferenceCounter.decrementAndGet() == 0) {
            workerAPI.closeCursor(resultSetEntity.getCursorId());
            cursorReferenceCounter.release();
        }

        // The entity and its id in the statement's set go only after the cursor bookkeeping is
        // done.
        entityStorage.delete(resultSetEntity);
        getResultIdSet(resultSetEntity.getStmtId()).remove(rsId);
    }

    @Override
    public void close(){
        // Each statement is closed in full before the statement set and session configuration are
        // released.
        for (String stmtId : getStmtIdSet().list()) {
            closeStatement(stmtId);
        }
        getStmtIdSet().release();
        // release session configuration
        ServerConfig.getSessionConfiguration(id).release();
    }

    @Override
    public void closeStatement(String stmtId) {
        // Cursors are closed directly without checking the reference count; a result set made by
        // copy is registered under the same statement as its source, so it is closed here too.
        for (String resultId : getResultIdSet(stmtId).list()) {
            // Ids from non-query results have no entity and are skipped here.
            ResultSetEntity resultSetEntity = entityStorage.get(resultId, ResultSetEntity.class);
            if(resultSetEntity != null) {
                // Unlike closeResultSet, the counter is released and the cursor closed without
                // reading the count.
                getCursorReferenceCounter(resultSetEntity.getCursorId()).release();
                workerAPI.closeCursor(resultSetEntity.getCursorId());
                entityStorage.delete(resultSetEntity);
            }
        }
        getResultIdSet(stmtId).release();
        // release statement configuration
        ServerConfig.getStatementConfiguration(id, stmtId).release();

        // The statement record and its entry in the session's set go last, after its result sets
        // and configuration.
        StatementEntity statementEntity = entityStorage.get(stmtId, StatementEntity.class);
        entityStorage.delete(statementEntity);

        getStmtIdSet().remove(stmtId);
    }

    @Override
    public void checkClosed() {
        // A missing session record counts as closed, the same as one flagged closed.
        SessionEntity sessionEntity = entityStorage.get(id, SessionEntity.class);
        if(sessionEntity ==  null) throw Exceptions.of(ErrorCode.ServerError_SessionClosed);
        if(sessionEntity.isClosed())
            throw Exceptions.of(ErrorCode.ServerError_SessionClosed);
    }

    @Override
    public boolean isClosed() {
        SessionEntity sessionEntity = entityStorage.get(id, SessionEntity.class);
        if(sessionEntity == null) return true;
        return sessionEntity.isClosed();
    }

    @Override
    public RedisConfiguration getSessionConfiguration() {
        return ServerConfig.getSessionConfiguration(id);
    }

    @Override
    public RedisConfiguration getStatementConfiguration(String stmtId){
        return ServerConfig.getStatementConfiguration(id, stmtId);
    }

    @Override
    public Configuration getConfiguration() {
        return ServerConfig.getSessionABCConfiguration(id);
    }

    @Override
    public SessionStateEntity getState() {
        return entityStorage.get(id, SessionStateEntity.class);
    }

    @Override
    public void setSessionState(SessionStateEntity stateEntity) {
        // An entity with no id is ignored instead of being saved.
        if(stateEntity == null || stateEntity.getId() == null) return;
        entityStorage.save(stateEntity);
    }

    @Override
    public void updateSessionState(long startTime, String command, String state, String info) {
        SessionStateEntity entity = entityStorage.get(id, SessionStateEntity.class);
        if(entity != null){
            // Older events are dropped and equal times overwrite: with a stored start of 1000, a
            // call with 900 changes nothing and a call with 1000 saves the new values. With no
            // stored entity, nothing happens.
            if(entity.getStartTime() > startTime) return;
            entity.setStartTime(startTime);
            entity.setCommand(command);
            entity.setState(state);
            entity.setInfo(info);
            entityStorage.save(entity);
        }
    }

    @Override
    public void updateSessionState(long startTime, String schema) {
        SessionStateEntity entity = entityStorage.get(id, SessionStateEntity.class);
        if(entity != null){
            // 已存储的event时间大于传递时间，说明不需要更新
            if(entity.getStartTime() > startTime) return;
            // Only the start time and schema change; command, state and info keep their stored
            // values.
            entity.setStartTime(startTime);
            entity.setSchema(schema);
            entityStorage.save(entity);
        }
    }
}
