/*
 * Derives output column names for validated expressions and makes a list of names unique. Both
 * getAlias variants fall back to EXPR$ plus the ordinal when no name can be taken from the node.
 * renameDuplicate rewrites repeated names in place, using a map from every name seen or produced
 * so far to a counter.
 */
package kd.bos.flydb.core.sql.util;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;

public final class SqlValidateUtil {
    private SqlValidateUtil() {}

    public static String getAlias(SqlNode sqlNode, int ordinal) {
        // An AS call takes its alias from operand 1, and an identifier uses its getLast value. Any
        // other node becomes EXPR$2 for ordinal 2, or "unknown" for a negative ordinal.
        switch (sqlNode.getKind()) {
            case AS:
                return sqlNode.cast(SqlCall.class).getOperand(1).cast(SqlIdentifier.class).getSimple();
            case IDENTIFIER:
                return sqlNode.cast(SqlIdentifier.class).getLast();
            default:
                if (ordinal < 0) {
                    return "unknown";
                }
                return "EXPR$" + ordinal;
        }
    }

    public static String getAlias(DataType type, RexNode rexNode, int ordinal) {
        // Only a direct input reference keeps the name of the referenced field in the row type.
        // Every other expression gets EXPR$ plus the ordinal, and this variant has no
        // negative-ordinal case.
        if (rexNode instanceof RexInputRef) {
            return type.getField(((RexInputRef) rexNode).getIndex()).getName();
        }
        return "EXPR$" + ordinal;
    }

    /**
     * Changes the list in place, so it must be mutable. Example: ["a","a","a$1"] gives
     * ["a","a$1","a$1$2"], and ["a","a$2","a"] gives ["a","a$2","a2"].
     */
    public static void renameDuplicate(List<String> names) {
        // 重复的名称改名为 name$位置，该名称也已存在时改为 name+计数
        HashMap<String, AtomicInteger> duplicateNames = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            AtomicInteger counter = duplicateNames.get(name);
            // On the first sighting, a name is registered with counter 1 and left unchanged.
            if (counter == null) {
                counter = new AtomicInteger(1);
                duplicateNames.put(name, counter);
            } else {
                // A repeated name first tries name$position, so a second "a" at index 1 becomes
                // a$1.
                String newName = name + '$' + i;
                counter = duplicateNames.get(newName);
                if (counter == null) {
                    counter = new AtomicInteger(1);
                    // The renamed value is registered too, so a later original name equal to it is
                    // also treated as a duplicate.
                    duplicateNames.put(newName, counter);
                    names.set(i, newName);
                } else {
                    // When name$position is also taken, the original name's counter is bumped and
                    // its value is appended with no separator. The counter starts at 1, so the
                    // first such rename gives a2.
                    counter = duplicateNames.get(name);
                    int idx = counter.incrementAndGet();
                    names.set(i, name + idx);
                    // putIfAbsent keeps any counter already held by that generated name, so its
                    // later duplicates continue from it.
                    duplicateNames.putIfAbsent(name + idx, new AtomicInteger(1));
                }
            }
        }
    }
}
