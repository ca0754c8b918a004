/*
 * Marks plan nodes that can substitute query parameters; bind returns the bound node, which may be
 * this node or a new object.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;

public interface BindableNode extends RelNode {
    BindableNode bind(Context context);
}
