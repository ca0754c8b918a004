package kd.bos.flydb.core.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * the basic Directed Graph
 */
public class DirectedGraph<T> {

    // Vertex set
    private final Set<Vertex<T>> vertices;

    // Outgoing edges collection
    private final IdentityHashMap<Vertex<T>, List<Edge<T>>> outEdgeMap;

    // Incoming edges collection
    private final IdentityHashMap<Vertex<T>, List<Edge<T>>> inEdgeMap;

    public DirectedGraph() {
        this.vertices = new HashSet<>();
        this.outEdgeMap = new IdentityHashMap<>();
        this.inEdgeMap = new IdentityHashMap<>();
    }

    /**
     * get all outgoing edge from this vertex
     *
     * @param vertex source vertex
     * @return outgoing edges, or null if the vertex has none recorded
     */
    public ImmutableList<Edge<T>> getOutEdgeList(Vertex<T> vertex) {
        List<Edge<T>> out = outEdgeMap.get(vertex);
        if (out == null) {
            return null;
        }
        return ImmutableList.copyOf(out);
    }

    /**
     * get all incoming edge to certain vertex
     *
     * @param vertex target vertex
     * @return incoming edges, or null if the vertex has none recorded
     */
    public ImmutableList<Edge<T>> getInEdgeList(Vertex<T> vertex) {
        List<Edge<T>> in = inEdgeMap.get(vertex);
        if (in == null) {
            return null;
        }
        return ImmutableList.copyOf(in);
    }

    /**
     * get all vertex in graph
     *
     * @return all vertices
     */
    public ImmutableSet<Vertex<T>> getAllVertices() {
        return ImmutableSet.copyOf(vertices);
    }

    /**
     * add vertex to graph
     *
     * @param vertex adding vertex
     * @return false if vertex already exist in graph
     */
    public boolean addVertex(Vertex<T> vertex) {
        return vertices.add(vertex);
    }

    /**
     * add an edge from source to target vertex, if vertices is not exist in the graph
     * it would add vertex to graph first
     *
     * @param source source vertex
     * @param target target vertex
     * @return new edge, or the existing edge between source and target
     */
    public Edge<T> addEdge(Vertex<T> source, Vertex<T> target) {
        // Self-loops are rejected; this equals check runs before the null checks, so two null
        // vertices are reported as equal vertices rather than as null.
        if (Objects.equals(source, target)) {
            throw new IllegalArgumentException("source equals target");
        }
        Objects.requireNonNull(source, "vertex require nonNull");
        Objects.requireNonNull(target, "vertex require nonNull");
        addVertex(source);
        addVertex(target);
        // Duplicate edges are never stored; a repeated call returns the first edge between the
        // same pair.
        Edge<T> edge = getEdge(source, target);
        if (edge != null) {
            // edge already exist;
            return edge;
        }

        edge = new Edge<>(source, target);
        // Edge lists exist only for vertices that have had an edge, so the getters return null for
        // other vertices and callers must handle null as well as empty.
        List<Edge<T>> outEdges = outEdgeMap.computeIfAbsent(source, k -> new ArrayList<>());
        outEdges.add(edge);
        List<Edge<T>> inEdges = inEdgeMap.computeIfAbsent(target, k -> new ArrayList<>());
        inEdges.add(edge);
        return edge;
    }


    public Edge<T> getEdge(Vertex<T> source, Vertex<T> target) {
        List<Edge<T>> edges = outEdgeMap.get(source);
        if (edges == null) {
            return null;
        }
        for (Edge<T> edge : edges) {
            // Targets are matched with equals, while the edge maps are keyed by identity, so equal
            // but distinct Vertex objects reach different lists.
            if (edge.getTarget().equals(target)) {
                return edge;
            }
        }
        return null;
    }

    /**
     * Remove edge from graph, any unreferenced vertex will not be removed
     *
     * @param source source vertex
     * @param target target vertex
     */
    public void remove(Vertex<T> source, Vertex<T> target) {
        Edge<T> edge = getEdge(source, target);
        if (edge != null) {
            // Both lists exist whenever the edge was found, because addEdge always fills them
            // together.
            outEdgeMap.get(source).remove(edge);
            inEdgeMap.get(target).remove(edge);
        }
    }


