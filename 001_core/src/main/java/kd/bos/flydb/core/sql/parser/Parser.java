/*
 * Parses one SQL statement with the ANTLR-generated lexer and parser, then turns the parse tree
 * into a SqlNode with ASTBuilder. Syntax errors are collected by an error listener that is reused
 * across calls and cleared at the start of each parse. After parsing, the tree's own exception is
 * handled first and then the first collected error. The default handler converts it to a
 * CoreException and throws it, so no tree is built. Both listener and handler can be swapped
 * through setters; a replacement listener must return a mutable list, since parse clears it.
 */
package kd.bos.flydb.core.sql.parser;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.parser.antlr4.SqlLexer;
import kd.bos.flydb.core.sql.parser.antlr4.SqlParser;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

/**
 * 统一的SQL解析器
 */
public class Parser {

    /** sql语句配置类对象 */
    @SuppressWarnings("unused")
    private ParserConfig config;

    /** 解析时的异常收集监听器 */
    private ErrorListener errorListener = new ErrorListenerImpl();

    /** 解析时的异常处理器 */
    private ExceptionHandle exceptionHandle = new ExceptionHandleImpl();

    public Parser(ParserConfig config) {
        this.config = config;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setExceptionHandle(ExceptionHandle exceptionHandle) {
        this.exceptionHandle = exceptionHandle;
    }

    /**
     * Each call builds a fresh lexer, token stream and parser over the given string, so no ANTLR
     * state carries between statements.
     */
    public SqlParser getParser(String sql) {
        SqlLexer lexer = new SqlLexer(CharStreams.fromString(sql));
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        return new SqlParser(tokens);
    }

    /**
     * 从sql字符串中解析出一条sql
     */
    public SqlNode parse(String sql) {
        SqlParser parser = getParser(sql);
        // Errors collected for an earlier statement are dropped.
        errorListener.getExceptions().clear();
        // Removing the listeners ANTLR attaches by default leaves the collecting listener as the
        // only one that receives syntax errors.
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);
        ParserRuleContext parseTree = parser.singleStatement();
        // exception from antlr4 parser
        if (parseTree.exception != null) {
            // The exception recorded on the tree takes precedence over the collected errors.
            exceptionHandle.handle(parseTree.exception);
        }
        // exception from errorListener
        if (!errorListener.getExceptions().isEmpty()) {
            // Only the first collected error is reported, even when several were recorded.
            exceptionHandle.handle(errorListener.getExceptions().get(0));
        }
        ASTBuilder builder = new ASTBuilder();
        // Reached only when the handler did not throw; with the default handler, that means no
        // error was found.
        return parseTree.accept(builder);
    }

    /**
     * Records every syntax error ANTLR reports, in order, without throwing, so parsing can run to
     * the end.
     */
    private static class ErrorListenerImpl extends BaseErrorListener implements ErrorListener {

        private final List<Exception> exceptions = new ArrayList<>();

        public ErrorListenerImpl() {
        }

        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                                String msg, RecognitionException e) {
            super.syntaxError(recognizer, offendingSymbol, line, charPositionInLine, msg, e);
            // A raw RecognitionException is kept as is; otherwise the error is built from the
            // offending token's text, or from the position alone when there is no token.
            if (e != null) {
                exceptions.add(e);
            } else if (offendingSymbol instanceof Token) {
                exceptions.add(Exceptions.of(ErrorCode.SyntaxError, new SqlParserPosition(line, charPositionInLine), ((Token) offendingSymbol).getText()));
            } else {
                exceptions.add(Exceptions.of(ErrorCode.SyntaxError1, new SqlParserPosition(line, charPositionInLine)));
            }
        }

        @Override
        public List<Exception> getExceptions() {
            return exceptions;
        }

    }

    public static class ExceptionHandleImpl implements ExceptionHandle {

        /**
         * Despite the name, it only converts: CoreExceptions pass through unchanged, and other
         * exceptions become syntax-error CoreExceptions for handle to throw.
         */
        private static CoreException rethrow(Exception exception) {
            if (exception instanceof CoreException) {
                return (CoreException) exception;
            } else if (exception instanceof RecognitionException) {
                RecognitionException recognitionException = (RecognitionException) exception;
                Token token = recognitionException.getOffendingToken();
                // The position is taken from the offending token's line and column, and its text
                // goes into the message.
                return Exceptions.of(ErrorCode.SyntaxError, new SqlParserPosition(token.getLine(), token.getCharPositionInLine()), recognitionException.getOffendingToken().getText());
            }
            // Any other exception becomes a generic syntax error carrying only its message.
            return Exceptions.of(ErrorCode.SyntaxError2, exception.getMessage());
        }

        @Override
        public void handle(Exception exception) {
            // A null exception is ignored, so callers can pass the tree's exception field without
            // checking it.
            if (exception == null) {
                return;
            }
            throw rethrow(exception);
        }

    }

    public interface ErrorListener extends ANTLRErrorListener {

        /**
         * Parse clears and reads this list, so it must be the listener's live list, not a copy.
         */
        List<Exception> getExceptions();

    }

    public interface ExceptionHandle {

        void handle(Exception exception);

    }

}
