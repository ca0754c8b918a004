/*
 * Process-wide registry mapping a statement kind to the supplier that builds its executor;
 * FlyPrepareImpl.compile(Context, SqlNode) looks suppliers up here.
 */
package kd.bos.flydb.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.flydb.core.sql.tree.SqlKind;

public class ExecutorManager {

  private static final Map<SqlKind, ExecutorSupplier> suppliers = new ConcurrentHashMap();

  /**
   * A later registration for the same kind replaces the earlier one; ConcurrentHashMap rejects
   * null kinds or suppliers.
   */
  public static void register(SqlKind kind, ExecutorSupplier supplier) {
    suppliers.put(kind, supplier);
  }

  public static ExecutorSupplier getSupplier(SqlKind kind) {
    return suppliers.get(kind);
  }

}