    /**
     * gc any vertex unreferenced by root
     *
     * @param root input a root vertex
     */
    public void gc(Vertex<T> root) {
        // Only a vertex with no incoming edges may serve as root; otherwise the call fails before
        // anything is removed.
        List<Edge<T>> rootIn = getInEdgeList(root);
        if (rootIn != null && !rootIn.isEmpty()) {
            throw new IllegalArgumentException("Require root vertex");
        }


        Objects.requireNonNull(root, "Root node is null");
        // all edges reachable from root node;
        List<Edge<T>> reachableEdges = new ArrayList<>();
        // all node unreachable from root node, initial whole graph
        Set<Vertex<T>> unreachable = new HashSet<>(this.vertices);
        unreachable.remove(root);

        List<Edge<T>> edges = getOutEdgeList(root);
        // Breadth-first walk over edges; a vertex's out-edges are followed only when it is first
        // taken out of the unreachable set, so a cycle ends the walk.
        while (edges != null && !edges.isEmpty()) {
            // push all next edge and compute unreachable
            reachableEdges.addAll(edges);
            List<Edge<T>> nextEdges = new ArrayList<>();
            for (Edge<T> edge : edges) {
                List<Edge<T>> targetOutEdges = getOutEdgeList(edge.getTarget());
                if (targetOutEdges != null && !targetOutEdges.isEmpty() && unreachable.remove(edge.getTarget())) {
                    nextEdges.addAll(targetOutEdges);
                }
            }

            edges = nextEdges;
        }

        // remain the unreachable nodes
        for (Edge<T> edge : reachableEdges) {
            // A vertex counts as reachable if it is the root or an endpoint of a reachable edge.
            unreachable.remove(edge.getSource());
            unreachable.remove(edge.getTarget());
        }

        // clean all unreachable vertex
        for (Vertex<T> vertex : unreachable) {
            // remove from in-edge collection
            List<Edge<T>> outList = outEdgeMap.get(vertex);
            if (outList != null && !outList.isEmpty()) {
                for (Edge<T> outEdge : outList) {
                    // Removes only this edge from the target's incoming list, keeping edges that
                    // come from vertices still reachable.
                    List<Edge<T>> inList = inEdgeMap.get(outEdge.getTarget());
                    if (inList != null) {
                        inList.remove(outEdge);
                    }
                }
            }
            inEdgeMap.remove(vertex);
            outEdgeMap.remove(vertex);
            vertices.remove(vertex);
        }
    }

    @Override
    public String toString() {
        // rootVerbs：找出来所有的不被引用的节点（原图模型可能是一个森林，按照定义，所以可能存在多个无引用节点）
        Set<Vertex<T>> vertexHashSet = new HashSet<>();
        // Every vertex with no incoming edges starts its own group, since the graph may be a
        // forest.
        for (Vertex<T> vertex : vertices) {
            List<Edge<T>> edges = getInEdgeList(vertex);
            if (edges != null && !edges.isEmpty()) {
                continue;
            }
            vertexHashSet.add(vertex);
        }
        Vertex<T>[] roots = vertexHashSet.toArray(new Vertex[0]);
        // Sorting by node value keeps the output stable across HashSet iteration orders; nodes
        // that are not Comparable all compare as 0.
        Arrays.sort(roots);
        StringWriter writer = new StringWriter();
        writer.append("{");

        // 遍历每个根节点进行广度优先电图构造
        for (Vertex<T> root : roots) {
            writer.append("[");
            List<Edge<T>> edges = getOutEdgeList(root);
            List<Edge<T>> collect = new ArrayList<>();
            if (edges != null && !edges.isEmpty()) {
                collect.addAll(edges);
            }
            while (edges != null && !edges.isEmpty()) {
                List<Edge<T>> next = new ArrayList<>();
                for (Edge<T> edge : edges) {
                    List<Edge<T>> nextList = getOutEdgeList(edge.getTarget());
                    // An edge reachable by more than one path is listed once for every path, and
                    // an edge shared between trees appears under each root.
                    if (nextList != null) {
                        next.addAll(nextList);
                    }
                }
                edges = next;
                collect.addAll(next);
            }
            writer.append(
                    collect.stream()
                            .map(Edge::toString)
                            .collect(Collectors.joining(",")));
            writer.append("]");
            // Compared by identity against the last root, so no comma follows the final group.
            if (root != roots[roots.length - 1]) {
                writer.append(",");
            }
        }
        writer.append("}");
        return writer.toString();
    }


    public static class Vertex<T> implements Comparable<Vertex<T>> {
        private final T node;

        public Vertex(T node) {
            this.node = node;
            // The null check runs after assignment, but a null node still fails construction here.
            Objects.requireNonNull(node, "vertex data require nonNull");
        }

        public T getNode() {
            return node;
        }

        @Override
        public String toString() {
            return node.toString();
        }

        @Override
        public int compareTo(@NotNull Vertex o) {
            // Uses the raw compareTo, so node types that do not match throw ClassCastException.
            if (node instanceof Comparable) {
                return ((Comparable) node).compareTo(o.node);
            }
            return 0;
        }
    }

    public static class Edge<T> {
        private final Vertex<T> source;
        private final Vertex<T> target;

        public Edge(Vertex<T> source, Vertex<T> target) {
            this.source = source;
            this.target = target;
        }

        public Vertex<T> getSource() {
            return source;
        }

        public Vertex<T> getTarget() {
            return target;
        }

        @Override
        public String toString() {
            return source + "->" + target;
        }
    }


}
