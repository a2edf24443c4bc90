/*
 * Runs as a repository task that sets up one submodule. It initializes the submodule, writes the
 * chosen URL, marks it active, syncs it, reports it as added and then may return a follow-up
 * result. The init, the URL and the active flag all go to the same path, which is taken from the
 * entry.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Initializes one submodule with the URL the user chose and checks it out.
 */
final class InitSubmoduleOperation extends ExecutableTask {
    private final Ref entry;
    private final Location url;
    private final boolean skipFollowUp;
    private final CompletionCallback initOptions;
    private final AppContext pullOptions;
    private final SubmoduleOptions followUpFactory;

    InitSubmoduleOperation( @NotNull Ref entry
      , @NotNull Location url
      , boolean skipFollowUp
      , @NotNull CompletionCallback initOptions
      , @NotNull AppContext pullOptions
      , @NotNull SubmoduleOptions followUpFactory ) {
        // The task is bound to the repository of the entry.
        super( entry.getRepo() );

        this.entry = entry;
        this.url = url;
        this.skipFollowUp = skipFollowUp;
        this.initOptions = initOptions;
        this.pullOptions = pullOptions;
        this.followUpFactory = followUpFactory;
    }

    @Override
    protected Result execute( @NotNull NodeHandle handle
      , @NotNull GitRepository repository
      , @NotNull CommandOutputSink output
      , @NotNull ModelNotifier notifier
      , @NotNull Progress progress
      , @NotNull CancelToken cancel ) throws GitException {
        ContextRef path = entry.getPath();
        SubmoduleCommand submoduleCommand = repository.createBundleOperations();
        submoduleCommand.initSubmodule( path, output.getOutputMode() );
        submoduleCommand.setSubmoduleUrl( path, url, output.getOutputMode() );
        submoduleCommand.setSubmoduleActive( path, true );
        // A single-element list limits the sync to this one submodule; the init and pull options
        // given to the constructor are passed through to it.
        SubmoduleSyncUtil.sync( handle.getLocation()
          , ConfigReader.from( repository )
          , Collections.singletonList( path )
          , false
          , SubmoduleSyncMode.always
          , output
          , notifier
          , initOptions
          , pullOptions
          , progress
          , cancel );
        // The model is told that the entry's node was added, so that views pick up the new
        // submodule.
        notifier.notifyChanged( handle, AccessMode.ADDED, true );
        // A null result means no further step follows; otherwise the factory builds the follow-up.
        return skipFollowUp ? null : InitAllSubmodulesOperation.createFollowUp( followUpFactory );
    }
}
