/*
 * Holds per-query session data: session id, default schema, user id, string config and positional
 * bind parameters, plus a parent link that Contexts uses to restore the previously active context
 * when this one closes. Closing defers to Contexts.clear, so a context must be closed while it is
 * the thread's current one. The FlyPrepare pipeline is cached per thread, so every context used on
 * one thread shares a single instance.
 */
package kd.bos.flydb.core;

import java.io.Serializable;
import java.util.Properties;

import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.sql.type.DataType;

//data context
public class Context implements AutoCloseable, Serializable {

  private final String sessionId;

  private final String currentSchema;

  private final Long currentUserId;

  private final Properties config = new Properties();

  /**
   * Set by Contexts.create or Contexts.set to whatever context was current on the thread;
   * Contexts.clear reinstates it on close.
   */
  private Context parent;

  /**
   * Null until bindParam runs; getParam indexes it directly, so indexes are zero-based and must be
   * below the bound array's length.
   */
  private Param[] params;

  public static class Param implements Serializable {
    public final Object value;

    public final DataType type;

    public Param(Object value, DataType type) {
      this.value = value;
      this.type = type;
    }

    public RexLiteral toLiteral() {
      return new RexLiteral(type, value);
    }
  }
  
  /**
   * Static, so one FlyPrepareImpl is created lazily per thread and reused by every context on that
   * thread.
   */
  private static final ThreadLocal<FlyPrepare> prepareThreadLocal = new ThreadLocal<>();


  public String getSessionId() {
    return sessionId;
  }

  public String getCurrentSchema() {
    return currentSchema;
  }

  public Long getCurrentUserId() {
    return currentUserId;
  }

  public String getCurrentDatabase() {
    return "cosmic_db";
  }

  public Context(String sessionId, String currentSchema, Long currentUserId) {
    this.sessionId = sessionId;
    this.currentSchema = currentSchema;
    this.currentUserId = currentUserId;
  }

  public Context(String sessionId, String currentSchema, Long currentUserId, Context parent) {
    this.parent = parent;
    this.sessionId = sessionId;
    this.currentSchema = currentSchema;
    this.currentUserId = currentUserId;
  }

  @Override
  public void close() {
    Contexts.clear(this);
  }

  protected Context getParent() {
    return parent;
  }

  public Param getParam(int index) {
    return params[index];
  }

  public void bindParam(Param[] params) {
    this.params = params;
  }

  public Properties getConfig() {
    return config;
  }

  public void putConfig(String key, String val) {
    config.put(key, val);
  }

  public String getConfig(String key) {
    return config.getProperty(key);
  }

  public void setParent(Context parent) {
    this.parent = parent;
  }
  
  public FlyPrepare prepare() {
    FlyPrepare prepare = prepareThreadLocal.get();
    if(prepare == null) {
      prepare = new FlyPrepareImpl();
      prepareThreadLocal.set(prepare);
    }
    return prepare;
  }
  
}
