/*
 * Assembles a SessionManagerImpl from five suppliers. Each supplier is stored when its setter is
 * called and invoked once for every build() call.
 */
package kd.bos.flydb.server.session2;

import java.util.function.Supplier;

import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.SessionManagerStorage;

public class SessionManagerBuilder {

    /**
     * Each field stays null until its setter is called, and build() calls get() on all five, so
     * every setter must run before build().
     */
    private Supplier<WorkerAPI> workerAPISupplier;
    private Supplier<EntityStorage> entityStorageSupplier;
    private Supplier<SessionManagerStorage> sessionManagerStorageSupplier;
    private Supplier<LoginPermissionVerification> loginPermissionVerificationSupplier;

    private Supplier<SessionEventHandleService> sessionEventHandleServiceSupplier;

    public SessionManagerBuilder setWorkerAPISupplier(Supplier<WorkerAPI> workerAPISupplier){
        this.workerAPISupplier = workerAPISupplier;
        return this;
    }

    public SessionManagerBuilder setEntityStorageSupplier(Supplier<EntityStorage> entityStorageSupplier){
        this.entityStorageSupplier = entityStorageSupplier;
        return this;
    }

    public SessionManagerBuilder setSessionManagerStorageSupplier(Supplier<SessionManagerStorage> sessionManagerStorageSupplier){
        this.sessionManagerStorageSupplier = sessionManagerStorageSupplier;
        return this;
    }

    public SessionManagerBuilder setLoginPermissionVerificationSupplier(Supplier<LoginPermissionVerification> loginPermissionVerificationSupplier){
        this.loginPermissionVerificationSupplier = loginPermissionVerificationSupplier;
        return this;
    }

    /**
     * Like the other setters, it takes a supplier and returns this, so calls can be chained.
     */
    public SessionManagerBuilder setSessionEventHandleService(Supplier<SessionEventHandleService> sessionEventHandleServiceSupplier){
        this.sessionEventHandleServiceSupplier = sessionEventHandleServiceSupplier;
        return this;
    }

    /**
     * Suppliers run in a fixed order: entity storage, worker API, manager storage, login
     * verification, then event service. Any side effects of the suppliers happen in that order,
     * and each build() returns a new manager.
     */
    public SessionManager build(){
        SessionManagerImpl impl = new SessionManagerImpl();
        impl.setEntityStorage(entityStorageSupplier.get());
        impl.setWorkerAPI(workerAPISupplier.get());
        impl.setStorage(sessionManagerStorageSupplier.get());
        impl.setLoginPermissionVerification(loginPermissionVerificationSupplier.get());
        impl.setSessionEventHandleService(sessionEventHandleServiceSupplier.get());
        return impl;
    }
}
