/*
 * Runs rule-based rewriting over a relational plan. The constructor mirrors the plan tree into a
 * directed graph, with one vertex per node and parent-to-child edges. optimize then takes each
 * leaf's root-to-leaf path and lets the first rule whose class template matches a run of that path
 * rewrite it. The returned vertex is spliced into the graph, the graph is pruned from the root,
 * and its edges are written back into the nodes' inputs. getRoot does the same write-back before
 * returning the root node.
 */
package kd.bos.flydb.core.optimize.rbo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.util.DirectedGraph;

public class Planner {

    /**
     * Shared by all planners. Order matters: optimize restarts from the first rule after any
     * rewrite, so earlier rules win.
     */
    private static final List<Rule> rules = new ArrayList<>();

    static {
        rules.add(new TableScan2DataSourceRule());
        rules.add(new PredictPushDownRule());
    }

    private final DirectedGraph<RelNode> graph;
    /**
     * Moves when a rule rewrites the root vertex itself.
     */
    private DirectedGraph.Vertex<RelNode> root;

    public Planner(RelNode relNode) {
        this.root = new DirectedGraph.Vertex<>(relNode);
        this.graph = new DirectedGraph<>();
        buildGraph(this.root, relNode);
    }

    /**
     * Edges are added in input order, and rebuild maps the i-th out edge back to input i, so that
     * order must hold.
     */
    private void buildGraph(DirectedGraph.Vertex<RelNode> source, RelNode current) {
        for (RelNode input : current.getInputList()) {
            DirectedGraph.Vertex<RelNode> target = new DirectedGraph.Vertex<>(input);
            this.graph.addVertex(target);
            this.graph.addEdge(source, target);
            buildGraph(target, input);
        }
    }

    public void setRoot(DirectedGraph.Vertex<RelNode> root) {
        this.root = root;
    }

    public RelNode getRoot() {
        rebuild(this.root);
        return this.root.getNode();
    }

    /**
     * Writes the graph back into the plan top-down. The target of the i-th out edge becomes input
     * i of the vertex's node, and recursion continues into it. A vertex with no out edges ends the
     * recursion.
     */
    private void rebuild(DirectedGraph.Vertex<RelNode> vertex) {
        List<DirectedGraph.Edge<RelNode>> outList = this.graph.getOutEdgeList(vertex);
        if (null == outList || outList.isEmpty()) {
            return;
        }
        RelNode node = vertex.getNode();
        for (int i = 0; i < outList.size(); i++) {
            node.replaceInput(i, outList.get(i).getTarget().getNode());
            rebuild(outList.get(i).getTarget());
        }
    }

