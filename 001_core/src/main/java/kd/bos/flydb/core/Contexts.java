/*
 * Keeps the current Context per thread as a stack linked through each context's parent: create and
 * set push a context on top of the current one, and clear pops it, restoring the parent or leaving
 * the thread empty.
 */
package kd.bos.flydb.core;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

public class Contexts {

  private static final ThreadLocal<Context> THREAD_LOCAL = new ThreadLocal();

  public static Context get() {
    return THREAD_LOCAL.get();
  }
  
  public static Context create(String schema, Long userId) {
    Context context = new Context("", schema, userId, get());
    THREAD_LOCAL.set(context);
    return context;
  }

  public static Context create(String sessionId, String schema, Long userId) {
    Context context = new Context(sessionId, schema, userId, get());
    THREAD_LOCAL.set(context);
    return context;
  }

  public static Context set(Context context) {
    context.setParent(get());
    THREAD_LOCAL.set(context);
    return context;
  }

  /**
   * Only the thread's current context may be cleared; any other throws
   * InnerUnexpected_ContextClose and leaves the thread state unchanged.
   */
  public static void clear(Context context) {
    Context current = THREAD_LOCAL.get();
    if (context != current) {
      throw Exceptions.of(ErrorCode.InnerUnexpected_ContextClose);
    }
    if (current != null) {
      THREAD_LOCAL.remove();
      if (current.getParent() != null) {
        THREAD_LOCAL.set(current.getParent());
      }
    }
  }

}
