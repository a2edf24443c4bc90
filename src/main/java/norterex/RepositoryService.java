package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface RepositoryService {
  @NotNull RepoSession open(RepoLocation location) throws GitException;

  RefGraph buildGraph(NodeCache cache,
                      ObjectId expected,
                      Map oldHash,
                      Context2 loc,
                      int changeId,
                      int current,
                      @NotNull BlameGenerationRequest loadedNodes) throws AiException2, GitException;

  void updateGraph(Context2 context, RefGraph graph, int before, int after) throws AiException2;

  void logMessage(String message);
}
