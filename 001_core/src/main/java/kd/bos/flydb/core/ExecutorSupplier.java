/*
 * Builds an executor for a statement kind from its ExecuteParams, which may be null.
 */
package kd.bos.flydb.core;

import kd.bos.flydb.core.interpreter.Executor;

public interface ExecutorSupplier {
  Executor get(ExecuteParams params);
}
