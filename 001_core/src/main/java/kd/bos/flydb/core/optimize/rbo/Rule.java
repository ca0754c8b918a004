package kd.bos.flydb.core.optimize.rbo;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.util.DirectedGraph;

/**
 * A rewrite rule: a class template matched along a root-to-leaf path, an extra accept check, and a
 * rewrite that returns the replacement vertex.
 */
public interface Rule {
    boolean isMatchAny();

    ImmutableList<Class<?>> getMatchTemplate();

    boolean isAccept(DirectedGraph.Vertex<RelNode> matchRoot);

    /**
     * Returning matchRoot itself signals that nothing was rewritten.
     */
    DirectedGraph.Vertex<RelNode> apply(DirectedGraph.Vertex<RelNode> matchRoot, DirectedGraph<RelNode> graph, List<DirectedGraph.Vertex<RelNode>> path);
}
