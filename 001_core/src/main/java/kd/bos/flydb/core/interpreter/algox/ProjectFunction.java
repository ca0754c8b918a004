/*
 * Computes projected rows: each ScalarEvaluation in the list is evaluated against the input row's
 * values, and the results, in list order, form the output row. The output row meta is derived
 * once, in the constructor, from the given DataType through CompilerHelp.convertRowType.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.sql.type.DataType;

public class ProjectFunction extends MapFunction {
    private DataType type;
    private List<ScalarEvaluation> list;
    private RowMeta rowMeta;

    public ProjectFunction(DataType type, List<ScalarEvaluation> list){
        this.type = type;
        this.list = list;
        this.rowMeta = CompilerHelp.convertRowType(type);
    }

    /**
     * Leaves every field null; map and getResultRowMeta depend on the list and the meta that the
     * other constructor sets.
     */
    public ProjectFunction(){
    }

    @Override
    public RowX map(RowX rowX) {
        Object[] sourceValues = rowX.values();
        // The output width equals the number of evaluations, not the input width: three
        // expressions over a five-column row give three values.
        Object[] values = new Object[list.size()];
        for(int i = 0;i < list.size(); ++i){
            values[i] = list.get(i).eval(sourceValues);
        }
        return new RowX(values);
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
