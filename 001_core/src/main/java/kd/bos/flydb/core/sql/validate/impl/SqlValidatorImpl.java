/*
 * Checks a parsed SQL statement in two passes and returns the tree it checked, which may be
 * rewritten. The first pass (validate, registerQuery, registerShow, registerFrom) builds a scope
 * for each SELECT, JOIN and SHOW node, a scope for each clause, and a namespace for each table,
 * join or subquery. The second pass starts at node.validate, which calls back into the
 * validateSqlXxx methods here; those methods read the registered maps, rewrite clauses in place
 * and cache each inferred type in nodeTypes. The maps are keyed by node identity, so any node
 * swapped in after registration must be re-registered to be found. AuthorityValidator checks run
 * only when one was supplied.
 */
package kd.bos.flydb.core.sql.validate.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.ExecutorManager;
import kd.bos.flydb.core.ExecutorSupplier;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.SchemaFactory;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.metadata.MetadataTable;
import kd.bos.flydb.core.schema.metadata.MetadataTableFactory;
import kd.bos.flydb.core.schema.virtual.InnerVirtualTableInfo;
import kd.bos.flydb.core.sql.operator.OperandTypeInference;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlConditionType;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.util.ASTTraver;
import kd.bos.flydb.core.sql.util.Assertions;
import kd.bos.flydb.core.sql.util.IdPair;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.flydb.core.sql.validate.AuthorityValidator;
import kd.bos.flydb.core.sql.validate.SchemaReader;
import kd.bos.flydb.core.sql.validate.SecurityRuleFinder;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidateConfig;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorNamespace;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;
import kd.bos.flydb.core.util.SchemaUtils;
import kd.bos.flydb.manager.metadata.PrivilegeType;

public class SqlValidatorImpl implements SqlValidator {

    /**
     * Keys that SET may change: the keys of the server's update-on-session options, filled once
     * when the class loads. validateSqlSetVariable rejects any other key.
     */
    private static final Set<String> allowSetVariables = new HashSet<>();

    static {
        // Only each option's key is kept, so a SET key must match it exactly after trimming.
        for (Option updateOnSessionOption : ServerConfig.getUpdateOnSessionOptions()) {
            allowSetVariables.add(updateOnSessionOption.key());
        }
    }

    private final SqlValidateConfig config;
    private final SecurityRuleFinder securityRuleFinder;
    private final AuthorityValidator authorityValidator;
    /**
     * Built from the SchemaFactory in the constructor; SHOW COLUMNS uses it to resolve table
     * names, and it is handed out through getSchemaReader.
     */
    private final SchemaReader schemaReader;

    private final DataTypeFactory dataTypeFactory = DataTypeFactory.instance;
    /**
     * One coercion helper per validator instance, returned by getTypeCoercion for the code that
     * needs type coercion.
     */
    private final TypeCoercion typeCoercion = new TypeCoercion();

    /**
     * Scope for one clause of one node, filled during registration and read by validateWhere,
     * validateGroupBy, validateHaving and the SHOW WHERE check through getClauseScope.
     */
    private final HashMap<IdPair<SqlNode, SqlClause>, SqlValidatorScope> clauseScopes = new HashMap<>();
    /**
     * Identity-keyed, so two structurally equal subtrees still get separate scopes; holds the
     * final select scope, each JOIN scope and each SHOW scope.
     */
    private final IdentityHashMap<SqlNode, SqlValidatorScope> scopes = new IdentityHashMap<>();
    /**
     * Identity-keyed namespaces; validateFrom0 moves a table's entry from the parsed identifier to
     * the fully qualified identifier that replaces it.
     */
    private final IdentityHashMap<SqlNode, SqlValidatorNamespace> namespaces = new IdentityHashMap<>();
    /**
     * Cache of inferred types keyed by node identity; UNKNOWN is never stored, so a lookup for
     * such a node returns null and inferDataType computes the type again.
     */
    private final IdentityHashMap<SqlNode, DataType> nodeTypes = new IdentityHashMap<>();
    /**
     * Counts JOIN nodes registered by this instance, subqueries included, and is never reset, so
     * the join limit covers every join seen by one validator.
     */
    private int joinCount = 0;

    /**
     * The authority validator may be null; every use of it here is guarded, and a null one skips
     * the privilege checks on SHOW, USE and FROM tables.
     */
    public SqlValidatorImpl(SqlValidateConfig config, SecurityRuleFinder securityRuleFinder,
                            AuthorityValidator authorityValidator, SchemaFactory schemaFactory) {
        this.config = config;
        this.securityRuleFinder = securityRuleFinder;
        this.authorityValidator = authorityValidator;
        this.schemaReader = new SchemaReaderImpl(schemaFactory);
    }

