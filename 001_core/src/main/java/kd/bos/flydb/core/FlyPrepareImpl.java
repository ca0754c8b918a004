/*
 * Implements each pipeline stage inside its own trace span named after the stage. Parsing and
 * validation use the configs given at construction; translate picks the translator method from the
 * statement kind, compile(BindableNode) folds constant expressions and hands the plan to a
 * compiler class loaded by name, and the context-based compile and execute build executors for USE
 * and session-variable statements without a relational plan.
 */
package kd.bos.flydb.core;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.BindNodeCompiler;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.SetVariableExecutor;
import kd.bos.flydb.core.interpreter.bind.BindHelp;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.optimize.OptimizeHelp;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.RelTranslator;
import kd.bos.flydb.core.sql.parser.Parser;
import kd.bos.flydb.core.sql.parser.ParserConfig;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class FlyPrepareImpl implements FlyPrepare{
  
  private static final String defaultCompilerClassName = "kd.bos.flydb.core.interpreter.algox.AlgoXBindNodeCompiler";
  
  private final ParserConfig parserConfig;
  
  private final SqlValidateConfig validateConfig;
  
  private final String compilerClassName;
  
  public FlyPrepareImpl() {
    this(new ParserConfig(), new SqlValidateConfig());
  }
  
  public FlyPrepareImpl(ParserConfig parserConfig, SqlValidateConfig validateConfig) {
    this(parserConfig, validateConfig, defaultCompilerClassName);
  }
  
  public FlyPrepareImpl(ParserConfig parserConfig, SqlValidateConfig validateConfig, String compilerClassName) {
    this.parserConfig = parserConfig;
    this.validateConfig = validateConfig;
    this.compilerClassName = compilerClassName;
  }


  @Override
  public SqlNode parse(String sql) {
    try (TraceSpan prepare = Tracer.create(Core.TRACE_TYPE, "prepare")) {
      Parser parser = new Parser(parserConfig);
      return parser.parse(sql);
    }
  }

  @Override
  public RelNode translate(SqlNode sqlNode, SqlValidator validator) {
    // Validation runs in the outer span and translation in a nested one, so the validate span
    // covers both.
    try (TraceSpan validate = Tracer.create(Core.TRACE_TYPE, "validate")) {
      RelTranslator relTranslator = new RelTranslator();
      SqlNode validatedNode = validator.validate(sqlNode);
      try (TraceSpan translate = Tracer.create(Core.TRACE_TYPE, "translate")) {
        // Kinds are tested on the unvalidated node; the SHOW family is checked before
        // SHOW_VARIABLES, so that branch is reached only for a kind outside the SHOW family. Any
        // unmatched kind yields null.
        if (sqlNode.getKind().isBelong(SqlKind.QUERY)) {
          return relTranslator.transQuery(validatedNode, validator);
        }else if(sqlNode.getKind().isBelong(SqlKind.SHOW)) {
          return relTranslator.transShowStatement(validatedNode, validator);
        }else if(sqlNode.getKind() == SqlKind.USE) {
          return relTranslator.transUse(validatedNode, validator);
        }else if(sqlNode.getKind() == SqlKind.SHOW_VARIABLES) {
          return relTranslator.transShowVariablesStatement(validatedNode, validator);
        }
        return null;
      }
    }
  }

  @Override
  public BindableNode optimize(RelNode relNode) {
    try (TraceSpan optimize = Tracer.create(Core.TRACE_TYPE, "optimize")) {
      return OptimizeHelp.optimize(relNode);
    }
  }

  @Override
  public BindableNode bind(BindableNode bindableNode, Context context) {
    try (TraceSpan bind = Tracer.create(Core.TRACE_TYPE, "bind")) {
      return BindHelp.bind(bindableNode, context);
    }
  }

  @Override
  public Executor compile(BindableNode bindableNode) {
    try (TraceSpan compile = Tracer.create(Core.TRACE_TYPE, "compile")) {
      // Constants are folded before compilation, so the compiler receives the simplified tree.
      bindableNode = OptimizeHelp.optimizeConstExpression(bindableNode);
      // A fresh compiler instance is created on every call; reflection failures surface as
      // ServerError_CompilerCreateFail carrying the original message.
      BindNodeCompiler compiler = (BindNodeCompiler) Class.forName(compilerClassName).newInstance();
      return compiler.compile(bindableNode);
    }catch(ClassNotFoundException | IllegalAccessException | InstantiationException e){
      throw Exceptions.of(ErrorCode.ServerError_CompilerCreateFail, e.getMessage());
    }
  }
  
  @Override
  public Executor compile(Context context, SqlNode sqlNode) {
    try (TraceSpan compile = Tracer.create(Core.TRACE_TYPE, "compile")) {
      // Kinds without a registered supplier fail with UnsupportedSqlKind.
      ExecutorSupplier supplier = ExecutorManager.getSupplier(sqlNode.getKind());
      if(supplier == null) {
        throw Exceptions.of(ErrorCode.UnsupportedSqlKind, sqlNode.getKind());
      }
      // Only USE gets parameters; every other kind passes null to its supplier.
      ExecuteParams params = null;
      // A qualified name such as db1.s1 targets database db1 and schema s1; a single name s1 keeps
      // the context's current database, which Context fixes to cosmic_db.
      if(sqlNode.getKind() == SqlKind.USE) {
        String targetDatabase = context.getCurrentDatabase();
        List<String> target = ((SqlUse)sqlNode).getNames();
        String targetSchema;
        if(target.size() > 1) {
          targetDatabase = target.get(0);
          targetSchema = target.get(1);
        }else {
          targetSchema = target.get(0);
        }
        params = new ExecuteParams(context.getSessionId(), targetDatabase, targetSchema);
      }
      return supplier.get(params);
    }
  }
  
  @Override
  public Executor execute(Context context, SqlNode sqlNode) {
    try (TraceSpan execute = Tracer.create(Core.TRACE_TYPE, "execute")) {
      // Only session-variable statements are accepted; any other kind throws Unexpected.
      if(sqlNode.getKind() != SqlKind.SET_SESSION_VARIABLE) {
        throw Exceptions.of(ErrorCode.Unexpected);
      }
      return new SetVariableExecutor(sqlNode.cast(SqlSetVariable.class));
    }
  }

}
