/*
 * Represents a SELECT statement as a call node with eleven operand slots, each kept in its own
 * field and addressed by the index constants below. Both constructors pass every slot through
 * setOperand. That method casts the list-typed slots to SqlNodeList, so nodes must be given in
 * index order. getOperand and getOperandList read the fields back in the same order. accept and
 * validate hand this node to the visitor's and validator's SELECT-specific methods, and unParse
 * leaves the text itself to the writer's dialect.
 */
package kd.bos.flydb.core.sql.tree;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

// Select语句
public class SqlSelect extends SqlCall {

  /**
   * Each constant is a position in the varargs constructor's array, in getOperandList's result and
   * in the getOperand/setOperand switches, so renumbering one means changing all four places
   * together.
   */
  public static final int KEYWORD_OPERAND = 0;
  public static final int SELECT_LIST_OPERAND = 1;
  public static final int FROM_OPERAND = 2;
  public static final int WHERE_OPERAND = 3;
  public static final int GROUP_BY_OPERAND = 4;
  public static final int HAVING_OPERAND = 5;
  public static final int WINDOWS_OPERAND = 6;
  public static final int ORDER_BY_OPERAND = 7;
  public static final int OFFSET_OPERAND = 8;
  public static final int LIMIT_OPERAND = 9;
  public static final int HINTS_OPERAND = 10;

  /**
   * Must equal the number of index constants, because the varargs constructor checks the array
   * length against it and loops over exactly this many slots.
   */
  private static final int OPERAND_COUNT = 11;

  private SqlNodeList keywordList;
  private SqlNodeList selectList;
  private SqlNode from;
  private SqlNode where;
  private SqlNodeList groupBy;
  private SqlNode having;
  private SqlNodeList windowDecls;
  private SqlNodeList orderBy;
  private SqlNode offset;
  private SqlNode limit;
  private SqlNodeList hints;
  /**
   * Resolved once for SqlKind.SELECT in the constructor, after the operand loop, and returned
   * unchanged by getOperator.
   */
  private SqlOperator sqlOperator;

  /**
   * The length check is only an assert, so with assertions disabled a shorter array fails with
   * ArrayIndexOutOfBoundsException in the loop and extra elements are ignored. A null element
   * passes the casts in setOperand and leaves that slot null.
   */
  public SqlSelect(SqlParserPosition pos, SqlNode...nodes) {
    super(pos, SqlKind.SELECT);
    assert nodes.length == OPERAND_COUNT;
    for(int i = 0; i < OPERAND_COUNT; i++){
      setOperand(i, nodes[i]);
    }
    sqlOperator = SqlOperators.of(SqlKind.SELECT);
  }

  public SqlSelect(SqlParserPosition pos,
                   SqlNodeList keywordList,
                   SqlNodeList selectList,
                   SqlNode from,
                   SqlNode where,
                   SqlNodeList groupBy,
                   SqlNode having,
                   SqlNodeList windowDecls,
                   SqlNodeList orderBy,
                   SqlNode offset,
                   SqlNode limit,
                   SqlNodeList hints) {
    // Packs the named arguments in index order, so for example where lands at position 3, which
    // equals WHERE_OPERAND.
    this(pos,
        new SqlNode[]{keywordList, selectList, from, where, groupBy, having, windowDecls, orderBy, offset, limit, hints}
    );
  }

  @Override
  public SqlOperator getOperator() {
    return sqlOperator;
  }

  @Override
  public List<SqlNode> getOperandList() {
    // Builds a fresh list on every call with all eleven slots, nulls included, so its size is
    // always 11 and element i matches getOperand(i). Editing the list does not change the fields.
    return Lists.newArrayList(keywordList, selectList, from, where, groupBy, having, windowDecls, orderBy, offset, limit, hints);
  }

