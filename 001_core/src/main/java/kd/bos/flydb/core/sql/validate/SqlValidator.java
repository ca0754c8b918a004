/*
 * Declares the validator contract. validate takes the top of a parsed tree and returns a possibly
 * rewritten tree, and there are separate entry points for select, show, use and variable
 * statements. The validator also stores and returns a data type for each node and maps nodes, and
 * clauses of a node, to scopes and namespaces. It exposes the schema reader, type factory and type
 * coercion that validation relies on.
 */
package kd.bos.flydb.core.sql.validate;

import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TypeCoercion;

/**
 * Validator：校验SQL，并获得Validate过的Sql Tree
 */
public interface SqlValidator {
    /** Validates an expression tree.
     *
     * @param topNode top of expression tree to be validated
     * @return validated tree (possibly rewritten)
     */
    SqlNode validate(SqlNode topNode);

    /**
     * Reports whether a select counts as an aggregate query for validation.
     */
    boolean isAgg(SqlSelect select);

    /**
     * Records the type inferred for a node so that later steps can read it back through
     * getValidateNodeType.
     */
    void setValidateNodeType(SqlNode node, DataType dataType);

    DataType getValidateNodeType(SqlNode node);

    /** Validates a query. */
    void validateQuery(SqlNode node, SqlValidatorScope scope);

    void validateSqlSelect(SqlSelect sqlSelect);

    void validateSqlShow(SqlShow sqlShow);

    void validateSqlUse(SqlUse sqlUse);

    void validateSqlShowVariables(SqlShowVariables sqlShowVariables);

    void validateSqlSetVariable(SqlSetVariable sqlSetVariable);

    /** Returns the validator's scope for an expression. */
    SqlValidatorScope getScope(SqlNode sqlNode);

    /**
     * Unlike getScope, this picks the scope for one clause of the given node.
     */
    SqlValidatorScope getClauseScope(SqlNode sqlNode, SqlClause sqlClause);

    SqlValidatorNamespace getNamespace(SqlNode sqlNode);

    SchemaReader getSchemaReader();

    DataTypeFactory getTypeFactory();

    /**
     * Infers a node's type in the given scope, so one node can resolve differently in different
     * scopes.
     */
    DataType inferDataType(SqlNode sqlNode, SqlValidatorScope scope);

    TypeCoercion getTypeCoercion();
}
