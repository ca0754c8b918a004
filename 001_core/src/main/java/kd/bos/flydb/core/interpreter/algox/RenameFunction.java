/*
 * Renames columns without changing data: map passes each row through as it is, while the result
 * meta pairs the new names with the source meta's data types by position.
 */
package kd.bos.flydb.core.interpreter.algox;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;

public class RenameFunction extends MapFunction {
    private final RowMeta rowMeta;
    public RenameFunction(RowMeta sourceMeta, String[] newNames){
        //sourceMeta.getDataTypes(另一个RowMeta)
        rowMeta = new RowMeta(newNames, sourceMeta.getDataTypes());
    }
    @Override
    public RowX map(RowX rowX) {
        return rowX;//直接返回，因为不需要改值
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