    /**
     * Rewrites the tree, registers it by kind, then validates it. Top-level queries are optimized
     * before registration, so the returned node is the optimized one. SHOW nodes are registered as
     * they are, and kinds in TOP_LEVEL_NONE_REGISTER go straight to validation with only the empty
     * scope. Any other root kind throws.
     */
    @Override
    public SqlNode validate(SqlNode sqlNode) {
        SqlNode node = SqlNodeRewrite.instance.apply(sqlNode);
        SqlValidatorScope scope = new EmptyScope(this, node);
        if (node.isBelong(SqlKind.TOP_LEVEL)) {
            SqlNode newNode = SqlNodeOptimizer.instance.optimize(node);
            // The optimized node is the one registered, because the maps are identity-keyed and
            // the old root would not be found during validation.
            this.registerQuery(newNode, scope, null, null);
            node = newNode;
        } else if (node.isBelong(SqlKind.SHOW)) {
            this.registerShow(node, scope, null);
        } else if (!node.getKind().isBelong(SqlKind.TOP_LEVEL_NONE_REGISTER)) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_NotRootNode);
        }
        // The node dispatches back into the matching validateSqlXxx method, which reads the maps
        // filled just above; registration has to come first.
        node.validate(this, scope);
        return node;
    }

    /**
     * Builds the scope chain for one SELECT. FROM tables become children of the select scope,
     * which WHERE also uses. GROUP BY and HAVING each get their own scope, and the select list
     * then moves to an AggregateSelectScope wrapped around the previous scope. The ORDER BY scope
     * wraps whichever scope is current at that point. Only SELECT is accepted here; other query
     * kinds throw UnsupportedCommand.
     */
    private void registerQuery(SqlNode topNode, SqlValidatorScope scope,
                               SqlValidatorScope usingScope, String alias) {
        Objects.requireNonNull(topNode, "topNode must be not null");
        Objects.requireNonNull(scope, "scope must be not null");
        switch (topNode.getKind()) {
            case SELECT: {
                SqlSelect select = (SqlSelect) topNode;
                if (usingScope == null) {
                    usingScope = new SqlSelectScope(scope, this, topNode);
                }
                // The namespace is registered even without FROM, because
                // validateOneScalarExpression later sets that query's row type on it.
                this.registerNamespace(select, new SelectNamespace(this, select));
                // A FROM-less query gets no clause scopes and no scopes entry; validateSqlSelect
                // detects this and takes the scalar path.
                if (select.getOperand(SqlSelect.FROM_OPERAND) != null) {
                    this.registerFrom(select.getOperand(SqlSelect.FROM_OPERAND), alias, scope, usingScope);
                    this.registerClauseScope(topNode, SqlClause.WHERE, usingScope);
                    if (select.getOperand(SqlSelect.GROUP_BY_OPERAND) != null) {
                        SqlGroupByScope groupByScope = new SqlGroupByScope(usingScope, this, select);
                        this.registerClauseScope(select, SqlClause.GROUP_BY, groupByScope);
                        usingScope = new AggregateSelectScope(usingScope, this, select);
                    }
                    if (select.getOperand(SqlSelect.HAVING_OPERAND) != null) {
                        SqlHavingScope havingScope = new SqlHavingScope(usingScope, this, select);
                        this.registerClauseScope(select, SqlClause.HAVING, havingScope);
                        // Keeps a single aggregate wrapper when GROUP BY has already wrapped the
                        // scope.
                        if (!(usingScope instanceof AggregateSelectScope)) {
                            usingScope = new AggregateSelectScope(usingScope, this, select);
                        }
                    }
                    if (select.getOperand(SqlSelect.ORDER_BY_OPERAND) != null) {
                        SqlOrderByScope orderByScope = new SqlOrderByScope(usingScope, this, select);
                        this.registerClauseScope(select, SqlClause.ORDER_BY, orderByScope);
                    }
                    // The select-list clause scope is recorded before the isAgg check below. For a
                    // query that is aggregate only because of a call like count(*) in the list,
                    // this clause scope is the plain select scope, while scopes holds the
                    // aggregate wrapper.
                    this.registerClauseScope(select, SqlClause.SELECT_LIST, usingScope);
                    if (this.isAgg(select) && !(usingScope instanceof AggregateSelectScope)) {
                        usingScope = new AggregateSelectScope(usingScope, this, select);
                    }
                    // This final scope is the one validateSelectList and validateOrderBy read, and
                    // validateSqlSelect unwraps it to a ListScope.
                    this.scopes.put(select, usingScope);
                }
                return;
            }
            default:
                throw Exceptions.of(ErrorCode.UnsupportedCommand, topNode.getKind().name());
        }
    }

    /**
     * Gives a SHOW statement a single metadata table chosen by the SHOW kind. The table is wrapped
     * in a TableNamespace and added to a ShowScope under its name, so a WHERE on SHOW resolves
     * columns against that table. The same scope serves as the node's scope and its WHERE clause
     * scope.
     */
    private void registerShow(SqlNode showNode, SqlValidatorScope scope, SqlValidatorScope usingScope) {
        SqlShow sqlShow = (SqlShow) showNode;
        if (usingScope == null) {
            usingScope = new ShowScope(scope, this, sqlShow);
        }
        MetadataTable table = MetadataTableFactory.create(showNode.getKind(), this.config);
        TableNamespace ns = new TableNamespace(this, sqlShow);
        ns.setTable(table);
        ns.setTableName(table.getName());
        ns.setDataType(table.getDataType());
        usingScope.addChild(String.join(".", table.getName()), ns);
        registerNamespace(sqlShow, ns);
        registerClauseScope(sqlShow, SqlClause.WHERE, usingScope);
        this.scopes.put(showNode, usingScope);
    }

    /**
     * A query counts as aggregate when it has GROUP BY or HAVING. Otherwise the select items are
     * scanned for an aggregate call: SELECT count(*) FROM t is aggregate and SELECT a FROM t is
     * not, based on the AggFinder result. WHERE and ORDER BY are not scanned.
     */
    @Override
    public boolean isAgg(SqlSelect select) {
        if (select.getOperand(SqlSelect.GROUP_BY_OPERAND) != null) {
            return true;
        }
        if (select.getOperand(SqlSelect.HAVING_OPERAND) != null) {
            return true;
        }
        AggFinder.HasContainerAggCall hasAggCall = new AggFinder.HasContainerAggCall();
        AggFinder aggFinder = new AggFinder(hasAggCall);
        SqlNodeList selectItemList = select.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
        for (SqlNode item : selectItemList) {
            item.accept(aggFinder);
        }
        return hasAggCall.isAgg();
    }

    /**
     * Walks the FROM tree by kind. AS passes its alias down to the aliased node. A table
     * identifier without an alias is named by its last part, so db.orders becomes orders. A JOIN
     * registers both sides as children of its own JoinScope. A subquery must carry an alias and is
     * registered as a query of its own.
     */
    private void registerFrom(SqlNode node, String alias, SqlValidatorScope parentScope,
                              SqlValidatorScope usingScope) {
        if (node.getKind() == SqlKind.AS) {
            String aliasName = this.alias(node);
            this.registerFrom(this.skipAlias(node), aliasName, parentScope, usingScope);
        } else if (node.getKind() == SqlKind.IDENTIFIER) {
            SqlIdentifier identifier = (SqlIdentifier) node;
            if (alias == null) {
                alias = identifier.getLast();
            }
            TableNamespace ns = new TableNamespace(this, identifier);
            usingScope.addChild(alias, ns);
            this.registerNamespace(identifier, ns);
        } else if (node.getKind() == SqlKind.JOIN) {
            // The counter is bumped only when join validation is enabled; with a limit of 2, the
            // third JOIN node registered by this instance throws SqlValidateError2.
            if (config.isValidateSqlWithJoin() && ++this.joinCount > config.getValidateSqlWithJoinCount()) {
                throw Exceptions.of(ErrorCode.SqlValidateError2, this.config.getValidateSqlWithJoinCount());
            }
            SqlJoin sqlJoin = (SqlJoin) node;
            JoinScope joinScope;
            if (usingScope == null) {
                joinScope = new JoinScope(parentScope, this, node, parentScope);
            } else {
                joinScope = new JoinScope(parentScope, this, node, usingScope);
            }
            this.scopes.put(node, joinScope);
            // Both sides are registered with a null alias; an alias on either side comes from an
            // AS node on that side.
            this.registerFrom(sqlJoin.getOperand(SqlJoin.LEFT_OPERAND), null, parentScope, joinScope);
            this.registerFrom(sqlJoin.getOperand(SqlJoin.RIGHT_OPERAND), null, parentScope, joinScope);
            JoinNamespace joinNamespace = new JoinNamespace(this, sqlJoin);
            registerNamespace(sqlJoin, joinNamespace);
        } else if (node.getKind().isBelong(SqlKind.TOP_LEVEL)) {
            if (alias == null) {
                // A FROM subquery has no name of its own, so one without AS is rejected at its
                // position.
                throw Exceptions.of(ErrorCode.SyntaxError_SubQueryRequireAlias, node.getPosition());
            }
            // The subquery's select scope takes parentScope as its parent, and its namespace is
            // then added to the outer scope under the alias.
            this.registerQuery(node, parentScope, null, null);
            SelectNamespace ns = (SelectNamespace) this.namespaces.get(node);
            usingScope.addChild(alias, ns);
        } else {
            throw Exceptions.of(ErrorCode.UnsupportedKeyword, node.getPosition(), node.getKind().name());
        }
    }

    private void registerClauseScope(SqlNode node, SqlClause clause, SqlValidatorScope scope) {
        this.clauseScopes.put(IdPair.of(node, clause), scope);
    }

    private void registerNamespace(SqlNode node, SqlValidatorNamespace namespace) {
        this.namespaces.put(node, namespace);
    }


    /**
     * Reads the alias name from the second operand of an AS call. The asserts run only with -ea;
     * without it, a different shape fails on the cast instead.
     */
    private String alias(SqlNode sqlNode) {
        assert sqlNode instanceof SqlBasicCall;
        assert ((SqlBasicCall) sqlNode).getOperand(1) instanceof SqlIdentifier;
        return ((SqlIdentifier) ((SqlBasicCall) sqlNode).getOperand(1)).getSimple();
    }

    private SqlNode skipAlias(SqlNode sqlNode) {
        if (sqlNode.getKind() == SqlKind.AS) {
            SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
            return basicCall.getOperand(0);
        }
        return sqlNode;
    }

    /**
     * For AS, returns the type of the aliased expression, which setValidateNodeType stores under
     * both nodes.
     */
    @Override
    public DataType getValidateNodeType(SqlNode node) {
        if (node.getKind() == SqlKind.AS) {
            SqlBasicCall basicCall = (SqlBasicCall) node;
            return this.nodeTypes.get(basicCall.getOperand(0));
        }
        return this.nodeTypes.get(node);
    }

    /**
     * UNKNOWN types are dropped so they are not cached. An AS call's type is also stored under its
     * first operand, so lookups work with or without the alias wrapper.
     */
    @Override
    public void setValidateNodeType(SqlNode sqlNode, DataType dataType) {
        if (dataType.getTypeName() == SqlTypeName.UNKNOWN) {
            return;
        }
        if (sqlNode.getKind() == SqlKind.AS) {
            this.nodeTypes.put(sqlNode.cast(SqlCall.class).getOperand(0), dataType);
        }
        this.nodeTypes.put(sqlNode, dataType);
    }

    /**
     * Validates the namespace first so its data type is final before it is copied into the
     * node-type cache.
     */
    private void validateNamespace(SqlValidatorNamespace namespace) {
        namespace.validate();
        this.setValidateNodeType(namespace.getSqlNode(), namespace.getDataType());
    }

    @Override
    public void validateQuery(SqlNode sqlNode, SqlValidatorScope scope) {
        SqlValidatorNamespace ns = getNamespace(sqlNode);
        this.validateNamespace(ns);
    }

    @Override
    public void validateSqlSelect(SqlSelect select) {
        if (select.getOperand(SqlSelect.FROM_OPERAND) == null) {
            // 没有from部分的代码直接检查
            this.validateOneScalarExpression(select);
            return;
        }
        // The registered scope may be an AggregateSelectScope; the ListScope form gives access to
        // the FROM children names.
        ListScope selectScope = this.scopes.get(select).wrapper(ListScope.class);
        assert selectScope != null;
        List<String> nameList = selectScope.getChildrenNameList();
        // Two FROM children with the same name make the handler throw TableNameDuplicate with the
        // repeated name, before any clause is validated.
        Assertions.requireNonDuplicate(nameList, (list, index, duplicateIndex) -> {
            throw Exceptions.of(ErrorCode.TableNameDuplicate, list.get(index));
        });
        // The order of the calls below matters. FROM is validated first so its namespaces get
        // their types, then WHERE and the others resolve against them. The select list's type
        // is set on the namespace before ORDER BY, because ORDER BY can refer to select-list
        // aliases.
        // 检查from语句
        this.validateFrom(select);
        // 检查模型单/清单where或limit语句
        this.validateSelectWithWhereOrLimit(select);
        // 检查where语句
        this.validateWhere(select);
        // 检查Group语句
        this.validateGroupBy(select);
        // 检查Having语句
        this.validateHaving(select);
        // 检查offset/limit
        this.validateOffsetLimit(select.getOperand(SqlSelect.OFFSET_OPERAND), select.getOperand(SqlSelect.LIMIT_OPERAND));
        // 检查SELECT列表
        DataType dataType = this.validateSelectList(select);
        SqlValidatorNamespace namespace = this.getNamespace(select);
        namespace.setDataType(dataType);
        // 检查OrderBy语句
        this.validateOrderBy(select);
    }

    // 检查SQL语句中单据模型是否存在where条件或limit,如果不存在,则抛出异常
    private void validateSelectWithWhereOrLimit(SqlSelect select) {
        SqlNode fromNode = select.getOperand(SqlSelect.FROM_OPERAND);
        if (!config.isValidateSqlWithWhereOrLimit() || fromNode == null) {
            return;
        }
        // Only a bare table identifier in FROM is checked; joins and subqueries are skipped. This
        // runs after validateFrom, which has replaced the FROM identifier and re-keyed its
        // namespace, so the lookup uses the new node.
        if (fromNode.getKind() == SqlKind.IDENTIFIER) {
            TableNamespace namespace = (TableNamespace) this.namespaces.get(fromNode);
            FormAttribute formAttribute = namespace.getTable().getFormAttribute();
            // For a bill form, SELECT * FROM bill with neither WHERE nor LIMIT throws, while
            // adding LIMIT 10 or any WHERE passes.
            if (formAttribute != null && formAttribute.isBillForm()) {
                SqlNode whereNode = select.getOperand(SqlSelect.WHERE_OPERAND);
                SqlNode limitNode = select.getOperand(SqlSelect.LIMIT_OPERAND);
                if (whereNode == null && limitNode == null) {
                    throw Exceptions.of(ErrorCode.SqlValidateError, select.getPosition(), select.toSql());
                }
            }
        }
    }

    /**
     * Runs the privilege checks for SHOW TABLES and SHOW COLUMNS, then validates an optional WHERE
     * like a select WHERE. The WHERE may not contain aggregates, NULL literals and parameters in
     * it take type BOOLEAN, and the whole condition must be BOOLEAN.
     */
    @Override
    public void validateSqlShow(SqlShow show) {
        ListScope showScope = this.scopes.get(show).wrapper(ListScope.class);
        TableNamespace ns = (TableNamespace) this.namespaces.get(show);
        if (authorityValidator != null) {
            // 对SHOW TABLES 语句进行权限校验
            if (show.getKind() == SqlKind.SHOW_TABLES) {
                if (show.getOperand(SqlShow.FROM_OPERAND) == null) {
                    SchemaUtils.getCurrentSchemaOnContext();
                    authorityValidator.validateSchema(PrivilegeType.of(PrivilegeType.DICT_SELECT));
                } else {
                    // The schema name is lowercased for the privilege check, but the metadata
                    // table receives it as written.
                    String schemaCondition = ((SqlIdentifier) show.getOperand(SqlShow.FROM_OPERAND)).getSimple();
                    authorityValidator.validateSchema(schemaCondition.toLowerCase(Locale.ENGLISH), PrivilegeType.of(PrivilegeType.DICT_SELECT));
                    //覆盖元数据对象的SchemaCondition
                    ((MetadataTable) ns.getTable()).setSchemaCondition(schemaCondition);
                }
            }
            if (show.getKind() == SqlKind.SHOW_COLUMNS) {
                // Resolves the named table through the schema reader. The schema privilege uses
                // the first part of the fully qualified name, and the table privilege uses the
                // second part up to its first dot; for parts s and t.x the table checked is t.
                List<String> tableNames = ((SqlIdentifier) show.getOperand(SqlShow.FROM_OPERAND)).getNames();
                Table table = this.getSchemaReader().resolvedTable(tableNames);
                authorityValidator.validateSchema(table.fullyQualityName().get(0), PrivilegeType.of(PrivilegeType.DICT_SELECT));
                authorityValidator.validateTable(Contexts.get().getCurrentDatabase(), table.fullyQualityName().get(0).toLowerCase(Locale.ENGLISH),
                        Collections.singletonList(table.fullyQualityName().get(1).split("\\.")[0].toLowerCase(Locale.ENGLISH)));
                //覆盖元数据对象的table实际元数据
                ((MetadataTable) ns.getTable()).setTable(table);
            }
        }
        Optional.ofNullable(show.getOperand(SqlShow.WHERE_OPERAND))
                .ifPresent(where -> {
                    ExpressionValidator expressionValidator = new ExpressionValidator(showScope,
                            SqlKind.AGGREGATE_FUNCTIONS, SqlClause.WHERE);
                    // The validator may return a new tree; the node actually validated is written
                    // back as the WHERE operand so later steps see the rewrite.
                    SqlNode newNode = expressionValidator.validate(where);
                    newNode.validate(this, showScope);
                    if (newNode != where) {
                        show.setOperand(SqlShow.WHERE_OPERAND, newNode);
                    }
                    // 对条件为null值的类型的类型做推断
                    this.inferUnknownType(this.dataTypeFactory.buildBoolean(), showScope, newNode);
                    DataType type = this.inferDataTypeImpl(newNode, showScope);
                    if (type.getTypeName() != SqlTypeName.BOOLEAN) {
                        throw Exceptions.of(ErrorCode.WhereClauseRequireBoolExpression);
                    }
                });
    }


    @Override
    public void validateSqlUse(SqlUse use) {
        if (authorityValidator != null) {
            List<String> names = use.getNames();
            if (names.size() > 1) {
                authorityValidator.validateSchema(names.get(0).toLowerCase(Locale.ENGLISH),
                        names.get(1).toLowerCase(Locale.ENGLISH),
                        PrivilegeType.of(PrivilegeType.DICT_SELECT));
            } else if (names.size() == 1) {
                authorityValidator.validateSchema(names.get(0).toLowerCase(Locale.ENGLISH),
                        PrivilegeType.of(PrivilegeType.DICT_SELECT));
            }
        }
        try {
            // After a successful registration, later USE statements skip the reflective load.
            if (ExecutorManager.getSupplier(use.getKind()) == null) {
                ExecutorSupplier executorSupplier = (ExecutorSupplier) Class.forName(config.getUseSchemaExecutorSupplierClassName()).newInstance();
                ExecutorManager.register(use.getKind(), executorSupplier);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            // Loading or creating the supplier class fails with ServerError_ExecutorRegisterFail
            // and the cause's message.
            throw Exceptions.of(ErrorCode.ServerError_ExecutorRegisterFail, e.getMessage());
        }
    }

    @Override
    public void validateSqlShowVariables(SqlShowVariables sqlShowVariables) {

    }

    /**
     * The key literal's value is cast to String and trimmed before both checks, so " k " is tested
     * as k, while the error messages show the untrimmed value.
     */
    @Override
    public void validateSqlSetVariable(SqlSetVariable sqlSetVariable) {
        SqlLiteral key = sqlSetVariable.getOperand(SqlSetVariable.KEY_OPERAND).cast(SqlLiteral.class);
        final String stringKey = ((String) key.getValue()).trim();
        // A key that is blank after trimming is reported as not existing rather than as not
        // allowed.
        if (stringKey.isEmpty()) {
            throw Exceptions.of(ErrorCode.SetVariableErrorKeyNotExists, key.getValue());
        }
        if (!allowSetVariables.contains(stringKey)) {
            throw Exceptions.of(ErrorCode.SetVariableErrorKeyNotAllowSet, key.getValue());
        }
    }

    /**
     * Validates a select without FROM, such as SELECT 1 + 1, against an EmptyScope with nothing to
     * resolve and with aggregates forbidden. Each item gets UNKNOWN as its expected type, so
     * SELECT ? or SELECT NULL throws DynamicParamUnknownType. Names come from
     * SqlValidateUtil.getAlias using the item's position, and the validated items replace the
     * list.
     */
    private void validateOneScalarExpression(SqlSelect select) {
        SqlNodeList selectList = select.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
        List<String> nameList = new ArrayList<>(selectList.size());
        List<DataType> typeList = new ArrayList<>(selectList.size());
        SqlValidatorScope scope = new EmptyScope(this, select);
        SqlNodeList newSelectList = new SqlNodeList(selectList.getPosition());
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.AGGREGATE_FUNCTIONS,
                SqlClause.SELECT_LIST, false, false);
        for (int i = 0, s = selectList.size(); i < s; i++) {
            SqlNode item = selectList.get(i);
            SqlNode validatedItem = expressionValidator.validate(item);
            this.inferUnknownType(dataTypeFactory.buildUnknownType(), scope, validatedItem);
            typeList.add(this.inferDataType(validatedItem, scope));
            nameList.add(SqlValidateUtil.getAlias(validatedItem, i));
            newSelectList.add(validatedItem);
        }
        select.setOperand(SqlSelect.SELECT_LIST_OPERAND, newSelectList);
        // The tuple name uses the select's hashCode, matching validateSelectList.
        DataType dataType = new TupleDataType("SELECT:" + select.hashCode(), nameList, typeList);
        SqlValidatorNamespace namespace = this.getNamespace(select);
        namespace.setDataType(dataType);
    }

    private void validateFrom(SqlSelect select) {
        if (select.getOperand(SqlSelect.FROM_OPERAND) == null) {
            return;
        }
        SqlNode newFrom = this.validateFrom0(select.getOperand(SqlSelect.FROM_OPERAND));
        select.setOperand(SqlSelect.FROM_OPERAND, newFrom);
    }

    /**
     * Validates the FROM tree bottom-up and returns the node that should stand in its place. A
     * table identifier is swapped for its fully qualified form and its namespace is moved to the
     * new node. A JOIN validates both sides before its own namespace and ON condition. A subquery
     * is validated as a full select.
     */
    private SqlNode validateFrom0(SqlNode sqlNode) {
        if (sqlNode == null) {
            return null;
        }
        if (sqlNode.getKind() == SqlKind.AS) {
            SqlCall call = (SqlCall) sqlNode;
            SqlNode newOperand = this.validateFrom0(call.getOperand(0));
            // The AS call is kept and only its operand is replaced, so the alias survives.
            if (!newOperand.equals(call.getOperand(0))) {
                call.setOperand(0, newOperand);
            }
            return call;
        } else if (sqlNode.getKind() == SqlKind.IDENTIFIER) {
            TableNamespace ns = (TableNamespace) this.namespaces.get(sqlNode);
            ns.validate();
            // The new identifier is built from the namespace's fully qualified name, and its
            // namespace is re-keyed because lookups are by identity.
            SqlIdentifier newIdentifier = new SqlIdentifier(sqlNode.getPosition(), ns.fullyQualityName());
            namespaces.remove(sqlNode);
            this.registerNamespace(newIdentifier, ns);
            // The virtual table skips privilege checks. For other tables the schema check uses the
            // first name part, and the table check uses the second part up to its first dot,
            // lowercased.
            if (!newIdentifier.getLast().equals(InnerVirtualTableInfo.VIRTUAL_TABLE_NAME) && authorityValidator != null) {
                authorityValidator.validateSchema(newIdentifier.getNames().get(0).toLowerCase(Locale.ENGLISH),
                        PrivilegeType.of(PrivilegeType.DATA_SELECT));
                authorityValidator.validateTable(Contexts.get().getCurrentDatabase(),
                        newIdentifier.getNames().get(0).toLowerCase(Locale.ENGLISH), Collections.singletonList(newIdentifier.getNames().get(1).split("\\.")[0].toLowerCase(Locale.ENGLISH)));
            }
            return newIdentifier;
        } else if (sqlNode.getKind() == SqlKind.JOIN) {
            SqlJoin sqlJoin = (SqlJoin) sqlNode;
            // Both sides are validated and written back before the join namespace is validated, so
            // it sees the qualified table nodes.
            SqlNode leftOperand = this.validateFrom0(sqlJoin.getOperand(SqlJoin.LEFT_OPERAND));
            SqlNode rightOperand = this.validateFrom0(sqlJoin.getOperand(SqlJoin.RIGHT_OPERAND));
            sqlJoin.setOperand(SqlJoin.LEFT_OPERAND, leftOperand);
            sqlJoin.setOperand(SqlJoin.RIGHT_OPERAND, rightOperand);
            SqlValidatorScope joinScope = this.scopes.get(sqlJoin);
            SqlValidatorNamespace joinNamespace = this.getNamespace(sqlJoin);
            joinNamespace.validate();
            SqlNode conditionType = sqlJoin.getOperand(SqlJoin.CONDITION_TYPE_OPERAND);
            // A join written with USING is rejected, so only ON conditions or no condition get
            // past this point.
            if (SqlConditionType.USING.symbol(SqlParserPosition.ZERO).equals(conditionType)) {
                throw Exceptions.of(ErrorCode.UnsupportedKeyword, "USING");
            }
            // JOIN条件检查
            SqlNode condition = sqlJoin.getOperand(SqlJoin.CONDITION_OPERAND);
            if (condition != null) {
                // The condition is resolved in the join scope, which holds the tables of both
                // sides.
                JoinExpressionValidator expressionValidator = new JoinExpressionValidator(joinScope);
                SqlNode newCondition = expressionValidator.validate(condition);
                newCondition.validate(this, joinScope);
                // 对条件为null值的类型的类型做推断
                this.inferUnknownType(this.dataTypeFactory.buildBoolean(), joinScope, newCondition);
                DataType type = this.inferDataTypeImpl(newCondition, joinScope);
                if (type.getTypeName() != SqlTypeName.BOOLEAN) {
                    throw Exceptions.of(ErrorCode.JoinCriteriaRequireBoolExpression, condition.getPosition());
                }
            }
            return sqlNode;
        } else if (sqlNode.isBelong(SqlKind.TOP_LEVEL)) {
            this.validateSqlSelect((SqlSelect) sqlNode);
            return sqlNode;
        }
        throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(), sqlNode.getKind().name());
    }

    /**
     * Pushes an expected type down to dynamic parameters and NULL literals, which have no type of
     * their own. If such a node meets UNKNOWN it throws, because no type can be given. Lists pass
     * the same expectation to each element. Calls let their operator's OperandTypeInference fill
     * in one type per operand; without one, only a CASE first operand is descended, with UNKNOWN.
     */
    private void inferUnknownType(DataType inferredType, SqlValidatorScope scope, SqlNode node) {
        if (node instanceof SqlDynamicParam || this.isNullLiteral(node)) {
            if (inferredType.getTypeName() == SqlTypeName.UNKNOWN) {
                throw Exceptions.of(ErrorCode.DynamicParamUnknownType, node.getPosition());
            }
            this.setValidateNodeType(node, inferredType);
        } else if (node instanceof SqlNodeList) {
            SqlNodeList list = node.cast(SqlNodeList.class);
            for (SqlNode sqlNode : list) {
                this.inferUnknownType(inferredType, scope, sqlNode);
            }
        } else if (node instanceof SqlBasicCall) {
            SqlBasicCall basicCall = node.cast(SqlBasicCall.class);
            List<SqlNode> operands = basicCall.getOperandList();
            DataType[] operandTypes = new DataType[operands.size()];
            OperandTypeInference operandTypeInference = basicCall.getOperator().getOperandTypeInference();
            if (operandTypeInference != null) {
                // The inference writes into operandTypes, so the array has exactly one slot for
                // each operand before the recursive calls.
                operandTypeInference.inferOperandType(this, scope, basicCall, inferredType, operandTypes);
                for (int i = 0, s = operands.size(); i < s; i++) {
                    this.inferUnknownType(operandTypes[i], scope, operands.get(i));
                }
            } else {
                SqlNode leftOperand = basicCall.getOperand(0);
                if (leftOperand.getKind() == SqlKind.CASE) {
                    this.inferUnknownType(DataTypeFactory.instance.buildUnknownType(), scope, leftOperand);
                }
            }
        } else if (node instanceof SqlCase) {
            SqlCase sqlCase = node.cast(SqlCase.class);
            DataTypeFactory typeFactory = scope.getSqlValidator().getTypeFactory();
            // A searched CASE (no value operand) expects BOOLEAN WHEN conditions. A simple CASE
            // expects UNKNOWN, so CASE x WHEN ? THEN 1 END throws for the parameter.
            DataType whenType = sqlCase.getOperand(SqlCase.VALUE_OPERAND) == null ? typeFactory.buildBoolean() : typeFactory.buildUnknownType();
            for (SqlNode sqlNode : sqlCase.getOperand(SqlCase.WHEN_OPERAND).cast(SqlNodeList.class)) {
                this.inferUnknownType(whenType, scope, sqlNode);
            }
            // The CASE result type is computed after the WHEN nodes are typed, and then drives the
            // typing of the THEN and ELSE values.
            DataType returnType = this.inferDataType(node, scope);
            for (SqlNode sqlNode : sqlCase.getOperand(SqlCase.THEN_OPERAND).cast(SqlNodeList.class)) {
                this.inferUnknownType(returnType, scope, sqlNode);
            }
            SqlNode elseClause = sqlCase.getOperand(SqlCase.ELSE_OPERAND);
            // A NULL ELSE takes the CASE type directly. A missing ELSE is null, fails the literal
            // test and is then a no-op in the recursive call, since null matches no branch.
            if (this.isNullLiteral(elseClause)) {
                this.setValidateNodeType(elseClause, returnType);
            } else {
                this.inferUnknownType(returnType, scope, elseClause);
            }
        }
    }

    /**
     * A literal is null if its type is NULL or its value is null; non-literals never are.
     */
    private boolean isNullLiteral(SqlNode sqlNode) {
        if (sqlNode instanceof SqlLiteral) {
            SqlLiteral literal = sqlNode.cast(SqlLiteral.class);
            if (literal.getDataType().getTypeName() == SqlTypeName.NULL) {
                return true;
            }
            return literal.getValue() == null;
        }
        return false;
    }

    /**
     * Resolves WHERE in its clause scope with aggregates forbidden. NULL literals and parameters
     * take type BOOLEAN, so WHERE ? is accepted, and the condition must end up BOOLEAN; otherwise
     * the error points at the original WHERE.
     */
    private void validateWhere(SqlSelect select) {
        if (select.getOperand(SqlSelect.WHERE_OPERAND) == null) {
            return;
        }
        SqlValidatorScope scope = this.getClauseScope(select, SqlClause.WHERE);
        SqlNode where = select.getOperand(SqlSelect.WHERE_OPERAND);
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.AGGREGATE_FUNCTIONS, SqlClause.WHERE);
        SqlNode newNode = expressionValidator.validate(where);
        newNode.validate(this, scope);
        if (newNode != where) {
            select.setOperand(SqlSelect.WHERE_OPERAND, newNode);
        }
        // 对条件为null值的类型的类型做推断
        this.inferUnknownType(this.dataTypeFactory.buildBoolean(), scope, newNode);
        DataType type = this.inferDataTypeImpl(newNode, scope);
        if (type.getTypeName() != SqlTypeName.BOOLEAN) {
            throw Exceptions.of(ErrorCode.WhereClauseRequireBoolExpression, where.getPosition());
        }
    }

    /**
     * GROUP BY items may not contain aggregates, subqueries or dynamic parameters. Items are then
     * typed with UNKNOWN expected, so GROUP BY NULL throws DynamicParamUnknownType. Each item's
     * inferred type is cached for later lookups.
     */
    private void validateGroupBy(SqlSelect select) {
        if (select.getOperand(SqlSelect.GROUP_BY_OPERAND) == null) {
            return;
        }
        SqlValidatorScope scope = this.getClauseScope(select, SqlClause.GROUP_BY);
        SqlNode groupBy = select.getOperand(SqlSelect.GROUP_BY_OPERAND);
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.concat(SqlKind.AGGREGATE_FUNCTIONS,
                SqlKind.TOP_LEVEL, SqlKind.DYNAMIC_PARAM), SqlClause.WHERE);
        SqlNode newNode = expressionValidator.validate(groupBy);
        if (newNode != groupBy) {
            select.setOperand(SqlSelect.GROUP_BY_OPERAND, newNode);
        }
        // 对类型未知的值做推断
        this.inferUnknownType(this.dataTypeFactory.buildUnknownType(), scope, newNode);
        SqlNodeList list = newNode.cast(SqlNodeList.class);
        for (SqlNode groupItem : list) {
            this.inferDataTypeImpl(groupItem, scope);
        }
    }

    /**
     * HAVING is checked against the GROUP BY list, which is null when HAVING appears without GROUP
     * BY. It takes the same BOOLEAN typing of NULL literals and parameters as WHERE, and the same
     * rule that the result be BOOLEAN.
     */
    private void validateHaving(SqlSelect select) {
        if (select.getOperand(SqlSelect.HAVING_OPERAND) == null) {
            return;
        }
        SqlValidatorScope scope = this.getClauseScope(select, SqlClause.HAVING);
        SqlNode having = select.getOperand(SqlSelect.HAVING_OPERAND);
        AggExpressionValidator aggExpressionValidator = new AggExpressionValidator(scope, (SqlNodeList) select.getOperand(SqlSelect.GROUP_BY_OPERAND), SqlClause.HAVING);
        SqlNode newNode = aggExpressionValidator.validate(having);
        if (newNode != having) {
            select.setOperand(SqlSelect.HAVING_OPERAND, newNode);
        }
        // 对条件为null值的类型的类型做推断
        this.inferUnknownType(this.dataTypeFactory.buildBoolean(), scope, newNode);
        DataType type = this.inferDataTypeImpl(newNode, scope);
        if (type.getTypeName() != SqlTypeName.BOOLEAN) {
            throw Exceptions.of(ErrorCode.HavingClauseRequireBoolExpression, having.getPosition());
        }
    }

    /**
     * A null operand means the clause is absent and is skipped. A parameter is typed INT. Anything
     * else must be a literal of type INT: LIMIT 10 passes, LIMIT a fails as not a literal, and a
     * literal of another type fails as not an int.
     */
    private void validateOffsetLimit(SqlNode offset, SqlNode limit) {
        if (offset instanceof SqlDynamicParam) {
            this.setValidateNodeType(offset, DataTypeFactory.instance.buildInt());
        } else if (offset != null) {
            if (!(offset instanceof SqlLiteral)) {
                throw Exceptions.of(ErrorCode.OffsetRequireNumberLiteral, offset.getPosition());
            } else {
                SqlLiteral literal = (SqlLiteral) offset;
                if (literal.getDataType().getTypeName() != SqlTypeName.INT) {
                    throw Exceptions.of(ErrorCode.OffsetRequireIntLiteral, offset.getPosition());
                }
            }
        }
        if (limit instanceof SqlDynamicParam) {
            this.setValidateNodeType(limit, DataTypeFactory.instance.buildInt());
        } else if (limit != null) {
            if (!(limit instanceof SqlLiteral)) {
                throw Exceptions.of(ErrorCode.LimitRequireNumberLiteral, limit.getPosition());
            } else {
                SqlLiteral literal = (SqlLiteral) limit;
                if (literal.getDataType().getTypeName() != SqlTypeName.INT) {
                    throw Exceptions.of(ErrorCode.LimitRequireIntLiteral, limit.getPosition());
                }
            }
        }
    }

    /**
     * Builds the row type of a select with FROM. In an aggregate scope the items go through
     * AggExpressionValidator, which is given the GROUP BY list. Stars expand to column
     * identifiers, and other expressions come back wrapped in AS with a generated name. Names are
     * de-duplicated with addSelectListName, and types are inferred only after the whole new list
     * is built.
     */
    private DataType validateSelectList(SqlSelect select) {
        SqlNodeList list = (SqlNodeList) select.getOperand(SqlSelect.SELECT_LIST_OPERAND);
        SqlValidatorScope scope = this.scopes.get(select);
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, null,
                SqlClause.SELECT_LIST, true, true);
        if (scope instanceof AggregateSelectScope) {
            expressionValidator = new AggExpressionValidator(scope, (SqlNodeList) select.getOperand(SqlSelect.GROUP_BY_OPERAND), SqlClause.SELECT_LIST);
        }
        SqlNodeList newSelectList = new SqlNodeList(list.getPosition());
        List<String> nameList = new ArrayList<>(list.size());
        List<DataType> typeList = new ArrayList<>(list.size());
        Map<String, AtomicInteger> rename = new HashMap<>();
        for (int i = 0, s = list.size(); i < s; i++) {
            SqlNode sqlNode = list.get(i);
            SqlNode expandedNode = this.expanderSelectItem(sqlNode, expressionValidator, scope, null, i);
            // A star expands to a list of identifiers, each named by its last part.
            if (expandedNode instanceof SqlNodeList) {
                SqlNodeList expandList = (SqlNodeList) expandedNode;
                for (SqlNode node : expandList) {
                    SqlIdentifier identifier = (SqlIdentifier) node;
                    String name = identifier.getLast();
                    this.addSelectListName(nameList, rename, name);
                    newSelectList.add(node);
                }
            } else if (expandedNode instanceof SqlIdentifier) {
                // The name comes from the identifier as written, so t.a yields a.
                String name = sqlNode.cast(SqlIdentifier.class).getLast();
                this.addSelectListName(nameList, rename, name);
                newSelectList.add(expandedNode);
            } else if (expandedNode.getKind() == SqlKind.AS) {
                SqlBasicCall basicCall = (SqlBasicCall) expandedNode;
                String name = ((SqlIdentifier) basicCall.getOperand(1)).getLast();
                this.addSelectListName(nameList, rename, name);
                newSelectList.add(expandedNode);
            } else {
                // Reached when an item is rewritten into something that is not an identifier, an
                // expansion list or an AS call.
                throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(),
                        sqlNode.getKind());
            }
        }
        // Types are inferred in a second loop over the final list, with UNKNOWN expected, so a
        // bare parameter or NULL item throws here.
        for (SqlNode sqlNode : newSelectList) {
            this.inferUnknownType(this.dataTypeFactory.buildUnknownType(), scope, sqlNode);
            typeList.add(this.inferDataTypeImpl(sqlNode, scope));
        }
        select.setOperand(SqlSelect.SELECT_LIST_OPERAND, newSelectList);
        return new TupleDataType("SELECT:" + select.hashCode(), nameList, typeList);
    }

    /**
     * The first use of a name keeps it, and later uses get a suffix counting from 1. Tracing a, a,
     * a: the count goes 0 to 1 with a, then getAndIncrement yields a1 and then a2.
     */
    private void addSelectListName(List<String> nameList, Map<String, AtomicInteger> rename, String name) {
        AtomicInteger nameCount = rename.computeIfAbsent(name, k -> new AtomicInteger(0));
        if (nameCount.get() == 0) {
            nameList.add(name);
            nameCount.incrementAndGet();
        } else {
            nameList.add(name + nameCount.getAndIncrement());
        }
    }

    /**
     * Validates one select item by kind. A star expands through the scope. A plain identifier is
     * validated and stays unwrapped. AS validates its inner item with the alias passed down.
     * Subqueries and other expressions are wrapped in AS with a generated name only when no alias
     * was passed in.
     */
    private SqlNode expanderSelectItem(SqlNode sqlNode, ExpressionValidator expressionValidator,
                                       SqlValidatorScope scope, String alias, int i) {
        if (sqlNode.getKind() == SqlKind.IDENTIFIER) {
            SqlIdentifier identifier = (SqlIdentifier) sqlNode;
            if (identifier.isStar()) {
                return scope.expanderStar(identifier);
            } else {
                return expressionValidator.validate(identifier);
            }
        } else if (sqlNode.getKind() == SqlKind.AS) {
            SqlBasicCall basicCall = (SqlBasicCall) sqlNode;
            // The inner item is validated and its rewrite replaces the aliased expression, as it
            // does for items without an alias.
            basicCall.setOperand(0, this.expanderSelectItem(basicCall.getOperand(0), expressionValidator, scope,
                    ((SqlIdentifier) basicCall.getOperand(1)).getSimple(), i));
            return basicCall;
        } else if (sqlNode.getKind().isBelong(SqlKind.TOP_LEVEL)) {
            // The subquery is validated before its size check, so its stars are already expanded:
            // SELECT (SELECT * FROM t) fails when t has two columns.
            this.validateQuery(sqlNode, null);
            SqlSelect subQuery = sqlNode.cast(SqlSelect.class);
            SqlNodeList subQuerySelectList = subQuery.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
            if (subQuerySelectList.size() > 1) {
                throw Exceptions.of(ErrorCode.SelectListRequireScalarSubQuery, subQuery.getPosition());
            }
            if (alias == null) {
                // The generated alias comes from SqlValidateUtil.getAlias for the subquery at
                // position i.
                return new SqlBasicCall(sqlNode.getPosition(), SqlKind.AS,
                        SqlOperators.of(SqlKind.AS),
                        sqlNode, new SqlIdentifier(sqlNode.getPosition(),
                        Lists.newArrayList(SqlValidateUtil.getAlias(sqlNode, i)))
                );
            } else {
                return sqlNode;
            }
        } else {
            SqlNode newNode = expressionValidator.validate(sqlNode);
            if (alias == null) {
                return new SqlBasicCall(newNode.getPosition(), SqlKind.AS,
                        SqlOperators.of(SqlKind.AS), newNode, new SqlIdentifier(newNode.getPosition(),
                        Lists.newArrayList(SqlValidateUtil.getAlias(sqlNode, i))));
            } else {
                return newNode;
            }
        }
    }

    /**
     * ORDER BY is resolved in the select's final scope. When that scope is not aggregate,
     * subqueries are forbidden. In an aggregate scope, items go through AggExpressionValidator
     * with the GROUP BY list, using the SELECT_LIST clause. The validated items replace the
     * original list.
     */
    private void validateOrderBy(SqlSelect select) {
        if (select.getOperand(SqlSelect.ORDER_BY_OPERAND) == null) {
            return;
        }
        SqlNodeList list = (SqlNodeList) select.getOperand(SqlSelect.ORDER_BY_OPERAND);
        SqlValidatorScope scope = this.scopes.get(select);
        ExpressionValidator expressionValidator = new ExpressionValidator(scope, SqlKind.TOP_LEVEL,
                SqlClause.ORDER_BY, false, false);
        if (scope instanceof AggregateSelectScope) {
            expressionValidator = new AggExpressionValidator(scope, (SqlNodeList) select.getOperand(SqlSelect.GROUP_BY_OPERAND), SqlClause.SELECT_LIST);
        }
        List<SqlNode> newList = new ArrayList<>(list.size());
        for (SqlNode sqlNode : list) {
            newList.add(expressionValidator.validate(sqlNode));
        }
        select.setOperand(SqlSelect.ORDER_BY_OPERAND, new SqlNodeList(list.getPosition(), newList));
    }

    @Override
    public SqlValidatorScope getScope(SqlNode node) {
        return this.scopes.get(node);
    }

    @Override
    public SqlValidatorScope getClauseScope(SqlNode node, SqlClause clause) {
        IdPair<SqlNode, SqlClause> key = IdPair.of(node, clause);
        return this.clauseScopes.get(key);
    }

    @Override
    public SqlValidatorNamespace getNamespace(SqlNode node) {
        // For AS, the namespace registered for the aliased node is returned.
        if (node.getKind() == SqlKind.AS) {
            return this.namespaces.get(((SqlBasicCall) node).getOperand(0));
        }
        return this.namespaces.get(node);
    }

    @Override
    public SchemaReader getSchemaReader() {
        return this.schemaReader;
    }

    @Override
    public DataTypeFactory getTypeFactory() {
        return this.dataTypeFactory;
    }


    /**
     * Looks first in the type cache, then at a namespace registered for the node, so a table, join
     * or subquery reports its row type without a visitor pass. Only then does it compute and cache
     * a type.
     */
    @Override
    public DataType inferDataType(SqlNode sqlNode, SqlValidatorScope scope) {
        Objects.requireNonNull(sqlNode, "sqlNode can not be null.");
        Objects.requireNonNull(scope, "scope can not be null");
        DataType result = this.nodeTypes.get(sqlNode);
        if (result != null) {
            return result;
        }
        SqlValidatorNamespace namespace = this.namespaces.get(sqlNode);
        if (namespace != null) {
            return namespace.getDataType();
        }
        return this.inferDataTypeImpl(sqlNode, scope);
    }

    /**
     * Runs the DataTypeInfer visitor over the node and caches the result through
     * setValidateNodeType, which skips UNKNOWN.
     */
    private DataType inferDataTypeImpl(SqlNode sqlNode, SqlValidatorScope scope) {
        DataTypeInfer infer = new DataTypeInfer(this, scope);
        DataType type = sqlNode.accept(infer);
        this.setValidateNodeType(sqlNode, type);
        return type;
    }

    @Override
    public TypeCoercion getTypeCoercion() {
        return this.typeCoercion;
    }

    /**
     * Tree walker that validates each SELECT it reaches through this validator without descending
     * into it. For an ORDER BY node it visits only the query operand, so the ordering items are
     * not walked.
     */
    public static class SubQueryValidator extends ASTTraver {

        private final SqlValidator sqlValidator;

        public SubQueryValidator(SqlValidator sqlValidator) {
            this.sqlValidator = sqlValidator;
        }

        @Override
        public SqlNode visitSqlOrderBy(SqlOrderBy node) {
            node.getOperand(SqlOrderBy.QUERY_OPERAND).accept(this);
            return node;
        }

        @Override
        public SqlNode visitSqlSelect(SqlSelect node) {
            this.sqlValidator.validateSqlSelect(node);
            return node;
        }
    }

}
