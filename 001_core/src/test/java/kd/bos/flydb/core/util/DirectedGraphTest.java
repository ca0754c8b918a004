/*
 * Checks that gc on a DirectedGraph keeps only the vertices reachable from the given root,
 * together with their edges, and that an edge can still be removed afterwards. The graph holds
 * root→a→b→a plus orphan→b, so the reachability walk must stop at the a–b cycle and must drop
 * orphan along with its edge into b.
 */
package kd.bos.flydb.core.util;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class DirectedGraphTest {

    @Test
    public void gcDropsWhatTheRootCannotReach() {
        DirectedGraph<String> graph = new DirectedGraph<>();
        DirectedGraph.Vertex<String> root = new DirectedGraph.Vertex<>("root");
        DirectedGraph.Vertex<String> a = new DirectedGraph.Vertex<>("a");
        DirectedGraph.Vertex<String> b = new DirectedGraph.Vertex<>("b");
        DirectedGraph.Vertex<String> orphan = new DirectedGraph.Vertex<>("orphan");
        graph.addVertex(root);
        graph.addVertex(a);
        graph.addVertex(b);
        graph.addVertex(orphan);
        graph.addEdge(root, a);
        graph.addEdge(a, b);
        // a cycle the root reaches, and an orphan pointing into the kept part
        graph.addEdge(b, a);
        graph.addEdge(orphan, b);

        // The preemptive timeout fails the test, instead of letting it hang, if gc loops forever
        // on the cycle.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> graph.gc(root));

        assertEquals(3, graph.getAllVertices().size());
        assertTrue(graph.getAllVertices().contains(b));
        assertNotNull(graph.getEdge(a, b));
        // b keeps one incoming edge, the one from a, because orphan's edge into b goes with
        // orphan.
        assertEquals(1, graph.getInEdgeList(b).size());
        assertThrows(IllegalArgumentException.class, () -> graph.gc(a));
        graph.remove(a, b);
        assertNull(graph.getEdge(a, b));
    }
}
