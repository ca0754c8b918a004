/*
 * Stages of statement processing: a query is parsed, translated to a relational plan, optimized
 * into a bindable node, bound to a context and compiled into an executor; the context-taking
 * compile and execute handle statements that skip the plan.
 */
package kd.bos.flydb.core;

import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.validate.SqlValidator;

public interface FlyPrepare {
  
  SqlNode parse(String sql);
  
  RelNode translate(SqlNode sqlNode, SqlValidator validator);
  
  BindableNode optimize(RelNode relNode);
  
  BindableNode bind(BindableNode bindableNode, Context context);

  Executor compile(BindableNode bindableNode);
  
  Executor compile(Context context, SqlNode sqlNode);
  
  Executor execute(Context context, SqlNode sqlNode);
}
