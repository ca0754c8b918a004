/*
 * Namespace of a join whose row type combines the types of its two sides. validate checks the left
 * and right namespaces and builds the join type once. getDataType returns null before that, and
 * setDataType leaves the type unchanged.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.validate.SqlValidator;

public class JoinNamespace extends DelegateNamespace {

    private SqlJoin sqlJoin;

    private DataType dataType;

    public JoinNamespace(SqlValidator validator, SqlJoin sqlNode) {
        super(validator, sqlNode);
        this.sqlJoin = sqlNode;
    }


    @Override
    public DataType getDataType() {
        return this.dataType;
    }

    @Override
    public void setDataType(DataType dataType) {

    }

    @Override
    public void validate() {
        // The null check makes later calls to validate do nothing once the type is built.
        if (this.dataType == null) {
            SqlNode left = this.sqlJoin.getOperand(SqlJoin.LEFT_OPERAND);
            SqlNode right = this.sqlJoin.getOperand(SqlJoin.RIGHT_OPERAND);
            // Both sides are validated first, so their namespaces have types to read below.
            this.validator.getNamespace(left).validate();
            this.validator.getNamespace(right).validate();

            //这里需要从 namespace 中获取表达式绑定的类型
            DataType leftType = this.validator.getNamespace(left).getDataType();
            DataType rightType = this.validator.getNamespace(right).getDataType();

            this.dataType = DataTypeFactory.instance.buildJoinType(leftType, rightType);
        }
    }
}
