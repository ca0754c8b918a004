/*
 * Opens, lists, closes and expires sessions using three stores: a registry of session ids
 * (SessionManagerStorage), a per-id entity store (EntityStorage) and a per-session configuration
 * built from the caller's context plus copied global options. Opening checks login privileges,
 * registers a new id, saves a SessionEntity and a SessionTimeoutEntity, writes the configuration,
 * then submits an init event. Closing deletes those records and unregisters the id. State-record
 * changes are handed to the shared SessionEventHandleService as events rather than written
 * directly. Every collaborator is injected by a setter and none is null-checked, so all of them
 * must be set before any session method runs.
 */
package kd.bos.flydb.server.session2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.SessionContextOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.RedisConfiguration;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.manager.metadata.PrivilegeType;
import kd.bos.flydb.server.ClientType;
import kd.bos.flydb.server.SessionContext;
import kd.bos.flydb.server.core.Ids;
import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.SessionEntity;
import kd.bos.flydb.server.session2.storage.SessionManagerStorage;
import kd.bos.flydb.server.session2.storage.SessionStateEntity;
import kd.bos.flydb.server.session2.storage.SessionTimeoutEntity;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class SessionManagerImpl implements SessionManager{

    /**
     * Passed to every SessionImpl built by getSession and not used otherwise here.
     */
    private WorkerAPI workerAPI;

    private EntityStorage entityStorage;

    private SessionManagerStorage storage;

    /**
     * Decides in openSession whether the user may connect to the requested database and schema.
     */
    private LoginPermissionVerification loginPermissionVerification;

    /**
     * Receives the init, state-change and close events. It is also passed into each SessionImpl
     * and returned by getEventHandleService.
     */
    private SessionEventHandleService sessionEventHandleService;


    public void setWorkerAPI(WorkerAPI workerAPI) {
        this.workerAPI = workerAPI;
    }

    public void setEntityStorage(EntityStorage entityStorage) {
        this.entityStorage = entityStorage;
    }

    public void setStorage(SessionManagerStorage storage) {
        this.storage = storage;
    }

    public void setLoginPermissionVerification(LoginPermissionVerification loginPermissionVerification) {
        this.loginPermissionVerification = loginPermissionVerification;
    }

    public void setSessionEventHandleService(SessionEventHandleService sessionEventHandleService) {
        this.sessionEventHandleService = sessionEventHandleService;
    }

    /**
     * Takes the name from the first bos_user row matching the id. It returns "unknown user" when
     * no row matches or the query throws, so a failed lookup never stops a session from opening.
     */
    public static String getUsername(long userId) {
        try (DataSet dataSet = ORM.create().queryDataSet(SessionManagerImpl.class.getSimpleName(), "bos_user", "name", new QFilter[]{
                    QFilter.of("id=?", userId)
            })) {
            if (!dataSet.hasNext()) {
                return "unknown user";
            }
            return dataSet.next().getString("name");
        }catch (Exception e){
            return "unknown user";
        }
    }


    /**
     * Writes the session's settings into a RedisConfiguration keyed by the session id: account,
     * tenant, user, database and schema from the context, a username from getUsername, and a fixed
     * language. Seven options are copied from the system configuration, including the
     * SessionTimeout that cleanTimeoutSession later reads.
     */
    public void initSessionConfiguration(SessionContext sessionContext, String sessionId) {
        Configuration globalConfiguration = ServerConfig.getSysConfiguration();
        RedisConfiguration configuration = new RedisConfiguration(sessionId);
        configuration.setString(SessionContextOption.AccountId, sessionContext.getAccountId());
        configuration.setString(SessionContextOption.TenantId, sessionContext.getTenantId());
        configuration.setLong(SessionContextOption.UserId, sessionContext.getUserId());
        configuration.setString(SessionContextOption.Username, getUsername(sessionContext.getUserId()));
        configuration.setString(SessionContextOption.Database, sessionContext.getDatabase());
        configuration.setString(SessionContextOption.Schema, sessionContext.getSchema());
        // The language is set to zh_CN whatever the context holds.
        configuration.setString(SessionContextOption.LanguageEnv, "zh_CN");
        //复制全局化配置项
        configuration.copyOption(ServerOption.AlgoXRegion, globalConfiguration);
        configuration.copyOption(ServerOption.AuthPlugin, globalConfiguration);
        configuration.copyOption(ServerOption.FetchSize, globalConfiguration);
        configuration.copyOption(ServerOption.QueryTimeout, globalConfiguration);
        configuration.copyOption(ServerOption.EnableReadonlyFirst, globalConfiguration);
        configuration.copyOption(ServerOption.SessionTimeout, globalConfiguration);
        configuration.copyOption(ServerOption.AlgoXOutputMaxLifeTime, globalConfiguration);
    }


    /**
     * JDBC clients must hold JDBC_CONNECT, while other client types are checked with an empty
     * privilege list. A failed check is reported as SchemaNotExist, carrying the requested
     * database and schema.
     */
    @Override
    public Session openSession(SessionContext context, String clientInfo, ClientType clientType) {
        //判断用户是否有登录来源的权限
        PrivilegeType[] privileges;
        if (clientType == ClientType.JDBC_CLIENT){
            privileges = PrivilegeType.of(PrivilegeType.JDBC_CONNECT);
        }else {
            privileges = PrivilegeType.of();
        }
        if (!loginPermissionVerification.check(context.getUserId(), privileges, context.getDatabase(), context.getSchema())){
            throw Exceptions.of(ErrorCode.SchemaNotExist, context.getDatabase(), context.getSchema());
        }
        //分配session id
        String id = Ids.createId();
        // The id is registered before anything else is stored, and every entity and configuration
        // entry below uses this same id.
        storage.register(id);

        //创建session
        SessionEntity session = new SessionEntity(id, false);
        // The timeout clock starts at open time, and cleanTimeoutSession measures expiry from this
        // timestamp.
        SessionTimeoutEntity timeoutEntity = new SessionTimeoutEntity(id, System.currentTimeMillis());

        entityStorage.save(session);
        entityStorage.save(timeoutEntity);
        initSessionConfiguration(context, id);

        //提交会话初始化事件
        try(ServerRuntimeContext serverRuntimeContext = new ServerRuntimeContext(id)) {
            SessionImpl impl = getSession(id);
            Configuration configuration = serverRuntimeContext.getConfiguration();
            SessionStateEntity stateEntity = new SessionStateEntity(id, configuration.getString(SessionContextOption.Username),
                    configuration.getString(SessionContextOption.Database),
                    configuration.getString(SessionContextOption.Schema), clientInfo, clientType.name(), "Open", System.currentTimeMillis(),
                    "executing", "");
            // The state record, with command "Open" and state "executing", is handed to the event
            // service inside InitSessionEvent rather than saved here.
            getEventHandleService().submit(new InitSessionEvent(impl, stateEntity));
            return impl;
        }
    }


    /**
     * Submits a "Close" state change stamped with the current time. closeSession calls this before
     * it deletes any entity.
     */
    private void beforeCloseSession (String sessionId){
        Session session = getSession(sessionId);
        SessionStateChangeEvent event = new SessionStateChangeEvent(session, System.currentTimeMillis(), "Close", "executing", "");
        getEventHandleService().submit(event);
    }

    /**
     * 关闭session
     *
     * @param sessionId 需要关闭的session的id
     */
    @Override
    public void closeSession(String sessionId) {
        beforeCloseSession(sessionId);
        // Marks the session closed and saves that before session.close(), so any reader sees it
        // closed while teardown is running; a session whose entity is missing is torn down all the same.
        SessionEntity sessionEntity = entityStorage.get(sessionId, SessionEntity.class);
        if (sessionEntity != null) {
            sessionEntity.setClosed(true);
            entityStorage.save(sessionEntity);
        }

        // getSession builds a fresh wrapper and does not check that the id still exists, so close
        // runs even when the SessionEntity was missing.
        Session session = getSession(sessionId);
        session.close();

        // The state and timeout records are fetched here so they can be deleted. The SessionEntity
        // fetched above is reused for deletion.
        SessionStateEntity sessionStateEntity = entityStorage.get(sessionId, SessionStateEntity.class);
        SessionTimeoutEntity timeoutEntity = entityStorage.get(sessionId, SessionTimeoutEntity.class);
        entityStorage.delete(sessionStateEntity);
        entityStorage.delete(timeoutEntity);
        entityStorage.delete(sessionEntity);
        // Unregistering comes last, so the id stays listed until its entities have been deleted.
        storage.unregister(sessionId);
    }

    /**
     * 异步关闭session
     *
     * @param sessionId 需要异步关闭的session的id
     */
    @Override
    public void asyncCloseSession(String sessionId) {
        // Returns at once. CloseSessionEvent receives this manager and the id to perform the close
        // later.
        getEventHandleService().submit(new CloseSessionEvent(this, sessionId));
    }

    /**
     * 会话列表
     *
     * @return session列表
     */
    @Override
    public List<Session> listSession() {
        // Builds one SessionImpl per registered id. Ids are not checked against stored entities.
        Set<String> sessionIds = storage.list();
        List<Session> sessions = new ArrayList<>(sessionIds.size());
        for (String sessionId : sessionIds) {
            sessions.add(getSession(sessionId));
        }
        return sessions;
    }

    /**
     * 获取指定id的session
     *
     * @param sessionId session Id
     * @return session
     */
    @Override
    public SessionImpl getSession(String sessionId) {
        // Creates a new wrapper on every call, wired with the shared collaborators. Nothing is
        // cached or looked up, so this succeeds even for unknown ids.
        SessionImpl session = new SessionImpl(sessionId);
        session.setWorkerAPI(workerAPI);
        session.setEntityStorage(entityStorage);
        session.setEventHandleService(sessionEventHandleService);
        return session;
    }

    @Override
    public EntityStorage getEntityStorage() {
        return entityStorage;
    }

    /**
     * 清理已超时的session
     */
    @Override
    public void cleanTimeoutSession() {
        for (Session session : listSession()) {
            SessionTimeoutEntity timeoutEntity = entityStorage.get(session.getId(), SessionTimeoutEntity.class);
            // A session with no timeout record is closed outright.
            if (timeoutEntity == null){
                closeSession(session.getId());
                continue;
            }

            Configuration configuration = session.getConfiguration();
            // SessionTimeout is in seconds; e.g. 1800 gives 1,800,000 ms.
            long timeout = configuration.getInt(ServerOption.SessionTimeout) * 1000L;
            // Example: with a last update at 1,000,000 ms and a timeout of 1,800,000 ms, the
            // session is closed once now exceeds 2,800,000. At exactly 2,800,000 it survives,
            // because the test is a strict less-than.
            if (timeoutEntity.getLastUpdateTimestamp() + timeout < System.currentTimeMillis()) {
                closeSession(session.getId());
            }
        }
    }

    @Override
    public SessionEventHandleService getEventHandleService() {
        return sessionEventHandleService;
    }
}
