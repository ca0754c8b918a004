// The SQL grammar. ASTBuilder builds the SqlNode tree from its parse tree. The rule and label names
// give exactly the methods of the committed SqlVisitor and SqlBaseListener, and keywords match in
// any case while names and strings keep the text as written.
grammar Sql;

options { caseInsensitive = true; }

singleStatement
    : statement EOF
    ;

standaloneExpression
    : expression EOF
    ;

standaloneRoutineBody
    : routineBody EOF
    ;

statement
    : query                                                                    #statementDefault
    | USE identifier ('.' identifier)?                                         #use
    | SHOW DATABASES                                                           #showDatabases
    | SHOW SCHEMAS (WHERE where=booleanExpression)?                            #showSchemas
    | SHOW TABLES ((FROM | IN) qualifiedName)? (WHERE where=booleanExpression)?  #showTables
    | SHOW COLUMNS (FROM | IN) qualifiedName (WHERE where=booleanExpression)?  #showColumns
    | SHOW SESSIONS                                                            #showSessions
    | SHOW GLOBAL? VARIABLES (LIKE pattern=string)?                            #showVariables
    | SET key=string EQ value=string                                           #setSessionVariable
    ;

query
    : queryNoWith
    ;

tableElement
    : columnDefinition
    | likeClause
    ;

columnDefinition
    : identifier type (NOT NULL)?
    ;

likeClause
    : LIKE qualifiedName
    ;

properties
    : '(' property (',' property)* ')'
    ;

property
    : identifier EQ expression
    ;

sqlParameterDeclaration
    : identifier type
    ;

routineCharacteristics
    : routineCharacteristic*
    ;

routineCharacteristic
    : LANGUAGE language
    | determinism
    | nullCallClause
    ;

alterRoutineCharacteristics
    : alterRoutineCharacteristic*
    ;

alterRoutineCharacteristic
    : nullCallClause
    ;

routineBody
    : returnStatement
    | externalBodyReference
    ;

returnStatement
    : RETURN expression
    ;

externalBodyReference
    : EXTERNAL (NAME externalRoutineName)?
    ;

language
    : identifier
    ;

determinism
    : NOT? DETERMINISTIC
    ;

nullCallClause
    : RETURNS NULL ON NULL INPUT
    | CALLED ON NULL INPUT
    ;

externalRoutineName
    : identifier
    ;

// LIMIT n, or LIMIT offset, n
queryNoWith
    : queryTerm (ORDER BY sortItem (',' sortItem)*)? (LIMIT INTEGER_VALUE (',' INTEGER_VALUE)?)?
    ;

queryTerm
    : queryPrimary                                                             #queryTermDefault
    ;

queryPrimary
    : querySpecification                                                       #queryPrimaryDefault
    ;

subquery
    : '(' queryNoWith ')'
    ;

sortItem
    : expression ordering=(ASC | DESC)?
    ;

querySpecification
    : SELECT selectItem (',' selectItem)*
      (FROM relation (',' relation)*)?
      (WHERE where=booleanExpression)?
      (GROUP BY groupBy)?
      (HAVING having=booleanExpression)?
    ;

groupBy
    : groupingElement (',' groupingElement)*
    ;

// groupingSet comes first so that "(a, b)" is taken as a grouping set, not as a row
groupingElement
    : '(' expression (',' expression)* ')'                                     #groupingSet
    | expression                                                               #singleGroupingSet
    ;

namedQuery
    : identifier columnAliases? AS '(' query ')'
    ;

setQuantifier
    : DISTINCT
    | ALL
    ;

selectItem
    : expression (AS? identifier)?                                             #selectSingle
    | (qualifiedName '.')? ASTERISK                                            #selectAll
    ;

relation
    : left=relation
      ( CROSS JOIN right=sampledRelation
      | joinType JOIN rightRelation=relation joinCriteria
      | NATURAL joinType JOIN right=sampledRelation
      )                                                                        #joinRelation
    | sampledRelation                                                          #relationDefault
    ;

joinType
    : INNER
    | LEFT OUTER?
    | RIGHT OUTER?
    | FULL OUTER?
    ;

joinCriteria
    : ON booleanExpression
    ;

sampledRelation
    : aliasedRelation
    ;

sampleType
    : BERNOULLI
    | SYSTEM
    ;

