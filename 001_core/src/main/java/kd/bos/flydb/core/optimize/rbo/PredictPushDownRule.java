/*
 * Folds a filter sitting directly above a database data source into that source, so the filter
 * node leaves the plan.
 */
package kd.bos.flydb.core.optimize.rbo;

import java.util.List;

import kd.bos.flydb.core.interpreter.bind.BindableDBDataSource;
import kd.bos.flydb.core.interpreter.bind.BindableFilter;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.util.DirectedGraph;

public class PredictPushDownRule extends BaseRule {

    public PredictPushDownRule() {
        super(false, new Class[]{BindableFilter.class, BindableDBDataSource.class});
    }

    @Override
    public boolean isAccept(DirectedGraph.Vertex<RelNode> matchRoot) {
        return true;
    }

    /**
     * The condition is handed to the data source. A new vertex wrapping that same source differs
     * from the matched one, which tells Planner to attach it to the filter's parents in the
     * filter's place.
     */
    @Override
    public DirectedGraph.Vertex<RelNode> apply(DirectedGraph.Vertex<RelNode> matchRoot, DirectedGraph<RelNode> graph, List<DirectedGraph.Vertex<RelNode>> path) {
        BindableFilter filter = (BindableFilter) matchRoot.getNode();
        BindableDBDataSource dataSource = (BindableDBDataSource) filter.getInput(0);
        dataSource.pushDownFilter(filter.condition);
        return new DirectedGraph.Vertex<>(dataSource);
    }
}
