/*
 * Numeric literal whose type comes from the Java value type and which prints its value as plain
 * text.
 */
package kd.bos.flydb.core.sql.tree;

import java.math.BigDecimal;

import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.unparse.SqlWriter;

public class SqlNumericLiteral extends SqlLiteral {
    public SqlNumericLiteral(SqlParserPosition position, Integer value) {
        super(position, value, DataTypeFactory.instance.buildInt());
    }

    public SqlNumericLiteral(SqlParserPosition position, Long value) {
        super(position, value, DataTypeFactory.instance.buildLong());
    }

    public SqlNumericLiteral(SqlParserPosition position, BigDecimal value) {
        // Precision and scale come from the value, so 12.345 is typed as a decimal of precision 5
        // and scale 3.
        super(position, value, DataTypeFactory.instance.buildDecimal(value.precision(), value.scale()));
    }

    @Override
    public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
        writer.literal(this.getValue().toString());
    }
}