    /**
     * Slides the rule's template over the path from the root end; at offset p, template class t
     * must match path[p + t]. For example, path Filter, DataSource against template {Filter,
     * DataSource} matches at p = 0. Only the first accepted match whose result is a different
     * vertex is applied.
     */
    private boolean matchAndApply(Rule rule, List<DirectedGraph.Vertex<RelNode>> path) {
        ImmutableList<Class<?>> template = rule.getMatchTemplate();
        if (path.size() < template.size()) {
            return false;
        }
        for (int p = 0; p < path.size(); p++) {
            for (int t = 0; t < template.size(); t++) {
                // Gives up once fewer nodes remain from p onward than the template needs.
                if (template.size() > path.size() - p) {
                    return false;
                }
                if (!template.get(t).isInstance(path.get(p + t).getNode())) {
                    // A class mismatch abandons this offset and tries the next p.
                    break;
                }
                if (t != template.size() - 1) {
                    continue;
                }
                DirectedGraph.Vertex<RelNode> matched = path.get(p);
                if (!rule.isAccept(matched)) {
                    // At the last template slot this ends the inner loop, so a rejected match
                    // moves on to the next offset.
                    continue;
                }
                // The rule sees the path from the matched vertex down to the leaf.
                DirectedGraph.Vertex<RelNode> result = rule.apply(matched, this.graph, path.subList(p, path.size()));
                // Returning the same vertex counts as no change, so the scan goes on.
                if (result != path.get(p)) {
                    List<DirectedGraph.Edge<RelNode>> ins = this.graph.getInEdgeList(matched);
                    if (null != ins && !ins.isEmpty()) {
                        // Each parent of the replaced vertex gains an edge to the result and loses
                        // its edge to the old vertex.
                        for (DirectedGraph.Edge<RelNode> in : ins) {
                            List<DirectedGraph.Edge<RelNode>> outs = this.graph.getOutEdgeList(in.getSource());
                            this.graph.addEdge(in.getSource(), result);
                            this.graph.remove(in.getSource(), matched);
                            // The parent's later inputs move behind the new edge, so its input order holds.
                            for (DirectedGraph.Edge<RelNode> out : outs.subList(outs.indexOf(in) + 1, outs.size())) {
                                this.graph.remove(in.getSource(), out.getTarget());
                                this.graph.addEdge(in.getSource(), out.getTarget());
                            }
                        }
                    }
                    // Moving the root lets getRoot, gc and rebuild start from the replacement.
                    if (matched == this.root) {
                        this.root = result;
                    }
                    // One rewrite per call. optimize derives leaves and paths again because the
                    // graph has changed.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A leaf is a vertex with no out edges and at least one in edge. A plan that is a single node
     * with no inputs has no leaves, so no rule is tried on it.
     */
    private List<DirectedGraph.Vertex<RelNode>> findLeafs() {
        ImmutableSet<DirectedGraph.Vertex<RelNode>> allVertices = this.graph.getAllVertices();
        List<DirectedGraph.Vertex<RelNode>> leafVertexList = new ArrayList<>();
        for (DirectedGraph.Vertex<RelNode> vertex : allVertices) {
            List<DirectedGraph.Edge<RelNode>> inList = this.graph.getInEdgeList(vertex);
            List<DirectedGraph.Edge<RelNode>> outList = this.graph.getOutEdgeList(vertex);
            if ((null == outList || outList.isEmpty()) && null != inList && !inList.isEmpty()) {
                leafVertexList.add(vertex);
            }
        }
        return leafVertexList;
    }

    /**
     * Builds the root-first path by walking in edges up from the leaf and prepending each parent.
     * A vertex with more than one parent cannot give a single path and raises a planner build
     * error.
     */
    private List<DirectedGraph.Vertex<RelNode>> findPath(DirectedGraph.Vertex<RelNode> leaf) {
        List<DirectedGraph.Vertex<RelNode>> path = new ArrayList<>();
        path.add(leaf);
        List<DirectedGraph.Edge<RelNode>> inList = this.graph.getInEdgeList(leaf);
        while (null != inList && !inList.isEmpty()) {
            if (inList.size() > 1) {
                throw Exceptions.of(ErrorCode.InnerUnexpected_PlannerBuildError);
            }
            DirectedGraph.Vertex<RelNode> source = inList.get(0).getSource();
            path.add(0, source);
            inList = this.graph.getInEdgeList(source);
        }
        return path;
    }

    /**
     * Tries the rule on every leaf's path and stops at the first successful rewrite.
     */
    private boolean applyRule(Rule rule) {
        List<DirectedGraph.Vertex<RelNode>> leafs = findLeafs();
        for (DirectedGraph.Vertex<RelNode> leaf : leafs) {
            List<DirectedGraph.Vertex<RelNode>> path = findPath(leaf);
            if (matchAndApply(rule, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs to a fixed point. After any rewrite the graph is pruned from the root, node inputs are
     * rewritten, and matching starts again from the first rule; the loop ends when no rule changes
     * any path.
     */
    public void optimize() {
        boolean rematch;
        do {
            rematch = false;
            for (Rule rule : rules) {
                if (applyRule(rule)) {
                    rematch = true;
                    graph.gc(this.root);
                    rebuild(this.root);
                    break;
                }
            }
        } while (rematch);
    }
}