  @Override
  public SqlNode getOperand(int i) {
    switch(i) {
      case KEYWORD_OPERAND: return keywordList;
      case SELECT_LIST_OPERAND: return selectList;
      case FROM_OPERAND: return from;
      case WHERE_OPERAND: return where;
      case GROUP_BY_OPERAND: return groupBy;
      case HAVING_OPERAND: return having;
      case WINDOWS_OPERAND: return windowDecls;
      case ORDER_BY_OPERAND: return orderBy;
      case OFFSET_OPERAND: return offset;
      case LIMIT_OPERAND: return limit;
      case HINTS_OPERAND: return hints;
      // An out-of-range index here raises the project's Unexpected error, while setOperand raises
      // UnsupportedOperationException for the same index.
      default: throw Exceptions.of(ErrorCode.Unexpected);
    }
  }

  @Override
  public int getOperandCount() {
    return OPERAND_COUNT;
  }

  @Override
  public final void setOperand(int i, SqlNode operand) {
    switch(i) {
      case KEYWORD_OPERAND:
        // A non-list node in a list slot fails here with ClassCastException, while null passes the
        // cast.
        keywordList = (SqlNodeList) operand;
        break;
      case SELECT_LIST_OPERAND:
        selectList = (SqlNodeList) operand;
        break;
      case FROM_OPERAND:
        from = operand;
        break;
      case WHERE_OPERAND:
        where = operand;
        break;
      case GROUP_BY_OPERAND:
        groupBy = (SqlNodeList) operand;
        break;
      case HAVING_OPERAND:
        having = operand;
        break;
      case WINDOWS_OPERAND:
        windowDecls = (SqlNodeList) operand;
        break;
      case ORDER_BY_OPERAND:
        orderBy = (SqlNodeList) operand;
        break;
      case OFFSET_OPERAND:
        offset = operand;
        break;
      case LIMIT_OPERAND:
        limit = operand;
        break;
      case HINTS_OPERAND:
        hints = (SqlNodeList) operand;
        break;
      default: throw new UnsupportedOperationException();
    }
  }

  @Override
  public <T> T accept(ASTVisitor<T> visitor) {
    return visitor.visitSqlSelect(this);
  }

  @Override
  public void validate(SqlValidator validator, SqlValidatorScope scope) {
    validator.validateSqlSelect(this);
  }

  @Override
  public void unParse(SqlWriter writer, int leftPrecedence, int rightPrecedence) {
    // Nested in FROM or in an expression the SELECT is wrapped in parentheses and unparsed with zero
    // precedence on both sides. Where a query is expected (top level or under ORDER BY) it is
    // unparsed directly with the given left and right precedences.
    if(!writer.inQuery()) {
      // Not where a query is expected: wrap this SELECT in a new sub-query frame.
      final SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.SUB_QUERY, "(", ")");
      // The parentheses opened by startList already delimit this SELECT, so it is written with
      // zero precedence on both sides, and endList must follow to close the frame.
      writer.getDialect().unParseCall(writer, this, 0, 0);
      writer.endList(frame);
    } else {
      writer.getDialect().unParseCall(writer, this, leftPrecedence, rightPrecedence);
    }
  }

  public SqlNodeList getKeywordList() {
    // These getters return the stored nodes directly, and any of them may be null when the
    // statement was built with null in that slot.
    return keywordList;
  }

  public SqlNodeList getSelectList() {
    return selectList;
  }

  public SqlNode getFrom() {
    return from;
  }

  public SqlNode getWhere() {
    return where;
  }

  public SqlNodeList getGroupBy() {
    return groupBy;
  }

  public SqlNode getHaving() {
    return having;
  }

  public SqlNodeList getWindowDecls() {
    return windowDecls;
  }

  public SqlNodeList getOrderBy() {
    return orderBy;
  }

  public SqlNode getOffset() {
    return offset;
  }

  public SqlNode getLimit() {
    return limit;
  }

  public SqlNodeList getHints() {
    return hints;
  }

}
