package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.sql.type.DataType;

/**
 * 关系代数节点
 */
public interface RelNode {

    /**
     * 获取行类型
     * @return 行类型
     */
    DataType getRowType();

    /**
     * 获取输入节点
     * @param ordinal 序号
     * @return 输入节点
     */
    RelNode getInput(int ordinal);

    /**
     * 获取输入节点列表
     * @return 输入节点列表
     */
    List<RelNode> getInputList();

    /**
     * 替换输入节点
     * @param ordinal 序号
     * @param relNode RelNode
     */
    void replaceInput(int ordinal, RelNode relNode);

    /**
     * 转换为指定类型
     * @param tClass class of T
     * @param <T> T
     * @return T
     */
    default <T extends RelNode> T cast(Class<T> tClass){
        // Checks the runtime class first so a wrong target fails here with both node and target
        // named, not later at the use site.
        if(tClass.isInstance(this)){
            return (T)this;
        }

        // Fails instead of returning null, so callers never need a null check on the result.
        throw new ClassCastException("can not cast " +  toString() + " to " + tClass.getName());
    }
}
