/*
 * Executes a SET statement by writing one named option into the configuration of the current
 * session. The key and value literals are taken from the statement and trimmed. The key is then
 * resolved through Options. An unknown key, or a value that the configuration rejects, raises a
 * SetVariable error that names the text. The result is an ExecuteResult whose RowMeta has no
 * fields, because the statement yields no rows.
 */
package kd.bos.flydb.core.interpreter;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.common.config.Options;
import kd.bos.flydb.common.config.RedisConfiguration;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;

public class SetVariableExecutor implements Executor {

    private final SqlSetVariable sqlSetVariable;

    public SetVariableExecutor(SqlSetVariable sqlSetVariable) {
        this.sqlSetVariable = sqlSetVariable;
    }

    @Override
    public Result executeQuery() {
        Context context = Contexts.get();
        // The configuration is looked up by the session id of the context bound to the current
        // call, so the setting applies to this session only.
        RedisConfiguration configuration = ServerConfig.getSessionConfiguration(context.getSessionId());
        SqlLiteral key = sqlSetVariable.getOperand(SqlSetVariable.KEY_OPERAND).cast(SqlLiteral.class);
        SqlLiteral value = sqlSetVariable.getOperand(SqlSetVariable.VALUE_OPERAND).cast(SqlLiteral.class);

        // Both literals are cast to String, so a literal holding any other value type ends here
        // with a ClassCastException instead of a SetVariable error.
        String stringKey = ((String) key.getValue()).trim();
        String stringValue = ((String) value.getValue()).trim();

        Option option = Options.getOption(stringKey);
        if (option == null) {
            throw Exceptions.of(ErrorCode.SetVariableErrorKeyNotExists, stringKey);
        }
        try {
            configuration.set(option, stringValue);
        } catch (Exception exception) {
            throw Exceptions.of(ErrorCode.SetVariableErrorValueError, stringValue);
        }

        return new ExecuteResult(new RowMeta(new Field[0]));
    }

}