// ASTBuilder rejects column aliases, and would ignore them after a table alias, so they stand alone
aliasedRelation
    : relationPrimary (AS? identifier | columnAliases)?
    ;

columnAliases
    : '(' identifier (',' identifier)* ')'
    ;

relationPrimary
    : qualifiedName                                                            #tableName
    | '(' query ')'                                                            #subqueryRelation
    ;

expression
    : booleanExpression
    ;

// NOT binds tighter than AND, and AND tighter than OR
booleanExpression
    : valueExpression predicate[$valueExpression.ctx]?                         #predicated
    | NOT booleanExpression                                                    #logicalNot
    | left=booleanExpression operator=AND right=booleanExpression              #logicalBinary
    | left=booleanExpression operator=OR right=booleanExpression               #logicalBinary
    ;

// value is the left operand, the valueExpression before the predicate
predicate[ParserRuleContext value]
    : comparisonOperator right=valueExpression                                 #comparison
    | comparisonOperator comparisonQuantifier '(' query ')'                   #quantifiedComparison
    | NOT? BETWEEN lower=valueExpression AND upper=valueExpression             #between
    | NOT? IN '(' expression (',' expression)* ')'                             #inList
    | NOT? IN '(' query ')'                                                    #inSubquery
    | NOT? LIKE pattern=valueExpression (ESCAPE escape=valueExpression)?       #like
    | IS NOT? NULL                                                             #nullPredicate
    | IS NOT? DISTINCT FROM right=valueExpression                              #distinctFrom
    ;

valueExpression
    : primaryExpression                                                        #valueExpressionDefault
    | operator=(MINUS | PLUS) valueExpression                                  #arithmeticUnary
    | left=valueExpression operator=(ASTERISK | SLASH | PERCENT) right=valueExpression  #arithmeticBinary
    | left=valueExpression operator=(PLUS | MINUS) right=valueExpression       #arithmeticBinary
    // ASTBuilder builds no node for || and AT (it would keep only the right-hand side), so they
    // are switched off and give a syntax error
    | left=valueExpression {false}? CONCAT right=valueExpression               #concatenation
    | valueExpression {false}? AT (timeZoneInterval | timeZoneString)          #atTimeZone
    ;

primaryExpression
    : NULL                                                                     #nullLiteral
    | identifier string                                                        #typeConstructor
    | '{' IDENTIFIER STRING '}'                                                #ksqlTimeLiteral
    | (decimalLiteral | doubleLiteral | integerLiteral | bigIntLiteral)        #numericLiteral
    | booleanValue                                                             #booleanLiteral
    | string                                                                   #stringLiteral
    | '?'                                                                      #parameter
    | qualifiedName '(' ASTERISK ')'                                           #functionCall
    | qualifiedName '(' (expression (',' expression)*)? ')'                    #functionCall
    | CASE valueExpression whenClause+ (ELSE elseExpression=expression)? END   #simpleCase
    | CASE whenClause+ (ELSE elseExpression=expression)? END                   #searchedCase
    | CAST '(' expression AS type ')'                                          #cast
    | identifier                                                               #columnReference
    | base=primaryExpression '.' fieldName=identifier                          #dereference
    | name=CURRENT_DATE                                                        #specialDateTimeFunction
    | name=CURRENT_TIME ('(' precision=INTEGER_VALUE ')')?                     #specialDateTimeFunction
    | name=CURRENT_TIMESTAMP ('(' precision=INTEGER_VALUE ')')?                #specialDateTimeFunction
    | name=LOCALTIME ('(' precision=INTEGER_VALUE ')')?                        #specialDateTimeFunction
    | name=LOCALTIMESTAMP ('(' precision=INTEGER_VALUE ')')?                   #specialDateTimeFunction
    | '(' expression ')'                                                       #parenthesizedExpression
    // ASTBuilder builds no node for the forms below (it would get null, and a WHERE holding only
    // such a form would be dropped), so they are switched off and give a syntax error
    | {false}? interval                                                        #intervalLiteral
    | {false}? BINARY_LITERAL                                                  #binaryLiteral
    | {false}? POSITION '(' valueExpression IN valueExpression ')'             #position
    | {false}? '(' expression (',' expression)+ ')'                            #rowConstructor
    | {false}? identifier '->' expression                                      #lambda
    | {false}? '(' query ')'                                                   #subqueryExpression
    | {false}? EXISTS '(' query ')'                                            #exists
    | {false}? ARRAY '[' (expression (',' expression)*)? ']'                   #arrayConstructor
    | value=primaryExpression {false}? '[' index=valueExpression ']'           #subscript
    | {false}? SUBSTRING '(' valueExpression FROM valueExpression (FOR valueExpression)? ')'  #substring
    | {false}? NORMALIZE '(' valueExpression (',' normalForm)? ')'             #normalize
    | {false}? EXTRACT '(' identifier FROM valueExpression ')'                 #extract
    | {false}? GROUPING '(' (qualifiedName (',' qualifiedName)*)? ')'          #groupingOperation
    ;

