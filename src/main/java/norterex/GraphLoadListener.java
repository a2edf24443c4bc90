package norterex;

import java.util.Map;
import java.util.Set;

class GraphLoadListener implements OperationHandler {
    private RefGraph state;
    final RepositoryService graphWriter;
    final NodeCache repository;
    final ObjectId commitIndex;
    final BlameGenerationRequest refCache;

    GraphLoadListener(RepositoryService graphWriter, NodeCache repository, ObjectId commitIndex, BlameGenerationRequest refCache) {
        this.graphWriter = graphWriter;
        this.repository = repository;
        this.commitIndex = commitIndex;
        this.refCache = refCache;
        state = RefGraph.createEmpty();
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void runOperation(GraphScope context, Request request, int count, int startAt, Map mapping) throws RequestCancelledException, GitException {
        graphWriter.updateGraph(context, state, count, startAt);

        if (request == Request.mainFinished) {
            state = graphWriter.buildGraph(repository, commitIndex, mapping, context, count, startAt, refCache);
        }

        if (request == Request.mergesFinished) {
            for (GraphNode node : (Set<GraphNode>) state.getValues()) {
                Assertions.check(context.contains(node.getId()));
            }

            graphWriter.updateGraph(context, state, count, startAt);
        }
    }
}
