/*
 * Runs one API request as a background task and keeps the parent ApiContext's cachedResult in step
 * with it. execute sets a pending ReadResult, then hands the dialog runner an operation that gets
 * an ActionRunner from the factory and runs it. finish then decides whether that marker stays.
 */
package norterex;

import java.util.Objects;

/**
 * Task that runs an API request.
 */
class ApiRequestTask extends BackgroundTask
{
    final BaseActivity previous;
    final ApiRequest request;
    final ServiceContext input;
    final ApiCallFactory factory;
    final String cacheKey;
    /**
     * originalKey is the request key at construction time, which finish compares with the current
     * key; cacheKey only names the TaskOptions.
     */
    final String originalKey;
    final ApiContext parent;

    ApiRequestTask(final ApiContext parent, final BaseActivity previous, final ApiRequest request, final ServiceContext input, final ApiCallFactory factory, final String cacheKey, final String originalKey)
    {
        this.parent = parent;
        this.previous     = previous;
        this.request = request;
        this.input    = input;
        this.factory  = factory;
        this.cacheKey = cacheKey;
        this.originalKey = originalKey;
    }

    @Override
    protected void execute()
    {
        // Set before the call so a pending result exists while it runs; with no previous activity
        // the id part is null.
        parent.cachedResult = new ReadResult(previous != null ? previous.getId() : null, request.getKey());

        final RepoId repoId = request.getRepoId();
        final String apiRequest = Assertions.notNull(request.getKey());

        final RefreshSink runner = parent.environment.getDialogRunner();
        runner.run(new DelegatingOperation(input,repoId,(context, localRepoId, repositoryInfo, repositoryConfig, commitInfo, remoteInfo, thread, stopHandler, timestampProvider) -> {
            final ActionRunner action = factory.createApiCall(repoId,apiRequest,input, parent.services);
            action.run(context, localRepoId, repositoryInfo, repositoryConfig, commitInfo, remoteInfo, thread, stopHandler, timestampProvider);

            // Reached only if action.run returns without throwing.
            parent.cachedResult = null;
        }, parent.context, request.getOptions()),new TaskOptions(cacheKey));
    }

    @Override
    protected void finish()
    {
        final String currentKey = request.getKey();
        // If the key has changed or there is no previous activity, a ReadResult for the current
        // key is kept; otherwise the marker is cleared.
        if (!Objects.equals(currentKey,originalKey) || previous == null)
            parent.cachedResult = new ReadResult(previous != null ? previous.getId() : null,currentKey);
        else
            parent.cachedResult = null;

        super.finish();
    }
}