string
    : STRING                                                                   #basicStringLiteral
    | {false}? UNICODE_STRING (UESCAPE STRING)?                                #unicodeStringLiteral
    ;

nullTreatment
    : (IGNORE | RESPECT) NULLS
    ;

timeZoneInterval
    : ZONE interval
    ;

timeZoneString
    : ZONE string
    ;

comparisonOperator
    : EQ | NEQ | LT | LTE | GT | GTE
    ;

comparisonQuantifier
    : ALL | SOME | ANY
    ;

booleanValue
    : TRUE | FALSE
    ;

interval
    : INTERVAL (PLUS | MINUS)? string intervalField (TO intervalField)?
    ;

intervalField
    : YEAR | MONTH | DAY | HOUR | MINUTE | SECOND
    ;

normalForm
    : NFD | NFC | NFKD | NFKC
    ;

types
    : '(' (type (',' type)*)? ')'
    ;

// a type name only; CAST reads it as one identifier
type
    : baseType
    ;

typeParameter
    : INTEGER_VALUE
    | type
    ;

baseType
    : identifier
    ;

whenClause
    : WHEN condition=expression THEN result=expression
    ;

filter
    : FILTER '(' WHERE booleanExpression ')'
    ;

over
    : OVER '(' (PARTITION BY expression (',' expression)*)? (ORDER BY sortItem (',' sortItem)*)? windowFrame? ')'
    ;

windowFrame
    : (RANGE | ROWS) (unboundedFrame | currentRowBound | boundedFrame)
    ;

unboundedFrame
    : UNBOUNDED (PRECEDING | FOLLOWING)
    ;

currentRowBound
    : CURRENT ROW
    ;

boundedFrame
    : expression (PRECEDING | FOLLOWING)
    ;

explainFormat
    : FORMAT (TEXT | GRAPHVIZ | JSON)
    ;

explainType
    : TYPE (LOGICAL | DISTRIBUTED | VALIDATE | IO)
    ;

isolationLevel
    : ISOLATION LEVEL (readUncommitted | readCommitted | repeatableRead | serializable)
    ;

transactionAccessMode
    : READ (ONLY | WRITE)
    ;

readUncommitted
    : READ UNCOMMITTED
    ;

readCommitted
    : READ COMMITTED
    ;

repeatableRead
    : REPEATABLE READ
    ;

serializable
    : SERIALIZABLE
    ;

positionalArgument
    : expression
    ;

namedArgument
    : identifier '=>' expression
    ;

privilege
    : SELECT
    | identifier
    ;

qualifiedName
    : identifier ('.' identifier)*
    ;

currentRoleGrantor
    : CURRENT_ROLE
    ;

specifiedPrincipal
    : userPrincipal
    | rolePrincipal
    | unspecifiedPrincipal
    ;

userPrincipal
    : USER identifier
    ;

rolePrincipal
    : ROLE identifier
    ;

unspecifiedPrincipal
    : identifier
    ;

roles
    : identifier (',' identifier)*
    ;

identifier
    : IDENTIFIER                                                               #unquotedIdentifier
    | QUOTED_IDENTIFIER                                                        #quotedIdentifier
    | nonReserved                                                              #unquotedIdentifier
    | BACKQUOTED_IDENTIFIER                                                    #backQuotedIdentifier
    | DIGIT_IDENTIFIER                                                         #digitIdentifier
    ;

decimalLiteral
    : DECIMAL_VALUE
    ;

doubleLiteral
    : DOUBLE_VALUE
    ;

integerLiteral
    : INTEGER_VALUE
    ;

bigIntLiteral
    : BIGINT_VALUE
    ;

