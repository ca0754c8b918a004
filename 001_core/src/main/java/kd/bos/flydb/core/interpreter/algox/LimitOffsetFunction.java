/*
 * Applies OFFSET and LIMIT to each group passed to reduce. It skips the first offset rows,
 * collects up to limit rows, and then drains the rest of the group. Rows keep their layout, so
 * getResultRowMeta returns the meta given to the constructor.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.Iterator;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;

public class LimitOffsetFunction extends GroupReduceFunction {
    private final RowMeta rowMeta;
    private final Integer limit;
    private final Integer offset;
    public LimitOffsetFunction(RowMeta rowMeta, Integer offset, Integer limit){
        this.rowMeta = rowMeta;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void reduce(Iterable<RowX> iterable, Collector collector) {
        Iterator<RowX> iterator = iterable.iterator();
        // A null or non-positive offset skips nothing; a group with fewer rows than the offset
        // collects nothing at all.
        if(offset != null && offset > 0){
            for(int i = 0;i < offset;++i){
                if(!iterator.hasNext()){
                    return;
                }
                iterator.next();
            }
        }
        // Example: offset 2 and limit 3 over 10 rows collects rows 3 to 5, and the drain loop then
        // consumes rows 6 to 10. A limit of zero or less is not null, so that group yields no
        // rows.
        if(limit != null && limit > 0){
            for(int i = 0; i < limit; ++i){
                if(!iterator.hasNext()){
                    return;
                }
                collector.collect(iterator.next());
            }
        }
        // Consumes the remaining rows of the group, collecting them only when there is no limit.
        while(iterator.hasNext()){
            RowX row = iterator.next();
            if(limit == null){
                collector.collect(row);
            }
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
