/*
 * Provides the shared base for scalar expression nodes: the result type that each subclass sets in
 * its constructor, the query context, and context propagation down the tree. setContext stores the
 * context and then walks every child returned by getChild, so one call on the root reaches the
 * whole expression tree.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;

public abstract class BaseScalarEvaluation implements ScalarEvaluation {

    private static final long serialVersionUID = -3481598424784047749L;
    public static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final String VERSION = System.getProperty("flydb.version", "FlyDB-V1.0.Beta");

    protected static final TypeCoercion TYPECOERCION = new TypeCoercion();

    protected DataType type;

    /**
     * 当前上下文信息
     */
    protected Context context;

    @Override
    public DataType getType() {
        return this.type;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        List<ScalarEvaluation> children = this.getChild();
        if (children == null || children.isEmpty()) return;
        for (ScalarEvaluation s : children)
            s.setContext(context);
    }

    /**
     * Leaf nodes keep this empty default, which ends the setContext recursion; nodes with operands
     * override it to list them.
     */
    protected List<ScalarEvaluation> getChild() {
        return Collections.emptyList();
    }
}
