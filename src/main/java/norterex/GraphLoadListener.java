/*
 * Receives progress callbacks while a commit graph loads and keeps the graph built so far in
 * state. Every call first pushes the current state to the repository service. When the main pass
 * finishes, the graph is rebuilt; when merges finish, each node is checked against the scope and
 * the graph is pushed again.
 */
package norterex;

import java.util.Map;
import java.util.Set;

class GraphLoadListener implements OperationHandler {
    private RefGraph state;
    final RepositoryService graphWriter;
    final NodeCache nodeCache;
    final ObjectId commitIndex;
    final BlameGenerationRequest blameRequest;

    GraphLoadListener(RepositoryService graphWriter, NodeCache nodeCache, ObjectId commitIndex, BlameGenerationRequest blameRequest) {
        this.graphWriter = graphWriter;
        this.nodeCache = nodeCache;
        this.commitIndex = commitIndex;
        this.blameRequest = blameRequest;
        // State starts empty, so calls made before the main pass finishes push an empty graph.
        state = RefGraph.createEmpty();
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void runOperation(GraphScope context, Request request, int count, int startAt, Map mapping) throws RequestCancelledException, GitException {
        graphWriter.updateGraph(context, state, count, startAt);

        // The rebuilt graph reaches updateGraph only on a later call, because the update above has
        // already run with the old state.
        if (request == Request.mainFinished) {
            state = graphWriter.buildGraph(nodeCache, commitIndex, mapping, context, count, startAt, blameRequest);
        }

        if (request == Request.mergesFinished) {
            for (GraphNode node : (Set<GraphNode>) state.getValues()) {
                Assertions.check(context.contains(node.getId()));
            }

            graphWriter.updateGraph(context, state, count, startAt);
        }
    }
}