nonReserved
    : ANY | ARRAY | BERNOULLI | CALLED | COLUMNS | COMMITTED | CURRENT | CURRENT_ROLE
    | DATABASES | DAY | DETERMINISTIC | DISTRIBUTED | EXTERNAL | EXTRACT | FILTER | FOLLOWING
    | FORMAT | GLOBAL | GRAPHVIZ | GROUPING | HOUR | IGNORE | INPUT | INTERVAL
    | IO | ISOLATION | JSON | LANGUAGE | LEVEL | LOGICAL | MINUTE | MONTH
    | NAME | NFC | NFD | NFKC | NFKD | NORMALIZE | NULLS | ONLY
    | OVER | PARTITION | POSITION | PRECEDING | RANGE | READ | REPEATABLE | RESPECT
    | RETURN | RETURNS | ROLE | ROW | ROWS | SCHEMAS | SECOND | SERIALIZABLE
    | SESSIONS | SET | SHOW | SOME | SUBSTRING | SYSTEM | TABLES | TEXT
    | TO | TYPE | UESCAPE | UNBOUNDED | UNCOMMITTED | USE | USER | VALIDATE
    | VARIABLES | WRITE | YEAR | ZONE
    ;

// Token numbers follow the order of the rules below, after the punctuation written as literals in
// the parser rules (those are numbered first). The keywords are in alphabetical order, except that
// DATABASES, LOCALTIME and LOCALTIMESTAMP keep the places that number the date/time keywords
// CURRENT_DATE=42, CURRENT_TIME=44, CURRENT_TIMESTAMP=45, LOCALTIME=110 and LOCALTIMESTAMP=111.
// ASTBuilder tells those keywords apart through the generated token constants, not by number.

EQ : '=' ;
NEQ : '<>' | '!=' ;
LT : '<' ;
LTE : '<=' ;
GT : '>' ;
GTE : '>=' ;
PLUS : '+' ;
MINUS : '-' ;
ASTERISK : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
CONCAT : '||' ;

ALL : 'ALL' ;
AND : 'AND' ;
ANY : 'ANY' ;
ARRAY : 'ARRAY' ;
AS : 'AS' ;
ASC : 'ASC' ;
AT : 'AT' ;
BERNOULLI : 'BERNOULLI' ;
BETWEEN : 'BETWEEN' ;
BY : 'BY' ;
CALLED : 'CALLED' ;
CASE : 'CASE' ;
CAST : 'CAST' ;
COLUMNS : 'COLUMNS' ;
COMMITTED : 'COMMITTED' ;
CROSS : 'CROSS' ;
CURRENT : 'CURRENT' ;
DATABASES : 'DATABASES' ;
CURRENT_DATE : 'CURRENT_DATE' ;
CURRENT_ROLE : 'CURRENT_ROLE' ;
CURRENT_TIME : 'CURRENT_TIME' ;
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ;
DAY : 'DAY' ;
DESC : 'DESC' ;
DETERMINISTIC : 'DETERMINISTIC' ;
DISTINCT : 'DISTINCT' ;
DISTRIBUTED : 'DISTRIBUTED' ;
ELSE : 'ELSE' ;
END : 'END' ;
ESCAPE : 'ESCAPE' ;
EXISTS : 'EXISTS' ;
EXTERNAL : 'EXTERNAL' ;
EXTRACT : 'EXTRACT' ;
FALSE : 'FALSE' ;
FILTER : 'FILTER' ;
FOLLOWING : 'FOLLOWING' ;
FOR : 'FOR' ;
FORMAT : 'FORMAT' ;
FROM : 'FROM' ;
FULL : 'FULL' ;
GLOBAL : 'GLOBAL' ;
GRAPHVIZ : 'GRAPHVIZ' ;
GROUP : 'GROUP' ;
GROUPING : 'GROUPING' ;
HAVING : 'HAVING' ;
HOUR : 'HOUR' ;
IGNORE : 'IGNORE' ;
IN : 'IN' ;
INNER : 'INNER' ;
INPUT : 'INPUT' ;
INTERVAL : 'INTERVAL' ;
IO : 'IO' ;
IS : 'IS' ;
ISOLATION : 'ISOLATION' ;
JOIN : 'JOIN' ;
JSON : 'JSON' ;
LANGUAGE : 'LANGUAGE' ;
LEFT : 'LEFT' ;
LEVEL : 'LEVEL' ;
LIKE : 'LIKE' ;
LIMIT : 'LIMIT' ;
LOGICAL : 'LOGICAL' ;
MINUTE : 'MINUTE' ;
MONTH : 'MONTH' ;
NAME : 'NAME' ;
NATURAL : 'NATURAL' ;
NFC : 'NFC' ;
NFD : 'NFD' ;
NFKC : 'NFKC' ;
NFKD : 'NFKD' ;
NORMALIZE : 'NORMALIZE' ;
NOT : 'NOT' ;
NULL : 'NULL' ;
NULLS : 'NULLS' ;
ON : 'ON' ;
ONLY : 'ONLY' ;
OR : 'OR' ;
ORDER : 'ORDER' ;
OUTER : 'OUTER' ;
OVER : 'OVER' ;
PARTITION : 'PARTITION' ;
POSITION : 'POSITION' ;
PRECEDING : 'PRECEDING' ;
RANGE : 'RANGE' ;
READ : 'READ' ;
REPEATABLE : 'REPEATABLE' ;
LOCALTIME : 'LOCALTIME' ;
LOCALTIMESTAMP : 'LOCALTIMESTAMP' ;
RESPECT : 'RESPECT' ;
RETURN : 'RETURN' ;
RETURNS : 'RETURNS' ;
RIGHT : 'RIGHT' ;
ROLE : 'ROLE' ;
ROW : 'ROW' ;
ROWS : 'ROWS' ;
SCHEMAS : 'SCHEMAS' ;
SECOND : 'SECOND' ;
SELECT : 'SELECT' ;
SERIALIZABLE : 'SERIALIZABLE' ;
SESSIONS : 'SESSIONS' ;
SET : 'SET' ;
SHOW : 'SHOW' ;
SOME : 'SOME' ;
SUBSTRING : 'SUBSTRING' ;
SYSTEM : 'SYSTEM' ;
TABLES : 'TABLES' ;
TEXT : 'TEXT' ;
THEN : 'THEN' ;
TO : 'TO' ;
TRUE : 'TRUE' ;
TYPE : 'TYPE' ;
UESCAPE : 'UESCAPE' ;
UNBOUNDED : 'UNBOUNDED' ;
UNCOMMITTED : 'UNCOMMITTED' ;
USE : 'USE' ;
USER : 'USER' ;
VALIDATE : 'VALIDATE' ;
VARIABLES : 'VARIABLES' ;
WHEN : 'WHEN' ;
WHERE : 'WHERE' ;
WRITE : 'WRITE' ;
YEAR : 'YEAR' ;
ZONE : 'ZONE' ;

