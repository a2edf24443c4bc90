/*
 * Opens repository sessions, builds a ref graph from a node cache and scope, updates a graph
 * between two positions, and logs messages; graph work can end with RequestCancelledException.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface RepositoryService {
  @NotNull RepoSession open(RepoLocation location) throws GitException;

  RefGraph buildGraph(NodeCache cache,
                      ObjectId expected,
                      Map oldHash,
                      GraphScope loc,
                      int changeId,
                      int current,
                      @NotNull BlameGenerationRequest loadedNodes) throws RequestCancelledException, GitException;

  void updateGraph(GraphScope context, RefGraph graph, int before, int after) throws RequestCancelledException;

  void logMessage(String message);
}
