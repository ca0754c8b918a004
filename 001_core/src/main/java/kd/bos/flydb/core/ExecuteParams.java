package kd.bos.flydb.core;

/**
 * Arguments for an ExecutorSupplier; current database and schema are never set by the constructor
 * and stay null.
 */
public class ExecuteParams {

  private String sessionId;

  private String currentDatabase;

  private String currentSchema;

  private String targetDatabase;

  private String targetSchema;

  public ExecuteParams(String sessionId, String targetDatabase, String targetSchema) {
    this.sessionId = sessionId;
    this.targetDatabase = targetDatabase;
    this.targetSchema = targetSchema;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getCurrentDatabase() {
    return currentDatabase;
  }

  public String getCurrentSchema() {
    return currentSchema;
  }

  public String getTargetDatabase() {
    return targetDatabase;
  }

  public String getTargetSchema() {
    return targetSchema;
  }
}
