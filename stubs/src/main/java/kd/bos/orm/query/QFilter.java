// Stands in for the host platform's class kd.bos.orm.query.QFilter (only the members flydb calls).
package kd.bos.orm.query;

/**
 * A filter over an entity's properties: an expression with ? parameters, e.g. "id=?".
 */
public class QFilter {
    private final String expression;
    private final Object[] params;

    private QFilter(String expression, Object[] params) {
        this.expression = expression;
        this.params = params == null ? new Object[0] : params;
    }

    public static QFilter of(String expression, Object... params) {
        int marks = 0;
        for (int i = 0; i < expression.length(); i++) {
            if (expression.charAt(i) == '?') {
                marks++;
            }
        }
        if (marks != (params == null ? 0 : params.length)) {
            throw new IllegalArgumentException("Filter " + expression + " has " + marks + " parameters, got "
                    + (params == null ? 0 : params.length));
        }
        return new QFilter(expression, params);
    }

    public String getExpression() {
        return expression;
    }

    public Object[] getParams() {
        return params;
    }
}
