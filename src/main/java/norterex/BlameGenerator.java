/*
 * Implements the repository service behind a blame view, reading and writing shared state on the
 * owning BlameController. open pushes repository info into the owner's graph model and then
 * computes blame using the owner's blame settings. buildGraph merges the log graph and stores it
 * in the model, then builds a ref graph and hands it to updateGraph. updateGraph pushes the ref
 * graph to the model and view unless the request was cancelled. Afterwards, buildGraph attaches
 * changed-file lists to a bounded number of commits.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BlameGenerator implements RepositoryService {

    final CancelToken cancelToken;
    final BlameController owner;

    BlameGenerator(final BlameController owner, final CancelToken cancelToken) {
        this.owner = owner;
        this.cancelToken = cancelToken;
    }

    @NotNull
    @Override
    public BlameData open(final RepoLocation location) throws GitException {
        final Repository2 repository = location.getRepository();

        // The graph model gets its repository info before the blame calculation runs, so it
        // describes the same repository whatever the calculation returns.
        owner.graphModel.setRepositoryInfo(owner.optionsProvider.getOptions(), ModelRefresh.of(repository));

        // The blame options, and the start revision, end revision and path recorded in the result,
        // all come from one settings object on the owner.
        final BlameResult blame = BlameCalculator.calculate(repository, owner.blameSettings.getOptions());

        return new BlameData(blame,
                                owner.blameSettings.getStartRevision(), owner.blameSettings.getEndRevision(),
                                owner.blameSettings.getPath());
    }

    @Override
    public RefGraph buildGraph(final NodeCache nodeCache, final ObjectId headSha, final Map heads,
                                  final GraphScope context, final int offset, final int limit, @NotNull final BlameGenerationRequest request) throws RequestCancelledException, GitException {
        // A single timestamp variable is reused to time three phases: the log graph, the blame
        // graph and the commit population. Each phase is logged at debug level.
        long t = System.currentTimeMillis();

        final ClientOptions clientOptions = owner.optionsProvider.getOptions();

        final LogGraphResult result = Merger
                .build(nodeCache, headSha, owner.optionsProvider, heads, null, request);
        final Merger merger = result.getLogGraph();

        final TagGrouping tagGrouping = result.getTagGrouping();
        // The owner's flag is true whenever the merger reports any grouping other than the EMPTY
        // sentinel.
        owner.tagsGrouped = tagGrouping != TagGrouping.EMPTY;

        BlameController.LOG.debug("Blame generation log graph took " + (System.currentTimeMillis() - t) + "ms");

        owner.graphModel.setLogGraph(clientOptions, merger);

        t = System.currentTimeMillis();
        final RefGraph refGraph = RefGraph
                .build(heads, context.getLines(),
                        result.getNodes(), result.getEdges(), result.getRoots());

        BlameController.LOG.debug("Blame generation blame graph took " + (System.currentTimeMillis() - t) + "ms");

        // updateGraph throws RequestCancelledException on a cancelled token, so a cancelled
        // request never reaches the changed-file population below.
        updateGraph(context, refGraph, offset, limit);

        t = System.currentTimeMillis();
        final Repository2 repo = request.getRequest().getRepository();
        // changed files are only populated for the first 1000 commits
        int commitLimit = 1000;
        for (final ChangeLog commit : merger.getCommits()) {
            commit.setChangedFiles(repo.getChangedFiles(commit.getCommitId()));
            // The counter drops after each commit and the loop stops once it reaches zero. With
            // 1500 commits, the first 1000 in iteration order get their changed files and the
            // remaining 500 keep whatever they had. With 10 commits, all 10 are filled.
            commitLimit--;
            if (commitLimit <= 0) {
                break;
            }
        }

        BlameController.LOG.debug("Blame population log commits took " + (System.currentTimeMillis() - t) + "ms");

        return refGraph;
    }

    @Override
    public void updateGraph(final GraphScope context, final RefGraph blameGraph, final int offset, final int limit)  throws RequestCancelledException {
        // The cancellation check comes first, so a cancelled request leaves both the model and the
        // view unchanged.
        RequestCancelledException.checkCancelled(cancelToken);
        owner.graphModel.setBlame(context, blameGraph);
        owner.view.showBlame(context, blameGraph, offset, limit, owner.selection, true);
    }

    @Override
    public void logMessage(final String text) {
        owner.view.showStatus(text);
    }
}
