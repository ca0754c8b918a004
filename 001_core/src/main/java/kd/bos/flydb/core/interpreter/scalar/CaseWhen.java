/*
 * Evaluates a searched CASE expression: conditions are tested in list order, and the first one
 * that yields TRUE selects the result expression at the same position; otherwise the else
 * expression is used.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.util.ArrayList;
import java.util.List;

public class CaseWhen extends BaseScalarEvaluation {
    private List<ScalarEvaluation> whenEvaluations;
    private List<ScalarEvaluation> thenEvaluations;
    private ScalarEvaluation elseEvaluation;

    public CaseWhen(List<ScalarEvaluation> whenEvaluations, List<ScalarEvaluation> thenEvaluations, ScalarEvaluation elseEvaluation) {
        this.whenEvaluations = whenEvaluations;
        this.thenEvaluations = thenEvaluations;
        // thenEvaluations must not be empty, since get(0) below throws otherwise, and it must hold
        // at least as many entries as whenEvaluations.
        this.elseEvaluation = elseEvaluation;
        //初始类型取第一个分支，求值时按命中的分支动态更新
        this.type = thenEvaluations.get(0).getType();
    }

    @Override
    public Object eval(Object[] inputs) {
        for (int i = 0; i < whenEvaluations.size(); i++) {
            // A null or FALSE condition falls through to the next branch; a non-Boolean value
            // throws ClassCastException at this cast.
            Boolean condition = (Boolean) whenEvaluations.get(i).eval(inputs);
            if (Boolean.TRUE.equals(condition)) {
                ScalarEvaluation thenEvaluation = thenEvaluations.get(i);
                this.type = thenEvaluation.getType();
                return thenEvaluation.eval(inputs);
            }
        }
        this.type = elseEvaluation.getType();
        return elseEvaluation.eval(inputs);
    }

    @Override
    protected List<ScalarEvaluation> getChild() {
        List<ScalarEvaluation> list = new ArrayList<>(whenEvaluations);
        list.addAll(thenEvaluations);
        list.add(elseEvaluation);
        return list;
    }
}
