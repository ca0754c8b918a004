/*
 * Runs one SQL statement end to end: it builds a Context from the session data, config and
 * converted parameters, makes it the thread's current context for the duration of the call, then
 * parses and dispatches on statement kind. USE goes to a registered ExecutorSupplier,
 * SET_SESSION_VARIABLE to a variable executor, and every other statement through translate,
 * optimize, bind and compile before the executor is run.
 */
package kd.bos.flydb.core;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Properties;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.impl.SqlValidatorFactory;

public final class Core {

  public static final String TRACE_TYPE = "flydb";

  private Core() {
  }

  public static Executor.Result execute(
      String sessionId,//session id
      String defaultSchema, Long userId,
      Properties config,
      String sql,
      Object[] params
  ) {
    // Created without a parent; Contexts.set below links it to whatever context is already
    // current, and closing run restores that one.
    Context context = new Context(sessionId, defaultSchema, userId);
    
    //config context
    for(String key : config.stringPropertyNames()) {
      context.putConfig(key, config.getProperty(key));
    }
    
    //bind parameters
    context.bindParam(toBindParam(params));
    
    // The query is executed inside this block, so the context stays current on the thread until
    // executeQuery has returned.
    try (Context run = Contexts.set(context)) {
      
      //prepare
      SqlValidator validator = SqlValidatorFactory.newValidator(new SqlValidateConfig());
      FlyPrepare prepare = run.prepare();
      
      //execute
      SqlNode sqlNode = prepare.parse(sql);
      Executor executor;
      if(sqlNode.getKind() == SqlKind.USE) {
        // USE and SET_SESSION_VARIABLE are validated but never turned into a relational plan.
        executor = prepare.compile(run, validator.validate(sqlNode));
      }else if(sqlNode.getKind() == SqlKind.SET_SESSION_VARIABLE){
        executor = prepare.execute(run, validator.validate(sqlNode));
      }else {
        RelNode relNode = prepare.translate(sqlNode, validator);
        BindableNode bindNode = prepare.optimize(relNode);
        // Binding receives the context holding the parameters converted above.
        bindNode = prepare.bind(bindNode, run);
        executor = prepare.compile(bindNode);
      }
      
      return executor.executeQuery();
    }
  }
  
  /**
   * Pairs each positional parameter with a DataType inferred from its Java class; a null array
   * yields an empty array and a null element gets the null type. A BigDecimal keeps its own
   * precision and scale, so 12.345 becomes decimal(5,3). Legacy and java.time date values are
   * converted to java.sql Date, Time or Timestamp. Any other class throws UnknownParamType naming
   * it.
   */
  public static Context.Param[] toBindParam(Object[] params) {
    if(params == null) {
      return new Context.Param[]{};
    }
    DataTypeFactory typeFactory = DataTypeFactory.instance;
    Context.Param[] result = new Context.Param[params.length];
    for(int i = 0; i < params.length; i++) {
      Object param = params[i];
      if(param == null) {
        result[i] = new Context.Param(null, typeFactory.buildNullType());
      }else if(param instanceof BigDecimal){
        BigDecimal val = (BigDecimal) param;
        result[i] = new Context.Param(param, typeFactory.buildDecimal(val.precision(), val.scale()));
      }else if(param instanceof Integer) {
        result[i] = new Context.Param(param, typeFactory.buildInt());
      }else if(param instanceof Long) {
        result[i] = new Context.Param(param, typeFactory.buildLong());
      }else if(param instanceof String) {
        result[i] = new Context.Param(param, typeFactory.buildString());
      }else if(param instanceof Boolean) {
        result[i] = new Context.Param(param, typeFactory.buildBoolean());
      }else if(param instanceof Date) {
        result[i] = new Context.Param(param, typeFactory.buildDate());
      }else if(param instanceof Time) {
        result[i] = new Context.Param(param, typeFactory.buildTime());
      }else if(param instanceof Timestamp) {
        result[i] = new Context.Param(param, typeFactory.buildDatetime());
      }else if(param instanceof java.util.Date){
        java.util.Date val = (java.util.Date) param;
        // A plain java.util.Date keeps its epoch milliseconds and is treated as a datetime.
        result[i] = new Context.Param(new Timestamp(val.getTime()), typeFactory.buildDatetime());
      }else if(param instanceof LocalTime) {
        LocalTime val = (LocalTime) param;
        result[i] = new Context.Param(Time.valueOf(val), typeFactory.buildTime());
      }else if(param instanceof LocalDate) {
        LocalDate val = (LocalDate) param;
        result[i] = new Context.Param(Date.valueOf(val), typeFactory.buildDate());
      }else if(param instanceof LocalDateTime) {
        LocalDateTime val = (LocalDateTime) param;
        result[i] = new Context.Param(Timestamp.valueOf(val), typeFactory.buildDatetime());
      }else {
        throw Exceptions.of(ErrorCode.UnknownParamType, param.getClass().getName());
      }
    }
    return result;
  }

}
