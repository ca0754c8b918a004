/*
 * Turns a bound plan node into an Executor that runs it.
 */
package kd.bos.flydb.core.interpreter;

import kd.bos.flydb.core.interpreter.bind.BindableNode;

public interface BindNodeCompiler {

    Executor compile(BindableNode node);

}
