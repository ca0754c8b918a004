/*
 * Converts an ANTLR parse tree of a SQL statement into a tree of SqlNode objects by overriding
 * visitor callbacks. Each visit method builds the node for its rule and calls accept on its child
 * contexts, so recursion walks the whole statement. Predicate rules (comparison, IN, LIKE, IS
 * NULL) return a partial SqlNodeList holding an operand-less call plus its right side, and
 * visitPredicated joins that with the left value. Positions come from the line and character index
 * of a rule's first token. The only field is a counter that numbers '?' parameters in visit order;
 * it is never reset, so one builder keeps numbering across every statement it visits.
 */
package kd.bos.flydb.core.sql.parser;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.SqlUnaryOperator;
import kd.bos.flydb.core.sql.parser.antlr4.SqlBaseVisitor;
import kd.bos.flydb.core.sql.parser.antlr4.SqlParser;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlConditionType;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlNumericLiteral;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.util.KSqlTimeLiteralHandler;
import kd.bos.flydb.core.sql.util.Pair;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ASTBuilder extends SqlBaseVisitor<SqlNode> {
  /**
   * Starts at zero and is advanced only by visitParameter, so indices follow the order in which
   * parameter contexts are visited; a reused builder continues from where it stopped.
   */
  private final AtomicInteger parameterIndex = new AtomicInteger(0);

  /**
   * Builds a SqlSelect for one SELECT block. The keyword, window, order, offset, limit and hint
   * slots stay null here because ORDER BY and LIMIT are attached one level up by visitQueryNoWith,
   * which wraps the result in a SqlOrderBy.
   */
  @Override
  public SqlNode visitQuerySpecification(SqlParser.QuerySpecificationContext ctx) {
    SqlNodeList keywordList = null;
    // These calls run in the clause order of the SQL text, so '?' parameters get indices matching
    // their place in the statement: in SELECT ? FROM t WHERE a = ? the select item gets 0 and the
    // WHERE one gets 1. Reordering the calls would renumber parameters.
    SqlNodeList selectList = handleSelectItem(ctx);
    SqlNode from = handleFrom(ctx);
    SqlNode where = handleCondition(ctx);
    SqlNodeList groupBy = handleGroupBy(ctx);
    SqlNode having = handleHaving(ctx);
    SqlNodeList windowDecls = null;
    SqlNodeList orderBy = null;
    SqlNode offset = null;
    SqlNode limit = null;
    SqlNodeList hints = null;
    return new SqlSelect(
        getPos(ctx),
        keywordList,
        selectList,
        from,
        where,
        groupBy,
        having,
        windowDecls,
        orderBy,
        offset,
        limit,
        hints
    );
  }

  /**
   * The list position is taken from the first select item, so get(0) throws
   * IndexOutOfBoundsException if the context has no items; the items keep their written order.
   */
  private SqlNodeList handleSelectItem(SqlParser.QuerySpecificationContext ctx) {
    SqlNodeList selects = new SqlNodeList(getPos(ctx.selectItem().get(0)));
    for (SqlParser.SelectItemContext selectItem : ctx.selectItem()) {
      selects.add(selectItem.accept(this));
    }
    return selects;
  }

  /**
   * Only one FROM relation is accepted. A second comma-separated relation raises an
   * unsupported-feature error positioned at that relation, and a missing FROM yields null.
   */
  private SqlNode handleFrom(SqlParser.QuerySpecificationContext ctx) {
    if (ctx.relation().size() > 1) {
      throw Exceptions.of(ErrorCode.UnsupportedFeature, getPos(ctx.relation(1)), "cross join");
    } else if (ctx.relation().size() == 1) {
      return ctx.relation().get(0).accept(this);
    }
    return null;
  }

  /**
   * A missing WHERE gives null rather than an empty node, which is what SqlSelect receives.
   */
  private SqlNode handleCondition(SqlParser.QuerySpecificationContext ctx) {
    if (ctx.where == null) {
      return null;
    }
    return ctx.where.accept(this);
  }

  /**
   * The cast holds because visitGroupBy always returns a SqlNodeList.
   */
  private SqlNodeList handleGroupBy(SqlParser.QuerySpecificationContext ctx) {
    if (ctx.groupBy() == null) {
      return null;
    }
    return (SqlNodeList) ctx.groupBy().accept(this);
  }

  private SqlNode handleHaving(SqlParser.QuerySpecificationContext ctx) {
    if (ctx.having == null) {
      return null;
    }
    return ctx.having.accept(this);
  }

  @Override
  public SqlNode visitSingleStatement(SqlParser.SingleStatementContext ctx) {
    return ctx.statement().accept(this);
  }

  @Override
  public SqlNode visitQueryNoWith(SqlParser.QueryNoWithContext ctx) {
    SqlNode query = ctx.queryTerm().accept(this);
    SqlNodeList orderBy = null;
    SqlNode offset = null;
    SqlNode limit = null;
    if (ctx.sortItem() != null && ctx.sortItem().size() > 0) {
      List<SqlNode> orderList = new ArrayList<>(ctx.sortItem().size());
      for (SqlParser.SortItemContext sortItemContext : ctx.sortItem()) {
        orderList.add(sortItemContext.accept(this));
      }
      orderBy = new SqlNodeList(getPos(ctx.sortItem(0)), orderList);
    }
    // With one integer token, as in LIMIT 10, it is the limit. With two, the first in text order
    // becomes the offset and the second the limit. Values go through Integer.valueOf, so a number
    // beyond int range throws NumberFormatException.
    if (ctx.LIMIT() != null) {
      List<TerminalNode> integerValues = ctx.INTEGER_VALUE();
      if (integerValues.size() == 1) {
        // limit only
        limit = new SqlNumericLiteral(getPos(ctx.INTEGER_VALUE(0).getSymbol()),
            Integer.valueOf(ctx.INTEGER_VALUE(0).getText()));
      } else {
        offset = new SqlNumericLiteral(getPos(ctx.INTEGER_VALUE(0).getSymbol()),
            Integer.valueOf(ctx.INTEGER_VALUE(0).getText()));
        limit = new SqlNumericLiteral(getPos(ctx.INTEGER_VALUE(1).getSymbol()),
            Integer.valueOf(ctx.INTEGER_VALUE(1).getText()));
      }
    }
    // A query with neither ordering nor limit passes through untouched, so callers must accept
    // both SqlOrderBy and plain query nodes.
    if (orderBy != null || offset != null || limit != null) {
      return new SqlOrderBy(getPos(ctx), query, orderBy, offset, limit);
    }
    return query;
  }

  @Override
  public SqlNode visitSortItem(SqlParser.SortItemContext ctx) {
    SqlNode sort = ctx.expression().accept(this);
    if (ctx.ordering == null) {
      return sort;
    }
    SqlKind sqlKind = SqlKind.ASCENDING;
    if (ctx.DESC() != null) {
      sqlKind = SqlKind.DESCENDING;
    }
    return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), sort);
  }

  @Override
  public SqlNode visitSelectSingle(SqlParser.SelectSingleContext ctx) {
    SqlNode select = ctx.expression().accept(this);
    SqlNode alias = null;
    if (ctx.identifier() != null) {
      alias = ctx.identifier().accept(this);
    }
    if (alias == null) {
      return select;
    }
    return new SqlBasicCall(
        getPos(ctx),
        SqlKind.AS,
        SqlOperators.of(SqlKind.AS),
        Lists.newArrayList(select, alias)
    );
  }

  /**
   * Flattens a visited child into plain name strings. Identifiers add all their parts and node
   * lists are walked recursively. Any other result, including the null that ANTLR's default
   * visitor returns for terminals such as the dot, adds nothing.
   */
  private void handleNameParts(List<String> names, SqlNode node) {
    if (node instanceof SqlIdentifier) {
      names.addAll(((SqlIdentifier) node).getNames());
    } else if (node instanceof SqlNodeList) {
      SqlNodeList list = (SqlNodeList) node;
      for (SqlNode sqlNode : list) {
        handleNameParts(names, sqlNode);
      }
    }
  }

  @Override
  public SqlNode visitDereference(SqlParser.DereferenceContext ctx) {
    List<String> names = new ArrayList<>(ctx.children.size());
    for (ParseTree child : ctx.children) {
      SqlNode name = child.accept(this);
      handleNameParts(names, name);
    }
    return new SqlIdentifier(getPos(ctx), names);
  }

  @Override
  public SqlNode visitColumnReference(SqlParser.ColumnReferenceContext ctx) {
    List<SqlNode> childNodeList = new ArrayList<>();
    for (ParseTree child : ctx.children) {
      SqlNode name = child.accept(this);
      if (name != null) {
        childNodeList.add(name);
      }
    }
    if (childNodeList.size() == 1) {
      return childNodeList.get(0);
    }
    SqlNodeList sqlNodeList = new SqlNodeList(getPos(ctx));
    sqlNodeList.addAll(childNodeList);
    return sqlNodeList;
  }

  @Override
  public SqlNode visitParenthesizedExpression(SqlParser.ParenthesizedExpressionContext ctx) {
    // Parentheses create no node of their own; the grouping is kept by the shape of the tree.
    return visit(ctx.expression());
  }

  @Override
  public SqlNode visitParameter(SqlParser.ParameterContext ctx) {
    // Each '?' takes the next counter value, so the first parameter visited is 0, the next 1, and
    // so on.
    return new SqlDynamicParam(getPos(ctx), parameterIndex.getAndIncrement());
  }

  @Override
  public SqlNode visitNullLiteral(SqlParser.NullLiteralContext ctx) {
    // NULL becomes a literal with a null value and the null data type.
    return new SqlLiteral(getPos(ctx), null, DataTypeFactory.instance.buildNullType());
  }

  @Override
  public SqlNode visitSelectAll(SqlParser.SelectAllContext ctx) {
    List<String> names = new ArrayList<>();
    if (ctx.qualifiedName() != null) {
      SqlIdentifier identifier = (SqlIdentifier) ctx.qualifiedName().accept(this);
      names.addAll(identifier.getNames());
    }
    if (ctx.ASTERISK() != null) {
      names.add("*");
    }
    return new SqlIdentifier(getPos(ctx), names);
  }

  @Override
  public SqlNode visitUnquotedIdentifier(SqlParser.UnquotedIdentifierContext ctx) {
    // The identifier text is stored exactly as getText returns it, as a single name part.
    return new SqlIdentifier(getPos(ctx), Lists.newArrayList(ctx.getText()));
  }

  @Override
  public SqlNode visitQuotedIdentifier(SqlParser.QuotedIdentifierContext ctx) {
    return new SqlIdentifier(getPos(ctx), Lists.newArrayList(ctx.getText()));
  }

  @Override
  public SqlNode visitBackQuotedIdentifier(SqlParser.BackQuotedIdentifierContext ctx) {
    // Drops the first and last characters, the back quotes, so `order` becomes the name order.
    String text = ctx.getText();
    text = text.substring(1, text.length() - 1);
    return new SqlIdentifier(getPos(ctx), Lists.newArrayList(text));
  }

  @Override
  public SqlNode visitDigitIdentifier(SqlParser.DigitIdentifierContext ctx) {
    return new SqlIdentifier(getPos(ctx), Lists.newArrayList(ctx.getText()));
  }

  /**
   * Records the line of the rule's first token, which ANTLR counts from 1, and that token's
   * zero-based character offset in the input.
   */
  private SqlParserPosition getPos(ParserRuleContext parserRuleContext) {
    return new SqlParserPosition(parserRuleContext.getStart().getLine(),
        parserRuleContext.getStart().getStartIndex());
  }

  /**
   * Same position form for a single token, used for terminals such as integer values and the
   * asterisk.
   */
  private SqlParserPosition getPos(Token token) {
    return new SqlParserPosition(token.getLine(), token.getStartIndex());
  }

  @Override
  public SqlNode visitFunctionCall(SqlParser.FunctionCallContext ctx) {
    SqlIdentifier nameNode = (SqlIdentifier) ctx.qualifiedName().accept(this);
    // For agg(*) the single operand is a star identifier positioned at the asterisk token.
    if (ctx.ASTERISK() != null) {
      // agg(*)
      SqlOperator operator = SqlOperators.unresolvedFunc(nameNode.getNames().get(0));
      return new SqlBasicCall(
          getPos(ctx),
          SqlKind.UNRESOLVED_FUNCTION,
          operator,
          SqlIdentifier.createStar(getPos(ctx.ASTERISK().getSymbol()))
      );
    }
    SqlOperator operator = SqlOperators.unresolvedFunc(nameNode.getNames().get(0));
    // Arguments are visited in order, so parameters in f(?, ?) are numbered left to right; an
    // empty argument list yields a call with no operands.
    if (ctx.expression() != null) {
      List<SqlNode> paramsNode = new ArrayList<>(ctx.expression().size());
      for (SqlParser.ExpressionContext expressionContext : ctx.expression()) {
        paramsNode.add(expressionContext.accept(this));
      }
      return new SqlBasicCall(
          getPos(ctx),
          SqlKind.UNRESOLVED_FUNCTION,
          operator,
          paramsNode
      );
    } else {
      // has no param
      return new SqlBasicCall(
          getPos(ctx),
          SqlKind.UNRESOLVED_FUNCTION,
          operator,
          Collections.emptyList()
      );
    }
  }

  @Override
  public SqlNode visitSimpleCase(SqlParser.SimpleCaseContext ctx) {
    SqlNode valueNode = null;
    SqlParser.ValueExpressionContext valueExpressionContext = ctx.valueExpression();
    List<SqlParser.WhenClauseContext> whenClauseContexts = ctx.whenClause();
    if (valueExpressionContext != null) {
      valueNode = valueExpressionContext.accept(this);
    }
    List<SqlNode> whenList = new ArrayList<>(whenClauseContexts.size());
    List<SqlNode> thenList = new ArrayList<>(whenClauseContexts.size());
    for (SqlParser.WhenClauseContext whenClauseContext : whenClauseContexts) {
      whenList.add(whenClauseContext.condition.accept(this));
      thenList.add(whenClauseContext.result.accept(this));
    }
    // The list positions are taken from the first WHEN clause, so at least one WHEN is required.
    SqlNodeList whenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).condition), whenList);
    SqlNodeList thenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).result), thenList);
    SqlNode elseNode = ctx.elseExpression == null ? null : ctx.elseExpression.accept(this);
    return SqlCase.createSwitched(
        getPos(ctx),
        valueNode,
        whenNodeList,
        thenNodeList,
        elseNode
    );
  }

  @Override
  public SqlNode visitSearchedCase(SqlParser.SearchedCaseContext ctx) {
    List<SqlParser.WhenClauseContext> whenClauseContexts = ctx.whenClause();
    List<SqlNode> whenList = new ArrayList<>(whenClauseContexts.size());
    List<SqlNode> thenList = new ArrayList<>(whenClauseContexts.size());
    for (SqlParser.WhenClauseContext whenClauseContext : whenClauseContexts) {
      whenList.add(whenClauseContext.condition.accept(this));
      thenList.add(whenClauseContext.result.accept(this));
    }
    SqlNodeList whenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).condition), whenList);
    SqlNodeList thenNodeList = new SqlNodeList(getPos(whenClauseContexts.get(0).result), thenList);
    SqlNode elseNode = ctx.elseExpression == null ? null : ctx.elseExpression.accept(this);
    return SqlCase.createSwitched(
        getPos(ctx),
        null,
        whenNodeList,
        thenNodeList,
        elseNode
    );
  }

  @Override
  public SqlNode visitDecimalLiteral(SqlParser.DecimalLiteralContext ctx) {
    // Decimal text is parsed directly by BigDecimal, so 0.1 stays exactly 0.1 with no binary
    // rounding.
    return new SqlNumericLiteral(getPos(ctx), new BigDecimal(ctx.DECIMAL_VALUE().getText()));
  }

  @Override
  public SqlNode visitDoubleLiteral(SqlParser.DoubleLiteralContext ctx) {
    // The text is parsed as a double first and BigDecimal.valueOf uses Double.toString, so 1E3
    // becomes 1000.0 and any rounding of the double carries into the literal.
    String numeric = ctx.DOUBLE_VALUE().getText();
    return new SqlNumericLiteral(getPos(ctx), BigDecimal.valueOf(Double.parseDouble(numeric)));
  }

  @Override
  public SqlNode visitIntegerLiteral(SqlParser.IntegerLiteralContext ctx) {
    String numeric = ctx.INTEGER_VALUE().getText();
    Long value = Long.parseLong(numeric);
    if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
      return new SqlNumericLiteral(getPos(ctx), Integer.valueOf(value.intValue()));
    } else {
      return new SqlNumericLiteral(getPos(ctx), value);
    }
  }

  @Override
  public SqlNode visitBigIntLiteral(SqlParser.BigIntLiteralContext ctx) {
    // The final character, the type suffix, is cut off before parsing, and the value is always
    // stored as a Long even when it would fit in an int.
    String numeric = ctx.BIGINT_VALUE().getText();
    long value = Long.parseLong(numeric.substring(0, numeric.length() - 1));
    return new SqlNumericLiteral(getPos(ctx), Long.valueOf(value));
  }

  @Override
  public SqlNode visitKsqlTimeLiteral(SqlParser.KsqlTimeLiteralContext ctx) {
    String flag = ctx.IDENTIFIER().getText();
    String text = ctx.STRING().getText();
    Pair<DataType, Temporal> pair = KSqlTimeLiteralHandler.pair(flag, text);
    return new SqlLiteral(getPos(ctx), pair.getValue(), pair.getType());
  }

  @Override
  public SqlNode visitTypeConstructor(SqlParser.TypeConstructorContext ctx) {
    SqlIdentifier type = (SqlIdentifier) ctx.identifier().accept(this);
    SqlParserPosition pos = getPos(ctx);
    String text = ctx.string().getText();
    String typeName = type.getNames().get(0).toUpperCase(Locale.ENGLISH);
    switch (typeName) {
      case "TIME":
      case "DATE":
      case "DATETIME":
        Pair<DataType, Temporal> pair = KSqlTimeLiteralHandler.pair(typeName, text);
        return new SqlLiteral(pos, pair.getValue(), pair.getType());
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public SqlNode visitSpecialDateTimeFunction(SqlParser.SpecialDateTimeFunctionContext ctx) {
    String functionName = getDateTimeFunctionName(ctx.name);
    if (ctx.precision != null) {
      return new SqlLiteral(getPos(ctx), functionName + '(' + ctx.precision.getText() + ')');
    } else {
      return new SqlLiteral(getPos(ctx), functionName);
    }
  }

  // maps the lexer token type of the date/time keyword to its function name
  private String getDateTimeFunctionName(final Token token) {
    // These cases are token types of the generated lexer, read through the parser's constants.
    switch (token.getType()) {
      case SqlParser.CURRENT_DATE:
        return "current_date";
      case SqlParser.CURRENT_TIME:
        return "current_time";
      case SqlParser.CURRENT_TIMESTAMP:
        return "current_timestamp";
      case SqlParser.LOCALTIME:
        return "localtime";
      case SqlParser.LOCALTIMESTAMP:
        return "localtimestamp";
      // Any other token type throws with the keyword text as the message.
      default:
        throw new UnsupportedOperationException(token.getText());
    }
  }

  @Override
  public SqlNode visitBasicStringLiteral(SqlParser.BasicStringLiteralContext ctx) {
    String text = ctx.getText();
    // strip the surrounding quotes
    text = text.substring(1, text.length() - 1);
    return new SqlLiteral(getPos(ctx), text, DataTypeFactory.instance.buildString());
  }

  @Override
  public SqlNode visitArithmeticUnary(SqlParser.ArithmeticUnaryContext ctx) {
    SqlNode value = ctx.valueExpression().accept(this);
    if (ctx.PLUS() != null) {
      return value;
    } else {
      SqlLiteral literal = new SqlLiteral(getPos(ctx), "-");
      return new SqlBasicCall(
          getPos(ctx),
          SqlKind.UNARY,
          SqlUnaryOperator.operator,
          literal, value
      );
    }
  }

  @Override
  public SqlNode visitArithmeticBinary(SqlParser.ArithmeticBinaryContext ctx) {
    SqlKind sqlKind = null;
    if (ctx.PLUS() != null) {
      sqlKind = SqlKind.PLUS;
    } else if (ctx.MINUS() != null) {
      sqlKind = SqlKind.MINUS;
    } else if (ctx.ASTERISK() != null) {
      sqlKind = SqlKind.TIMES;
    } else if (ctx.PERCENT() != null) {
      sqlKind = SqlKind.MOD;
    } else if (ctx.SLASH() != null) {
      sqlKind = SqlKind.DIVIDE;
    }
    List<SqlNode> operandList = new ArrayList<>(ctx.valueExpression().size());
    for (SqlParser.ValueExpressionContext operand : ctx.valueExpression()) {
      operandList.add(operand.accept(this));
    }
    return new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        operandList
    );
  }

  @Override
  public SqlNode visitLogicalBinary(SqlParser.LogicalBinaryContext ctx) {
    SqlKind sqlKind;
    if (ctx.AND() != null) {
      sqlKind = SqlKind.AND;
    } else if (ctx.OR() != null) {
      sqlKind = SqlKind.OR;
    } else {
      throw new UnsupportedOperationException();
    }
    List<SqlNode> operandList = new ArrayList<>(2);
    for (SqlParser.BooleanExpressionContext booleanExpressionContext : ctx.booleanExpression()) {
      operandList.add(booleanExpressionContext.accept(this));
    }
    return new SqlBasicCall(getPos(ctx), sqlKind, SqlOperators.of(sqlKind), operandList);
  }

  @Override
  public SqlNode visitTableName(SqlParser.TableNameContext ctx) {
    List<String> names = new ArrayList<>(ctx.qualifiedName().identifier().size());
    for (SqlParser.IdentifierContext identifierContext : ctx.qualifiedName().identifier()) {
      SqlIdentifier node = (SqlIdentifier) identifierContext.accept(this);
      names.addAll(node.getNames());
    }
    return new SqlIdentifier(getPos(ctx), names);
  }

  @Override
  public SqlNode visitAliasedRelation(SqlParser.AliasedRelationContext ctx) {
    SqlNode relation = ctx.relationPrimary().accept(this);
    if (ctx.identifier() != null) {
      SqlNode alias = ctx.identifier().accept(this);
      return new SqlBasicCall(getPos(ctx), SqlKind.AS, SqlOperators.of(SqlKind.AS), Lists.newArrayList(relation, alias));
    } else if (ctx.columnAliases() != null) {
      throw new UnsupportedOperationException();
    }
    return relation;
  }

  @Override
  public SqlNode visitJoinRelation(SqlParser.JoinRelationContext ctx) {
    SqlLiteral joinTypeNode = null;
    SqlLiteral conditionTypeNode = null;
    SqlNode joinCriteria = null;
    SqlConditionType conditionType = null;
    if (ctx.NATURAL() != null) {
      conditionType = SqlConditionType.NATURAL;
    }
    if (ctx.CROSS() == null && ctx.JOIN() != null) {
      if (ctx.joinType() != null) {
        joinTypeNode = (SqlLiteral) ctx.joinType().accept(this);
      }
      // The criteria are visited before the left and right sides, so '?' parameters inside ON get
      // lower indices than any inside the joined relations.
      if (ctx.joinCriteria() != null) {
        if (ctx.joinCriteria().ON() != null) {
          conditionType = SqlConditionType.ON;
        }
        joinCriteria = ctx.joinCriteria().accept(this);
      }
      if (conditionType != null) {
        conditionTypeNode = conditionType.symbol(getPos(ctx));
      }
      SqlNode left = ctx.left.accept(this);
      SqlNode right = null;
      // The right side comes from the right context when present and from rightRelation otherwise.
      if (ctx.right != null) {
        right = ctx.right.accept(this);
      } else {
        right = ctx.rightRelation.accept(this);
      }
      return new SqlJoin(getPos(ctx), left, joinTypeNode, conditionTypeNode,
          right, joinCriteria);
    }
    joinTypeNode = SqlJoinType.CROSS.symbol(getPos(ctx));
    throw Exceptions.of(ErrorCode.SyntaxError, getPos(ctx.CROSS().getSymbol()), ctx.CROSS().getText());
  }

  @Override
  public SqlNode visitJoinCriteria(SqlParser.JoinCriteriaContext ctx) {
    return ctx.booleanExpression().accept(this);
  }

  @Override
  public SqlNode visitJoinType(SqlParser.JoinTypeContext ctx) {
    if (ctx.INNER() != null) {
      return SqlJoinType.INNER.symbol(getPos(ctx));
    } else if (ctx.LEFT() != null) {
      return SqlJoinType.LEFT.symbol(getPos(ctx));
    } else if (ctx.RIGHT() != null) {
      return SqlJoinType.RIGHT.symbol(getPos(ctx));
    } else if (ctx.FULL() != null) {
      return SqlJoinType.FULL.symbol(getPos(ctx));
    }
    throw new AssertionError(ctx.getText());
  }

  @Override
  public SqlNode visitPredicated(SqlParser.PredicatedContext ctx) {
    SqlNode left = ctx.valueExpression.accept(this);
    // A bare value with no predicate is returned unchanged.
    if (ctx.predicate() == null) {
      return left;
    }
    SqlNode right = ctx.predicate().accept(this);
    if (right instanceof SqlNodeList) {
      SqlNodeList nodeList = (SqlNodeList) right;
      if (!nodeList.isEmpty() && nodeList.get(0) instanceof SqlBasicCall) {
        SqlBasicCall call = (SqlBasicCall) nodeList.get(0);
        SqlKind callKind = call.getKind();
        if (callKind.isBelong(SqlKind.COMPARISON_KINDS)) {
          return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left, nodeList.get(1));
        } else if (callKind.isBelong(SqlKind.IN_KINDS)) {
          return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left, nodeList.get(1));
        } else if (call.isBelong(SqlKind.LIKE_KINDS)) {
          return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left, nodeList.get(1));
        } else if (call.isBelong(SqlKind.IS_NULL_KINDS)) {
          return new SqlBasicCall(call.getPosition(), callKind, call.getOperator(), left);
        }
      }
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public SqlNode visitComparison(SqlParser.ComparisonContext ctx) {
    SqlNode call = ctx.comparisonOperator().accept(this);
    SqlNode right = ctx.right.accept(this);
    return new SqlNodeList(getPos(ctx), Lists.newArrayList(call, right));
  }

  @Override
  public SqlNode visitComparisonOperator(SqlParser.ComparisonOperatorContext ctx) {
    SqlKind sqlKind;
    if (ctx.EQ() != null) {
      sqlKind = SqlKind.EQUALS;
    } else if (ctx.NEQ() != null) {
      sqlKind = SqlKind.NOT_EQUALS;
    } else if (ctx.LT() != null) {
      sqlKind = SqlKind.LESS_THAN;
    } else if (ctx.LTE() != null) {
      sqlKind = SqlKind.LESS_THAN_OR_EQUALS;
    } else if (ctx.GT() != null) {
      sqlKind = SqlKind.GREATER_THAN;
    } else if (ctx.GTE() != null) {
      sqlKind = SqlKind.GREATER_THAN_OR_EQUALS;
    } else {
      throw new UnsupportedOperationException();
    }
    return new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        Collections.emptyList()
    );
  }

  @Override
  public SqlNode visitBooleanValue(SqlParser.BooleanValueContext ctx) {
    return new SqlLiteral(getPos(ctx), ctx.getText(), DataTypeFactory.instance.buildBoolean());
  }

  @Override
  public SqlNode visitInList(SqlParser.InListContext ctx) {
    SqlKind sqlKind = SqlKind.IN;
    if (ctx.NOT() != null) {
      sqlKind = SqlKind.NOT_IN;
    }
    SqlBasicCall call = new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        Collections.emptyList()
    );
    List<SqlNode> inList = new ArrayList<>(ctx.expression().size());
    for (SqlParser.ExpressionContext expressionContext : ctx.expression()) {
      inList.add(expressionContext.accept(this));
    }
    return new SqlNodeList(
        getPos(ctx),
        Lists.newArrayList(call, new SqlNodeList(getPos(ctx.expression(0)), inList))
    );
  }

  @Override
  public SqlNode visitInSubquery(SqlParser.InSubqueryContext ctx) {
    SqlKind sqlKind = SqlKind.IN;
    if (ctx.NOT() != null) {
      sqlKind = SqlKind.NOT_IN;
    }
    SqlBasicCall call = new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        Collections.emptyList()
    );
    return new SqlNodeList(
        getPos(ctx),
        Lists.newArrayList(call, ctx.query().accept(this))
    );
  }

  @Override
  public SqlNode visitSubqueryRelation(SqlParser.SubqueryRelationContext ctx) {
    return ctx.query().accept(this);
  }

  @Override
  public SqlNode visitLike(SqlParser.LikeContext ctx) {
    SqlKind sqlKind = SqlKind.LIKE;
    if (ctx.NOT() != null) {
      sqlKind = SqlKind.NOT_LIKE;
    }
    SqlBasicCall call = new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        Collections.emptyList()
    );
    if (ctx.ESCAPE() != null) {
      throw new UnsupportedOperationException();
    }
    return new SqlNodeList(getPos(ctx), Lists.newArrayList(call, ctx.pattern.accept(this)));
  }

  @Override
  public SqlNode visitNullPredicate(SqlParser.NullPredicateContext ctx) {
    SqlKind sqlKind = SqlKind.IS_NULL;
    if (ctx.NOT() != null) {
      sqlKind = SqlKind.IS_NOT_NULL;
    }
    SqlBasicCall call = new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        Collections.emptyList()
    );
    return new SqlNodeList(getPos(ctx), Lists.<SqlNode>newArrayList(call));
  }

  @Override
  public SqlNode visitLogicalNot(SqlParser.LogicalNotContext ctx) {
    SqlKind sqlKind = SqlKind.NOT;
    SqlNode operand = ctx.booleanExpression().accept(this);
    return new SqlBasicCall(
        getPos(ctx),
        sqlKind,
        SqlOperators.of(sqlKind),
        operand
    );
  }

  @Override
  public SqlNode visitGroupBy(SqlParser.GroupByContext ctx) {
    List<SqlNode> groupList = new ArrayList<>(ctx.groupingElement().size());
    for (SqlParser.GroupingElementContext elementContext : ctx.groupingElement()) {
      groupList.add(elementContext.accept(this));
    }
    return new SqlNodeList(getPos(ctx), groupList);
  }

  @Override
  public SqlNode visitGroupingSet(SqlParser.GroupingSetContext ctx) {
    if (ctx.expression().size() > 1) {
      // group by (a, b)
      throw new UnsupportedOperationException();
    }
    return ctx.expression(0).accept(this);
  }

  @Override
  public SqlNode visitCast(SqlParser.CastContext ctx) {
    SqlOperator operator = SqlOperators.of(SqlKind.FUNC_CAST);
    if (ctx.expression() == null) {
      throw new UnsupportedOperationException();
    }
    if (ctx.type() == null) {
      throw new UnsupportedOperationException();
    }
    SqlNode expression = ctx.expression().accept(this);
    SqlIdentifier type = (SqlIdentifier) ctx.type().accept(this);
    if (type.getNames().size() > 1) {
      throw new UnsupportedOperationException("unsupported cast type");
    }
    SqlLiteral typeLiteral = new SqlLiteral(
        type.getPosition(),
        type.getLast(),
        DataTypeFactory.instance.buildString()
    );
    return new SqlBasicCall(
        getPos(ctx),
        SqlKind.FUNC_CAST, operator,
        Lists.newArrayList(expression, typeLiteral)
    );
  }

  @Override
  public SqlNode visitShowDatabases(SqlParser.ShowDatabasesContext ctx) {
    return new SqlShow(getPos(ctx), SqlKind.SHOW_DATABASES);
  }

  @Override
  public SqlNode visitShowSessions(SqlParser.ShowSessionsContext ctx) {
    return new SqlShow(getPos(ctx), SqlKind.SHOW_SESSIONS);
  }

  @Override
  public SqlNode visitShowColumns(SqlParser.ShowColumnsContext ctx) {
    SqlNode from = null;
    if (ctx.qualifiedName() != null) {
      List<String> names = new ArrayList<>(ctx.qualifiedName().identifier().size());
      for (SqlParser.IdentifierContext identifierContext : ctx.qualifiedName().identifier()) {
        SqlIdentifier node = (SqlIdentifier) identifierContext.accept(this);
        names.addAll(node.getNames());
      }
      from = new SqlIdentifier(getPos(ctx), names);
    }
    SqlNode where = ctx.where == null ? null : ctx.where.accept(this);
    return new SqlShow(getPos(ctx), SqlKind.SHOW_COLUMNS, from, where);
  }

  @Override
  public SqlNode visitShowTables(SqlParser.ShowTablesContext ctx) {
    SqlNode from = null;
    if (ctx.qualifiedName() != null) {
      from = visitQualifiedName(ctx.qualifiedName());
    }
    SqlNode where = ctx.where == null ? null : ctx.where.accept(this);
    return new SqlShow(getPos(ctx), SqlKind.SHOW_TABLES, from, where);
  }

  @Override
  public SqlNode visitShowVariables(SqlParser.ShowVariablesContext ctx) {
    if (ctx.pattern == null) {
      return new SqlShowVariables(getPos(ctx), ctx.GLOBAL() != null, null);
    } else {
      return new SqlShowVariables(getPos(ctx), ctx.GLOBAL() != null, ctx.pattern.accept(this));
    }
  }

  @Override
  public SqlNode visitShowSchemas(SqlParser.ShowSchemasContext ctx) {
    SqlNode where = ctx.where == null ? null : ctx.where.accept(this);
    return new SqlShow(getPos(ctx), SqlKind.SHOW_SCHEMAS, null, where);
  }

  @Override
  public SqlNode visitUse(SqlParser.UseContext ctx) {
    List<String> names = new ArrayList<>(ctx.identifier().size());
    for (SqlParser.IdentifierContext identifierContext : ctx.identifier()) {
      SqlIdentifier node = (SqlIdentifier) identifierContext.accept(this);
      names.addAll(node.getNames());
    }
    return new SqlUse(getPos(ctx), SqlKind.USE, names);
  }

  @Override
  public SqlNode visitSetSessionVariable(SqlParser.SetSessionVariableContext ctx) {
    return new SqlSetVariable(getPos(ctx), ctx.key.accept(this), ctx.value.accept(this));
  }
}