// the text is kept as written: quotes are not removed and doubled quotes are not unescaped here
STRING
    : '\'' ( ~'\'' | '\'\'' )* '\''
    ;

UNICODE_STRING
    : 'U&\'' ( ~'\'' | '\'\'' )* '\''
    ;

BINARY_LITERAL
    : 'X\'' ( ~'\'' )* '\''
    ;

// the number forms come before DIGIT_IDENTIFIER, which would match the same text
INTEGER_VALUE
    : DIGIT+
    ;

DECIMAL_VALUE
    : DIGIT+ '.' DIGIT*
    | '.' DIGIT+
    ;

DOUBLE_VALUE
    : DIGIT+ ('.' DIGIT*)? EXPONENT
    | '.' DIGIT+ EXPONENT
    ;

BIGINT_VALUE
    : DIGIT+ 'L'
    ;

IDENTIFIER
    : (LETTER | '_') (LETTER | DIGIT | '_')*
    ;

DIGIT_IDENTIFIER
    : DIGIT (LETTER | DIGIT | '_')+
    ;

QUOTED_IDENTIFIER
    : '"' ( ~'"' | '""' )* '"'
    ;

BACKQUOTED_IDENTIFIER
    : '`' ( ~'`' | '``' )* '`'
    ;

fragment EXPONENT
    : 'E' [+-]? DIGIT+
    ;

fragment DIGIT
    : [0-9]
    ;

fragment LETTER
    : [A-Z]
    ;

SIMPLE_COMMENT
    : '--' ~[\r\n]* '\r'? '\n'? -> channel(HIDDEN)
    ;

BRACKETED_COMMENT
    : '/*' .*? '*/' -> channel(HIDDEN)
    ;

WS
    : [ \r\n\t]+ -> channel(HIDDEN)
    ;

// any other character reaches the parser, which reports it as a syntax error
UNRECOGNIZED
    : .
    ;
