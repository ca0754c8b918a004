/*
 * Leaf plan node that collects the parts of a query pushed down to a data source: select list,
 * source relation, filter, grouping with having, ordering, limit and offset. Each pushDown method
 * records its part and returns false when given nothing to push. Most of them first check the part
 * against the allowed TableScanTag set and refuse a second value for the same part, while filters
 * accumulate instead. Binding returns the node unchanged, and the node reports no inputs.
 */
package kd.bos.flydb.core.interpreter.bind;

import com.beust.jcommander.internal.Lists;

import java.util.Collections;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Join;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.TableScanTag;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class BindableDBDataSource implements RelNode, BindableNode {
    /**
     * Packed set of allowed push-down tags built by TableScanTag.create; checkTag tests each
     * incoming part against it through isAllow.
     */
    private final int tableScanTags = TableScanTag.create(TableScanTag.AGGREGATE, TableScanTag.JOIN, TableScanTag.FILTER, TableScanTag.ORDER_BY, TableScanTag.LIMIT, TableScanTag.OFFSET);
    private DataType dataType;
    private String id;
    private RexNodeList selectList;
    private RexNode filter;
    private RelNode from;
    private RexNodeList groupBy;
    private RexNode having;
    private RelNode aggregate;
    private RexNodeList orderBy;
    private RexNode limit;
    private RexNode offset;

    public BindableDBDataSource(DataType dataType){
        this.dataType = dataType;
    }

    @Override
    public BindableNode bind(Context context) {
        // 不需要做任何处理
        return this;
    }

    private void checkTag(TableScanTag tag){
        if(!TableScanTag.isAllow(tableScanTags, tag)){
            // Throws UnsupportedPushDown, carrying this source's id and the tag name, when the tag
            // is not allowed.
            throw Exceptions.of(ErrorCode.UnsupportedPushDown, this.id, tag.name());
        }
    }

    public boolean pushDownLimit(RexNode limit){
        // The tag check runs before the null check, so even a null limit throws if LIMIT is not
        // allowed; offset and order by follow the same order.
        checkTag(TableScanTag.LIMIT);
        if(limit == null)
            return false;
        // A second non-null limit throws InnerUnexpected_RBOErrorRexHasExists instead of replacing
        // the first one.
        if(this.limit != null){
            throw Exceptions.of(ErrorCode.InnerUnexpected_RBOErrorRexHasExists, TableScanTag.LIMIT.name());
        }
        this.limit = limit;
        return true;
    }

    public boolean pushDownOffset(RexNode offset){
        checkTag(TableScanTag.OFFSET);
        if(offset == null)
            return false;
        if(this.offset != null){
            throw Exceptions.of(ErrorCode.InnerUnexpected_RBOErrorRexHasExists, TableScanTag.OFFSET.name());
        }
        this.offset = offset;
        return true;
    }

    public boolean pushDownOrderBy(RexNodeList orderBy){
        checkTag(TableScanTag.ORDER_BY);
        // An empty order list counts as nothing to push and returns false, just as null does.
        if(orderBy == null || orderBy.isEmpty())
            return false;
        if(this.orderBy != null){
            throw Exceptions.of(ErrorCode.InnerUnexpected_RBOErrorRexHasExists, TableScanTag.ORDER_BY.name());
        }
        this.orderBy = orderBy;
        return true;
    }

    /**
     * The select list skips the tag check and is accepted whenever it is non-empty and not already
     * set.
     */
    public boolean pushDownSelectList(RexNodeList selectList){
        if(selectList == null || selectList.isEmpty())
            return false;
        if(this.selectList != null){
            throw Exceptions.of(ErrorCode.InnerUnexpected_RBOErrorRexHasExists, "SELECT_LIST");
        }
        this.selectList = selectList;
        return true;
    }

    /**
     * Grouping is stored without null or duplicate checks: a second call overwrites groupBy,
     * having and aggregate, and the method returns true whenever the tag check passes.
     */
    public boolean pushDownAggregate(RexNodeList groupBy, RexNode having, RelNode aggregate){
        checkTag(TableScanTag.AGGREGATE);
        this.groupBy = groupBy;
        this.having = having;
        this.aggregate = aggregate;
        return true;
    }

    public boolean pushDownFilter(RexNode filter){
        checkTag(TableScanTag.FILTER);
        if(filter == null)
            return false;
        // Filters combine instead of conflicting: pushing A and then B leaves AND(A, B) typed as
        // boolean, and a third filter C gives AND(AND(A, B), C).
        if(this.filter != null){
            this.filter = new RexCall(SqlOperators.of(SqlKind.AND), Lists.newArrayList(this.filter, filter), DataTypeFactory.instance.buildBoolean());
        }else{
            this.filter = filter;
        }
        return true;
    }

    public boolean pushDownFrom(RelNode from){
        if(from == null){
            return false;
        }
        if(this.from != null){
            throw Exceptions.of(ErrorCode.InnerUnexpected_RBOErrorRexHasExists, "Relation");
        }
        // Only a Join source needs the JOIN tag; any other relation is taken without a tag check.
        if(from instanceof Join){
            checkTag(TableScanTag.JOIN);
        }
        this.from = from;
        return true;
    }
    @Override
    public DataType getRowType() {
        return dataType;
    }

    /**
     * Has no inputs: getInputList is empty, so BindHelp never descends into it, while indexed
     * access or replacement throws Unexpected.
     */
    @Override
    public RelNode getInput(int i) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    @Override
    public List<RelNode> getInputList() {
        return Collections.emptyList();
    }

    @Override
    public void replaceInput(int i, RelNode relNode) {
        throw Exceptions.of(ErrorCode.Unexpected);
    }
}
