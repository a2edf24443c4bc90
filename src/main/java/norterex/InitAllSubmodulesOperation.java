/*
 * Initializes every submodule in a repository, synchronizes the submodule configuration and
 * reports the root as added. It then returns either null or a follow-up result that shows an
 * informational dialog about the configured submodules. The caller's skipFollowUp flag decides
 * which of the two is returned.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

final class InitAllSubmodulesOperation extends ExecutableTask {

    /**
     * Returns a deferred result: the dialog, with its own preference key and the pull hint,
     * appears only when the returned lambda is invoked with a context.
     */
    public static Result createFollowUp( SubmoduleOptions factory ) {
        return context -> Dialogs.show( "sgSubmoduleInitAllConfigured"
          , SubmoduleTexts.getInitializeSubmoduleTitle()
          , SubmoduleTexts.getConfiguredMessage()
          , SubmoduleTexts.getPullHintMessage()
          , false
          , context );
    }

    private final boolean skipFollowUp;
    private final CompletionCallback initOptions;
    private final AppContext pullOptions;
    private final SubmoduleOptions followUpFactory;

    public InitAllSubmodulesOperation( RepoRef repo
      , boolean skipFollowUp
      , @NotNull CompletionCallback initOptions
      , @NotNull AppContext pullOptions
      , @NotNull SubmoduleOptions followUpFactory ) {
        super( repo );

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
        SubmoduleCommand submoduleCommand = repository.createBundleOperations();
        submoduleCommand.initSubmodules( output.getOutputMode() );
        // Sync runs after the init call in always mode, with the init and pull options passed
        // straight through.
        SubmoduleSyncUtil.sync( handle.getLocation()
          , ConfigReader.from( repository )
          , null
          , true
          , SubmoduleSyncMode.always
          , output
          , notifier
          , initOptions
          , pullOptions
          , progress
          , cancel );
        // The root is notified as ADDED only after both steps succeed; a GitException from either
        // step skips the notification.
        notifier.notifyChanged( handle, AccessMode.ADDED, true );
        if( skipFollowUp ) {
            return null;
        } else {
            return createFollowUp( followUpFactory );
        }
    }
}
