/*
 * Supplies a do-nothing body for every SqlListener callback, so a subclass overrides only the
 * parse-tree events it cares about and inherits empty methods for the rest. An ANTLR
 * ParseTreeWalker drives it. For each rule node the walker calls enterEveryRule, then the node's
 * own enter method, then walks the children left to right, then calls the node's exit method and
 * finally exitEveryRule. Each token leaf goes to visitTerminal and each error leaf to
 * visitErrorNode. The class holds no fields, so any state a listener needs lives in the subclass
 * and lasts for the whole walk of one tree.
 */
package kd.bos.flydb.core.sql.parser.antlr4;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SqlBaseListener implements SqlListener {

  /**
   * Fires before any node beneath the statement is visited. That makes it the place where a
   * subclass can reset per-statement state, such as a result stack. The empty body ignores ctx, so
   * even a null argument does nothing here.
   */
  public void enterSingleStatement(SqlParser.SingleStatementContext ctx) {}

  /**
   * Fires only after every descendant has been entered and exited. Anything a subclass built on
   * the way up, for example one value left on a stack by the child exits, is complete by this
   * point.
   */
  public void exitSingleStatement(SqlParser.SingleStatementContext ctx) {}

  /**
   * Follows the same bracketing as the statement pair. Enter comes before every callback of the
   * expression subtree, and the matching exit comes after all of them.
   */
  public void enterStandaloneExpression(SqlParser.StandaloneExpressionContext ctx) {}

  public void exitStandaloneExpression(SqlParser.StandaloneExpressionContext ctx) {}

  public void enterStandaloneRoutineBody(SqlParser.StandaloneRoutineBodyContext ctx) {}

  public void exitStandaloneRoutineBody(SqlParser.StandaloneRoutineBodyContext ctx) {}

  /**
   * The walker reaches this through the context's own enterRule, which calls the one callback that
   * matches the concrete context class. So exactly one type-specific enter method runs for a node,
   * and overriding a callback for some other context class has no effect on it.
   */
  public void enterStatementDefault(SqlParser.StatementDefaultContext ctx) {}

  public void exitStatementDefault(SqlParser.StatementDefaultContext ctx) {}

  /**
   * Under a ParseTreeWalker the tree is already built before the walk, so an override can read
   * ctx's child tokens and subcontexts here in enter, not only in exit.
   */
  public void enterUse(SqlParser.UseContext ctx) {}

  public void exitUse(SqlParser.UseContext ctx) {}

  public void enterShowDatabases(SqlParser.ShowDatabasesContext ctx) {}

  public void exitShowDatabases(SqlParser.ShowDatabasesContext ctx) {}

  public void enterShowSchemas(SqlParser.ShowSchemasContext ctx) {}

  public void exitShowSchemas(SqlParser.ShowSchemasContext ctx) {}

  public void enterShowTables(SqlParser.ShowTablesContext ctx) {}

  public void exitShowTables(SqlParser.ShowTablesContext ctx) {}

  public void enterShowColumns(SqlParser.ShowColumnsContext ctx) {}

  public void exitShowColumns(SqlParser.ShowColumnsContext ctx) {}

  public void enterShowSessions(SqlParser.ShowSessionsContext ctx) {}

  public void exitShowSessions(SqlParser.ShowSessionsContext ctx) {}

  public void enterShowVariables(SqlParser.ShowVariablesContext ctx) {}

  public void exitShowVariables(SqlParser.ShowVariablesContext ctx) {}

  public void enterSetSessionVariable(SqlParser.SetSessionVariableContext ctx) {}

  public void exitSetSessionVariable(SqlParser.SetSessionVariableContext ctx) {}

  /**
   * Where one query node contains another, the outer enter and exit bracket all callbacks of the
   * inner one. A subclass tracking nesting depth can increment here and decrement in exitQuery;
   * with one nested query the depth goes 1, 2, back to 1, then 0.
   */
  public void enterQuery(SqlParser.QueryContext ctx) {}

  public void exitQuery(SqlParser.QueryContext ctx) {}

  public void enterTableElement(SqlParser.TableElementContext ctx) {}

  public void exitTableElement(SqlParser.TableElementContext ctx) {}

  public void enterColumnDefinition(SqlParser.ColumnDefinitionContext ctx) {}

  public void exitColumnDefinition(SqlParser.ColumnDefinitionContext ctx) {}

  public void enterLikeClause(SqlParser.LikeClauseContext ctx) {}

  public void exitLikeClause(SqlParser.LikeClauseContext ctx) {}

  public void enterProperties(SqlParser.PropertiesContext ctx) {}

  public void exitProperties(SqlParser.PropertiesContext ctx) {}

  public void enterProperty(SqlParser.PropertyContext ctx) {}

  public void exitProperty(SqlParser.PropertyContext ctx) {}

  public void enterSqlParameterDeclaration(SqlParser.SqlParameterDeclarationContext ctx) {}

  public void exitSqlParameterDeclaration(SqlParser.SqlParameterDeclarationContext ctx) {}

  public void enterRoutineCharacteristics(SqlParser.RoutineCharacteristicsContext ctx) {}

  public void exitRoutineCharacteristics(SqlParser.RoutineCharacteristicsContext ctx) {}

  public void enterRoutineCharacteristic(SqlParser.RoutineCharacteristicContext ctx) {}

  public void exitRoutineCharacteristic(SqlParser.RoutineCharacteristicContext ctx) {}

  public void enterAlterRoutineCharacteristics(SqlParser.AlterRoutineCharacteristicsContext ctx) {}

  public void exitAlterRoutineCharacteristics(SqlParser.AlterRoutineCharacteristicsContext ctx) {}

  public void enterAlterRoutineCharacteristic(SqlParser.AlterRoutineCharacteristicContext ctx) {}

  public void exitAlterRoutineCharacteristic(SqlParser.AlterRoutineCharacteristicContext ctx) {}

  public void enterRoutineBody(SqlParser.RoutineBodyContext ctx) {}

  public void exitRoutineBody(SqlParser.RoutineBodyContext ctx) {}

  public void enterReturnStatement(SqlParser.ReturnStatementContext ctx) {}

  public void exitReturnStatement(SqlParser.ReturnStatementContext ctx) {}

  public void enterExternalBodyReference(SqlParser.ExternalBodyReferenceContext ctx) {}

  public void exitExternalBodyReference(SqlParser.ExternalBodyReferenceContext ctx) {}

  public void enterLanguage(SqlParser.LanguageContext ctx) {}

  public void exitLanguage(SqlParser.LanguageContext ctx) {}

  public void enterDeterminism(SqlParser.DeterminismContext ctx) {}

  public void exitDeterminism(SqlParser.DeterminismContext ctx) {}

  public void enterNullCallClause(SqlParser.NullCallClauseContext ctx) {}

  public void exitNullCallClause(SqlParser.NullCallClauseContext ctx) {}

  public void enterExternalRoutineName(SqlParser.ExternalRoutineNameContext ctx) {}

  public void exitExternalRoutineName(SqlParser.ExternalRoutineNameContext ctx) {}

  public void enterQueryNoWith(SqlParser.QueryNoWithContext ctx) {}

  public void exitQueryNoWith(SqlParser.QueryNoWithContext ctx) {}

  public void enterQueryTermDefault(SqlParser.QueryTermDefaultContext ctx) {}

  public void exitQueryTermDefault(SqlParser.QueryTermDefaultContext ctx) {}

  public void enterQueryPrimaryDefault(SqlParser.QueryPrimaryDefaultContext ctx) {}

  public void exitQueryPrimaryDefault(SqlParser.QueryPrimaryDefaultContext ctx) {}

  public void enterSubquery(SqlParser.SubqueryContext ctx) {}

  public void exitSubquery(SqlParser.SubqueryContext ctx) {}

  public void enterSortItem(SqlParser.SortItemContext ctx) {}

  public void exitSortItem(SqlParser.SortItemContext ctx) {}

  /**
   * Callbacks on sibling nodes never interleave, because one child's exit always comes before the
   * next child's enter. A subclass can therefore open a scope in an enter method and close it in
   * the matching exit without tracking which sibling is active.
   */
  public void enterQuerySpecification(SqlParser.QuerySpecificationContext ctx) {}

  public void exitQuerySpecification(SqlParser.QuerySpecificationContext ctx) {}

  public void enterGroupBy(SqlParser.GroupByContext ctx) {}

  public void exitGroupBy(SqlParser.GroupByContext ctx) {}

  public void enterSingleGroupingSet(SqlParser.SingleGroupingSetContext ctx) {}

  public void exitSingleGroupingSet(SqlParser.SingleGroupingSetContext ctx) {}

  public void enterGroupingSet(SqlParser.GroupingSetContext ctx) {}

  public void exitGroupingSet(SqlParser.GroupingSetContext ctx) {}

  public void enterNamedQuery(SqlParser.NamedQueryContext ctx) {}

  public void exitNamedQuery(SqlParser.NamedQueryContext ctx) {}

  public void enterSetQuantifier(SqlParser.SetQuantifierContext ctx) {}

  public void exitSetQuantifier(SqlParser.SetQuantifierContext ctx) {}

  public void enterSelectSingle(SqlParser.SelectSingleContext ctx) {}

  public void exitSelectSingle(SqlParser.SelectSingleContext ctx) {}

  /**
   * Each context class reaches only its own pair of callbacks. An override placed only on the
   * single-item methods above is not called for nodes of this class, so code collecting every
   * select item must handle both.
   */
  public void enterSelectAll(SqlParser.SelectAllContext ctx) {}

  public void exitSelectAll(SqlParser.SelectAllContext ctx) {}

  public void enterRelationDefault(SqlParser.RelationDefaultContext ctx) {}

  public void exitRelationDefault(SqlParser.RelationDefaultContext ctx) {}

  /**
   * The exit runs after the subtrees of both joined inputs have been walked. A bottom-up builder
   * therefore finds both inputs already produced, with the one appearing later in the text
   * produced last.
   */
  public void enterJoinRelation(SqlParser.JoinRelationContext ctx) {}

  public void exitJoinRelation(SqlParser.JoinRelationContext ctx) {}

  public void enterJoinType(SqlParser.JoinTypeContext ctx) {}

  public void exitJoinType(SqlParser.JoinTypeContext ctx) {}

  public void enterJoinCriteria(SqlParser.JoinCriteriaContext ctx) {}

  public void exitJoinCriteria(SqlParser.JoinCriteriaContext ctx) {}

  public void enterSampledRelation(SqlParser.SampledRelationContext ctx) {}

  public void exitSampledRelation(SqlParser.SampledRelationContext ctx) {}

  public void enterSampleType(SqlParser.SampleTypeContext ctx) {}

  public void exitSampleType(SqlParser.SampleTypeContext ctx) {}

  public void enterAliasedRelation(SqlParser.AliasedRelationContext ctx) {}

  public void exitAliasedRelation(SqlParser.AliasedRelationContext ctx) {}

  public void enterColumnAliases(SqlParser.ColumnAliasesContext ctx) {}

  public void exitColumnAliases(SqlParser.ColumnAliasesContext ctx) {}

  public void enterTableName(SqlParser.TableNameContext ctx) {}

  public void exitTableName(SqlParser.TableNameContext ctx) {}

  public void enterSubqueryRelation(SqlParser.SubqueryRelationContext ctx) {}

  public void exitSubqueryRelation(SqlParser.SubqueryRelationContext ctx) {}

  public void enterExpression(SqlParser.ExpressionContext ctx) {}

  public void exitExpression(SqlParser.ExpressionContext ctx) {}

  /**
   * For a node with a single operand subtree, a stack-based override pops exactly one value in
   * exit. Popping two would consume a result that belongs to an enclosing or sibling node.
   */
  public void enterLogicalNot(SqlParser.LogicalNotContext ctx) {}

  public void exitLogicalNot(SqlParser.LogicalNotContext ctx) {}

  public void enterPredicated(SqlParser.PredicatedContext ctx) {}

  public void exitPredicated(SqlParser.PredicatedContext ctx) {}

  public void enterLogicalBinary(SqlParser.LogicalBinaryContext ctx) {}

  public void exitLogicalBinary(SqlParser.LogicalBinaryContext ctx) {}

  /**
   * For a node with operand subtrees L then R, the calls run enterComparison, then L's callbacks,
   * then R's callbacks, then exitComparison. A subclass that pushes a value on each operand's exit
   * and pops in exitComparison gets R first, then L, and must reorder them or the operands swap.
   */
  public void enterComparison(SqlParser.ComparisonContext ctx) {}

  public void exitComparison(SqlParser.ComparisonContext ctx) {}

  public void enterQuantifiedComparison(SqlParser.QuantifiedComparisonContext ctx) {}

  public void exitQuantifiedComparison(SqlParser.QuantifiedComparisonContext ctx) {}

  public void enterBetween(SqlParser.BetweenContext ctx) {}

  public void exitBetween(SqlParser.BetweenContext ctx) {}

  public void enterInList(SqlParser.InListContext ctx) {}

  public void exitInList(SqlParser.InListContext ctx) {}

  public void enterInSubquery(SqlParser.InSubqueryContext ctx) {}

  public void exitInSubquery(SqlParser.InSubqueryContext ctx) {}

  public void enterLike(SqlParser.LikeContext ctx) {}

  public void exitLike(SqlParser.LikeContext ctx) {}

  public void enterNullPredicate(SqlParser.NullPredicateContext ctx) {}

  public void exitNullPredicate(SqlParser.NullPredicateContext ctx) {}

  public void enterDistinctFrom(SqlParser.DistinctFromContext ctx) {}

  public void exitDistinctFrom(SqlParser.DistinctFromContext ctx) {}

  public void enterValueExpressionDefault(SqlParser.ValueExpressionDefaultContext ctx) {}

  public void exitValueExpressionDefault(SqlParser.ValueExpressionDefaultContext ctx) {}

  public void enterConcatenation(SqlParser.ConcatenationContext ctx) {}

  public void exitConcatenation(SqlParser.ConcatenationContext ctx) {}

  /**
   * The same left-to-right order covers nested operators. When the left child is itself an
   * arithmetic node, that inner node's exit fires before the outer node's right operand is
   * entered, so the inner result is already on a subclass's stack when the outer exit pops.
   */
  public void enterArithmeticBinary(SqlParser.ArithmeticBinaryContext ctx) {}

  public void exitArithmeticBinary(SqlParser.ArithmeticBinaryContext ctx) {}

  public void enterArithmeticUnary(SqlParser.ArithmeticUnaryContext ctx) {}

  public void exitArithmeticUnary(SqlParser.ArithmeticUnaryContext ctx) {}

  public void enterAtTimeZone(SqlParser.AtTimeZoneContext ctx) {}

  public void exitAtTimeZone(SqlParser.AtTimeZoneContext ctx) {}

  public void enterDereference(SqlParser.DereferenceContext ctx) {}

  public void exitDereference(SqlParser.DereferenceContext ctx) {}

  public void enterKsqlTimeLiteral(SqlParser.KsqlTimeLiteralContext ctx) {}

  public void exitKsqlTimeLiteral(SqlParser.KsqlTimeLiteralContext ctx) {}

  public void enterTypeConstructor(SqlParser.TypeConstructorContext ctx) {}

  public void exitTypeConstructor(SqlParser.TypeConstructorContext ctx) {}

  public void enterSpecialDateTimeFunction(SqlParser.SpecialDateTimeFunctionContext ctx) {}

  public void exitSpecialDateTimeFunction(SqlParser.SpecialDateTimeFunctionContext ctx) {}

  public void enterSubstring(SqlParser.SubstringContext ctx) {}

  public void exitSubstring(SqlParser.SubstringContext ctx) {}

  /**
   * Any type written inside the cast is a child subtree, so its type callbacks fire between this
   * enter and exit. An override that needs the target type should read it in exit or from ctx, not
   * expect it in enter.
   */
  public void enterCast(SqlParser.CastContext ctx) {}

  public void exitCast(SqlParser.CastContext ctx) {}

  public void enterLambda(SqlParser.LambdaContext ctx) {}

  public void exitLambda(SqlParser.LambdaContext ctx) {}

  public void enterParenthesizedExpression(SqlParser.ParenthesizedExpressionContext ctx) {}

  public void exitParenthesizedExpression(SqlParser.ParenthesizedExpressionContext ctx) {}

  public void enterParameter(SqlParser.ParameterContext ctx) {}

  public void exitParameter(SqlParser.ParameterContext ctx) {}

  public void enterNormalize(SqlParser.NormalizeContext ctx) {}

  public void exitNormalize(SqlParser.NormalizeContext ctx) {}

  public void enterIntervalLiteral(SqlParser.IntervalLiteralContext ctx) {}

  public void exitIntervalLiteral(SqlParser.IntervalLiteralContext ctx) {}

  /**
   * When a node holds only tokens, the walker makes only visitTerminal calls between its enter and
   * exit. The literal's text is then available from ctx in either callback.
   */
  public void enterNumericLiteral(SqlParser.NumericLiteralContext ctx) {}

  public void exitNumericLiteral(SqlParser.NumericLiteralContext ctx) {}

  public void enterBooleanLiteral(SqlParser.BooleanLiteralContext ctx) {}

  public void exitBooleanLiteral(SqlParser.BooleanLiteralContext ctx) {}

  public void enterSimpleCase(SqlParser.SimpleCaseContext ctx) {}

  public void exitSimpleCase(SqlParser.SimpleCaseContext ctx) {}

  public void enterColumnReference(SqlParser.ColumnReferenceContext ctx) {}

  public void exitColumnReference(SqlParser.ColumnReferenceContext ctx) {}

  public void enterNullLiteral(SqlParser.NullLiteralContext ctx) {}

  public void exitNullLiteral(SqlParser.NullLiteralContext ctx) {}

  public void enterRowConstructor(SqlParser.RowConstructorContext ctx) {}

  public void exitRowConstructor(SqlParser.RowConstructorContext ctx) {}

  public void enterSubscript(SqlParser.SubscriptContext ctx) {}

  public void exitSubscript(SqlParser.SubscriptContext ctx) {}

  public void enterSubqueryExpression(SqlParser.SubqueryExpressionContext ctx) {}

  public void exitSubqueryExpression(SqlParser.SubqueryExpressionContext ctx) {}

  public void enterBinaryLiteral(SqlParser.BinaryLiteralContext ctx) {}

  public void exitBinaryLiteral(SqlParser.BinaryLiteralContext ctx) {}

  public void enterExtract(SqlParser.ExtractContext ctx) {}

  public void exitExtract(SqlParser.ExtractContext ctx) {}

  public void enterStringLiteral(SqlParser.StringLiteralContext ctx) {}

  public void exitStringLiteral(SqlParser.StringLiteralContext ctx) {}

  public void enterArrayConstructor(SqlParser.ArrayConstructorContext ctx) {}

  public void exitArrayConstructor(SqlParser.ArrayConstructorContext ctx) {}

  /**
   * Arguments are child subtrees walked in order, so an exitFunctionCall override that collects
   * them from a stack receives them reversed. With arguments a, b, c, the pops yield c, b, a.
   */
  public void enterFunctionCall(SqlParser.FunctionCallContext ctx) {}

  public void exitFunctionCall(SqlParser.FunctionCallContext ctx) {}

  public void enterExists(SqlParser.ExistsContext ctx) {}

  public void exitExists(SqlParser.ExistsContext ctx) {}

  public void enterPosition(SqlParser.PositionContext ctx) {}

  public void exitPosition(SqlParser.PositionContext ctx) {}

  public void enterSearchedCase(SqlParser.SearchedCaseContext ctx) {}

  public void exitSearchedCase(SqlParser.SearchedCaseContext ctx) {}

  public void enterGroupingOperation(SqlParser.GroupingOperationContext ctx) {}

  public void exitGroupingOperation(SqlParser.GroupingOperationContext ctx) {}

  public void enterBasicStringLiteral(SqlParser.BasicStringLiteralContext ctx) {}

  public void exitBasicStringLiteral(SqlParser.BasicStringLiteralContext ctx) {}

  public void enterUnicodeStringLiteral(SqlParser.UnicodeStringLiteralContext ctx) {}

  public void exitUnicodeStringLiteral(SqlParser.UnicodeStringLiteralContext ctx) {}

  public void enterNullTreatment(SqlParser.NullTreatmentContext ctx) {}

  public void exitNullTreatment(SqlParser.NullTreatmentContext ctx) {}

  public void enterTimeZoneInterval(SqlParser.TimeZoneIntervalContext ctx) {}

  public void exitTimeZoneInterval(SqlParser.TimeZoneIntervalContext ctx) {}

  public void enterTimeZoneString(SqlParser.TimeZoneStringContext ctx) {}

  public void exitTimeZoneString(SqlParser.TimeZoneStringContext ctx) {}

  public void enterComparisonOperator(SqlParser.ComparisonOperatorContext ctx) {}

  public void exitComparisonOperator(SqlParser.ComparisonOperatorContext ctx) {}

  public void enterComparisonQuantifier(SqlParser.ComparisonQuantifierContext ctx) {}

  public void exitComparisonQuantifier(SqlParser.ComparisonQuantifierContext ctx) {}

  public void enterBooleanValue(SqlParser.BooleanValueContext ctx) {}

  public void exitBooleanValue(SqlParser.BooleanValueContext ctx) {}

  public void enterInterval(SqlParser.IntervalContext ctx) {}

  public void exitInterval(SqlParser.IntervalContext ctx) {}

  public void enterIntervalField(SqlParser.IntervalFieldContext ctx) {}

  public void exitIntervalField(SqlParser.IntervalFieldContext ctx) {}

  public void enterNormalForm(SqlParser.NormalFormContext ctx) {}

  public void exitNormalForm(SqlParser.NormalFormContext ctx) {}

  public void enterTypes(SqlParser.TypesContext ctx) {}

  public void exitTypes(SqlParser.TypesContext ctx) {}

  public void enterType(SqlParser.TypeContext ctx) {}

  public void exitType(SqlParser.TypeContext ctx) {}

  public void enterTypeParameter(SqlParser.TypeParameterContext ctx) {}

  public void exitTypeParameter(SqlParser.TypeParameterContext ctx) {}

  public void enterBaseType(SqlParser.BaseTypeContext ctx) {}

  public void exitBaseType(SqlParser.BaseTypeContext ctx) {}

  /**
   * Where when clauses are children of a case node, each clause's enter/exit pair fires in source
   * order between the case node's enter and exit. With two clauses the sequence is enter case,
   * clause 1 enter/exit, clause 2 enter/exit, exit case.
   */
  public void enterWhenClause(SqlParser.WhenClauseContext ctx) {}

  public void exitWhenClause(SqlParser.WhenClauseContext ctx) {}

  public void enterFilter(SqlParser.FilterContext ctx) {}

  public void exitFilter(SqlParser.FilterContext ctx) {}

  public void enterOver(SqlParser.OverContext ctx) {}

  public void exitOver(SqlParser.OverContext ctx) {}

  public void enterWindowFrame(SqlParser.WindowFrameContext ctx) {}

  public void exitWindowFrame(SqlParser.WindowFrameContext ctx) {}

  public void enterUnboundedFrame(SqlParser.UnboundedFrameContext ctx) {}

  public void exitUnboundedFrame(SqlParser.UnboundedFrameContext ctx) {}

  public void enterCurrentRowBound(SqlParser.CurrentRowBoundContext ctx) {}

  public void exitCurrentRowBound(SqlParser.CurrentRowBoundContext ctx) {}

  public void enterBoundedFrame(SqlParser.BoundedFrameContext ctx) {}

  public void exitBoundedFrame(SqlParser.BoundedFrameContext ctx) {}

  public void enterExplainFormat(SqlParser.ExplainFormatContext ctx) {}

  public void exitExplainFormat(SqlParser.ExplainFormatContext ctx) {}

  public void enterExplainType(SqlParser.ExplainTypeContext ctx) {}

  public void exitExplainType(SqlParser.ExplainTypeContext ctx) {}

  public void enterIsolationLevel(SqlParser.IsolationLevelContext ctx) {}

  public void exitIsolationLevel(SqlParser.IsolationLevelContext ctx) {}

  public void enterTransactionAccessMode(SqlParser.TransactionAccessModeContext ctx) {}

  public void exitTransactionAccessMode(SqlParser.TransactionAccessModeContext ctx) {}

  public void enterReadUncommitted(SqlParser.ReadUncommittedContext ctx) {}

  public void exitReadUncommitted(SqlParser.ReadUncommittedContext ctx) {}

  public void enterReadCommitted(SqlParser.ReadCommittedContext ctx) {}

  public void exitReadCommitted(SqlParser.ReadCommittedContext ctx) {}

  public void enterRepeatableRead(SqlParser.RepeatableReadContext ctx) {}

  public void exitRepeatableRead(SqlParser.RepeatableReadContext ctx) {}

  public void enterSerializable(SqlParser.SerializableContext ctx) {}

  public void exitSerializable(SqlParser.SerializableContext ctx) {}

  public void enterPositionalArgument(SqlParser.PositionalArgumentContext ctx) {}

  public void exitPositionalArgument(SqlParser.PositionalArgumentContext ctx) {}

  public void enterNamedArgument(SqlParser.NamedArgumentContext ctx) {}

  public void exitNamedArgument(SqlParser.NamedArgumentContext ctx) {}

  public void enterPrivilege(SqlParser.PrivilegeContext ctx) {}

  public void exitPrivilege(SqlParser.PrivilegeContext ctx) {}

  /**
   * One callback serves a rule wherever it appears in the tree. A subclass that records names here
   * sees every occurrence and must consult its own state, such as a flag set in an enclosing enter
   * method, to tell the contexts apart.
   */
  public void enterQualifiedName(SqlParser.QualifiedNameContext ctx) {}

  public void exitQualifiedName(SqlParser.QualifiedNameContext ctx) {}

  public void enterCurrentRoleGrantor(SqlParser.CurrentRoleGrantorContext ctx) {}

  public void exitCurrentRoleGrantor(SqlParser.CurrentRoleGrantorContext ctx) {}

  public void enterSpecifiedPrincipal(SqlParser.SpecifiedPrincipalContext ctx) {}

  public void exitSpecifiedPrincipal(SqlParser.SpecifiedPrincipalContext ctx) {}

  public void enterUserPrincipal(SqlParser.UserPrincipalContext ctx) {}

  public void exitUserPrincipal(SqlParser.UserPrincipalContext ctx) {}

  public void enterRolePrincipal(SqlParser.RolePrincipalContext ctx) {}

  public void exitRolePrincipal(SqlParser.RolePrincipalContext ctx) {}

  public void enterUnspecifiedPrincipal(SqlParser.UnspecifiedPrincipalContext ctx) {}

  public void exitUnspecifiedPrincipal(SqlParser.UnspecifiedPrincipalContext ctx) {}

  public void enterRoles(SqlParser.RolesContext ctx) {}

  public void exitRoles(SqlParser.RolesContext ctx) {}

  /**
   * Each identifier form has its own context class and pair of callbacks. A subclass handling only
   * the unquoted form will skip the quoted, back-quoted and digit forms, which fall through to the
   * empty methods below.
   */
  public void enterUnquotedIdentifier(SqlParser.UnquotedIdentifierContext ctx) {}

  public void exitUnquotedIdentifier(SqlParser.UnquotedIdentifierContext ctx) {}

  public void enterQuotedIdentifier(SqlParser.QuotedIdentifierContext ctx) {}

  public void exitQuotedIdentifier(SqlParser.QuotedIdentifierContext ctx) {}

  public void enterBackQuotedIdentifier(SqlParser.BackQuotedIdentifierContext ctx) {}

  public void exitBackQuotedIdentifier(SqlParser.BackQuotedIdentifierContext ctx) {}

  public void enterDigitIdentifier(SqlParser.DigitIdentifierContext ctx) {}

  public void exitDigitIdentifier(SqlParser.DigitIdentifierContext ctx) {}

  /**
   * The numeric forms below are split the same way: decimal, double, integer and big-integer nodes
   * each reach only their own pair. A subclass converting numbers must override every form it
   * expects to see.
   */
  public void enterDecimalLiteral(SqlParser.DecimalLiteralContext ctx) {}

  public void exitDecimalLiteral(SqlParser.DecimalLiteralContext ctx) {}

  public void enterDoubleLiteral(SqlParser.DoubleLiteralContext ctx) {}

  public void exitDoubleLiteral(SqlParser.DoubleLiteralContext ctx) {}

  public void enterIntegerLiteral(SqlParser.IntegerLiteralContext ctx) {}

  public void exitIntegerLiteral(SqlParser.IntegerLiteralContext ctx) {}

  public void enterBigIntLiteral(SqlParser.BigIntLiteralContext ctx) {}

  public void exitBigIntLiteral(SqlParser.BigIntLiteralContext ctx) {}

  public void enterNonReserved(SqlParser.NonReservedContext ctx) {}

  public void exitNonReserved(SqlParser.NonReservedContext ctx) {}

  /**
   * Called for every rule node before the node-specific enter method, so overriding it alone
   * suffices for generic work such as counting nodes. For a parent with one rule child, the order
   * is enterEveryRule(parent), enterParent, enterEveryRule(child), enterChild, exitChild,
   * exitEveryRule(child), exitParent, exitEveryRule(parent).
   */
  public void enterEveryRule(ParserRuleContext ctx) {}

  /**
   * Runs after the node-specific exit, so it is the last callback for each rule node. An exception
   * thrown from any override propagates out of the walk and stops it, leaving later nodes
   * unvisited.
   */
  public void exitEveryRule(ParserRuleContext ctx) {}

  /**
   * Receives each ordinary token leaf, keywords and punctuation included, with no enter/exit pair
   * around it. node.getSymbol() yields the token, from which a subclass can read its text, type or
   * position.
   */
  public void visitTerminal(TerminalNode node) {}

  /**
   * The walker calls this instead of visitTerminal for leaves the parser inserted during error
   * recovery. With this empty body such leaves pass unnoticed, so a subclass that must reject
   * input containing recovered errors has to override it.
   */
  public void visitErrorNode(ErrorNode node) {}
}
