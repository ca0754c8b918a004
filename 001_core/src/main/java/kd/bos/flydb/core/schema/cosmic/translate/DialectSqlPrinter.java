package kd.bos.flydb.core.schema.cosmic.translate;

import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexNodeVisitor1;

/**
 * 支撑不同数据库方言的Rex节点的输出
 */
public interface DialectSqlPrinter extends RexNodeVisitor1 {
    /**
     * 追加空格
     */
    void appendBlankSpace();

    /***
     * 输出关键字
     * @param string 关键字
     */
    void printKeyword(String string);

    /**
     * 删除最后输出的字符
     */
    void deleteLastChar();


    /**
     * Rex方法节点输出
     */
    interface CallPrinter {
        /**
         * 输出方法节点
         *
         * @param call    方法节点
         * @param builder 输出容器
         * @param printer 属性输出
         */
        void print(RexCall call, SqlSegmentBuilder.ClauseBuilder builder, DialectSqlPrinter printer);
    }
}
