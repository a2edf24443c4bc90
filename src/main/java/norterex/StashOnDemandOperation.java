/*
 * Runs a Git operation and, if it fails while local changes are present, offers to stash those
 * changes, retry and reapply the stash. Instances come from create or createWithOptions. create
 * derives the texts from the operation name and turns both reapply flags on. createWithOptions
 * takes every text and flag from the caller. run makes a first attempt through the
 * StashOperationRunner with ProceedOption.no. Only on GitException does it inspect changed paths,
 * unmerged paths and repository state, then rethrow, ask the user, proceed without stashing, or
 * push a stash, retry and reapply. User interaction goes through Dialogs and StashOnDemandPrompt
 * with the reporter context.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashOnDemandOperation
{

    private static final Logger LOG = LoggerFactory.getLogger( "norterex.command.stash" );

    /**
     * Operation name used in dialog titles, warning text and the automatic stash message.
     */
    final String name;
    /**
     * Prompt question used when untracked files do not have to be stashed.
     */
    private final String saveQuestion;
    /**
     * Prompt question used instead of saveQuestion when untracked files must be stashed; create
     * fills it with the untracked-files question.
     */
    @NotNull
    private final String reapplyNotice;
    /**
     * run does not read this; create stores the reapply notice here. Like name, allowAutoStash and
     * reporter it is package-visible, and StashOnDemandPrompt receives this instance.
     */
    final String message;
    private final GitRepository repository;
    private final OutputMode monitor;
    /**
     * When false: a required discard ends in GitException, a stash is always pushed on the
     * fallback path, and conflicting tracked changes force untracked files into the stash.
     */
    final boolean allowAutoStash;
    /**
     * When false, the prompt is always shown before stashing, and the prompt cannot offer the
     * retry choice.
     */
    private final boolean reapplyAfter;
    /**
     * Controls whether the finally block in run tries to apply the pushed stash back.
     */
    private final boolean reapplyStash;
    /**
     * Chooses IgnoreMode.DIRTY instead of IgnoreMode.ALL for the second changed-files query that
     * decides whether there is anything to stash.
     */
    private final boolean dirtyOnly;
    private final Progress progress;
    /**
     * May be null. Without a provider, or without global settings from it, every failure of the
     * first attempt is rethrown unchanged.
     */
    private final GlobalStashSettingsProvider settingsProvider;
    final UiContext reporter;
    /**
     * Performs the real Git operation: once with ProceedOption.no, and after a failure at most
     * once more.
     */
    @NotNull
    private final StashOperationRunner operation;

    /**
     * Builds the default save question. For example, name "Pull" gives "Do you want to save local
     * changes to a stash and retry Pull?".
     */
    @NotNull
    public static String buildSaveStashQuestion( @NotNull String name )
    {
        if ( name == null ) {
            throwNull( 0 );
        }
        String str = "Do you want to save local changes to a stash and retry " + name + "?";
        if ( str == null ) {
            throwNull( 1 );
        }
        return str;
    }

    /**
     * Same form for untracked files; create stores the result as reapplyNotice.
     */
    @NotNull
    public static String buildSaveUntrackedQuestion( @NotNull String name )
    {
        if ( name == null ) {
            throwNull( 2 );
        }
        String str = "Do you want to save untracked files to a stash and retry " + name + "?";
        if ( str == null ) {
            throwNull( 3 );
        }
        return str;
    }

    /**
     * Puts the operation name in twice; create stores the result as message.
     */
    @NotNull
    public static String buildReapplyNotice( @NotNull String name )
    {
        if ( name == null ) {
            throwNull( 4 );
        }
        String str = name + " may require a clean working tree to complete successfully. After the " + name
                + " succeeded, the stashed local changes will be automatically reapplied.";
        if ( str == null ) {
            throwNull( 5 );
        }
        return str;
    }

    /**
     * settingsProvider may be null and is not checked. The three texts come from the build
     * methods, and reapplyAfter and reapplyStash are both set to true.
     */
    public static StashOnDemandOperation create( @NotNull String name, @NotNull GitRepository repository, @NotNull OutputMode monitor, boolean allowAutoStash, boolean dirtyOnly, @NotNull Progress progress, @Nullable GlobalStashSettingsProvider settingsProvider, @NotNull UiContext reporter, @NotNull StashOperationRunner operation )
    {
        if ( name == null ) {
            throwNull( 6 );
        }
        if ( repository == null ) {
            throwNull( 7 );
        }
        if ( monitor == null ) {
            throwNull( 8 );
        }
        if ( progress == null ) {
            throwNull( 9 );
        }
        if ( reporter == null ) {
            throwNull( 10 );
        }
        if ( operation == null ) {
            throwNull( 11 );
        }
        return new StashOnDemandOperation( name, buildSaveStashQuestion( name ), buildSaveUntrackedQuestion( name ), buildReapplyNotice( name ), repository, monitor, allowAutoStash, true, true, dirtyOnly, progress, settingsProvider, reporter, operation );
    }

    /**
     * reapplyNotice is not checked here, but the private constructor rejects null, so a null still
     * fails with IllegalArgumentException.
     */
    public static StashOnDemandOperation createWithOptions( @NotNull String name, @NotNull String saveQuestion, String reapplyNotice, @NotNull String message, @NotNull GitRepository repository, @NotNull OutputMode monitor, boolean allowAutoStash, boolean reapplyAfter, boolean reapplyStash, boolean dirtyOnly, @NotNull Progress progress, @Nullable GlobalStashSettingsProvider settingsProvider, @NotNull UiContext reporter, @NotNull StashOperationRunner operation )
    {
        if ( name == null ) {
            throwNull( 12 );
        }
        if ( saveQuestion == null ) {
            throwNull( 13 );
        }
        if ( message == null ) {
            throwNull( 14 );
        }
        if ( repository == null ) {
            throwNull( 15 );
        }
        if ( monitor == null ) {
            throwNull( 16 );
        }
        if ( progress == null ) {
            throwNull( 17 );
        }
        if ( reporter == null ) {
            throwNull( 18 );
        }
        if ( operation == null ) {
            throwNull( 19 );
        }
        return new StashOnDemandOperation( name, saveQuestion, reapplyNotice, message, repository, monitor, allowAutoStash, reapplyAfter, reapplyStash, dirtyOnly, progress, settingsProvider, reporter, operation );
    }

    /**
     * Private, so instances come only from the two factories; this is the only place a null
     * reapplyNotice is rejected.
     */
    private StashOnDemandOperation( @NotNull String name, @NotNull String saveQuestion, @NotNull String reapplyNotice, @NotNull String message, @NotNull GitRepository repository, @NotNull OutputMode monitor, boolean allowAutoStash, boolean reapplyAfter, boolean reapplyStash, boolean dirtyOnly, @NotNull Progress progress, @Nullable GlobalStashSettingsProvider settingsProvider, @NotNull UiContext reporter, @NotNull StashOperationRunner operation )
    {
        if ( name == null ) {
            throwNull( 20 );
        }
        if ( saveQuestion == null ) {
            throwNull( 21 );
        }
        if ( reapplyNotice == null ) {
            throwNull( 22 );
        }
        if ( message == null ) {
            throwNull( 23 );
        }
        if ( repository == null ) {
            throwNull( 24 );
        }
        if ( monitor == null ) {
            throwNull( 25 );
        }
        if ( progress == null ) {
            throwNull( 26 );
        }
        if ( reporter == null ) {
            throwNull( 27 );
        }
        if ( operation == null ) {
            throwNull( 28 );
        }
        this.name = name;
        this.saveQuestion = saveQuestion;
        this.reapplyNotice = reapplyNotice;
        this.message = message;
        this.repository = repository;
        this.monitor = monitor;
        this.allowAutoStash = allowAutoStash;
        this.reapplyAfter = reapplyAfter;
        this.reapplyStash = reapplyStash;
        this.dirtyOnly = dirtyOnly;
        this.progress = progress;
        this.settingsProvider = settingsProvider;
        this.reporter = reporter;
        this.operation = operation;
    }

    public void run() throws GitException
    {
        // autoStashEnabled is false whenever global settings are missing or disabled.
        StashSettings globalSettings = this.settingsProvider != null ? this.settingsProvider.getGlobalStashSettings() : null;
        boolean autoStashEnabled = globalSettings != null && globalSettings.isEnabled();
        // Snapshot of dirty paths taken before the first attempt, for comparison after a failure.
        Set changedBefore = getChangedFiles( true, IgnoreMode.DIRTY, this.repository );
        try {
            // The first attempt uses sub-range index 0 of 2 of the progress; every retry below
            // uses index 1 of 2.
            this.operation.runOperation( ProceedOption.no, this.repository, this.monitor, ProgressRanges.subRange( this.progress, 0, 2 ) );
        }
        catch ( GitException gitException ) {
            // A stash fallback is attempted only when global settings exist; otherwise the final
            // line rethrows.
            if ( globalSettings != null ) {
                // Only retry with a stash if the failed attempt left the local changes untouched.
                Set changedAfter = getChangedFiles( true, IgnoreMode.DIRTY, this.repository );
                // Any added or removed path counts as a change, and the original exception is
                // rethrown.
                if ( !changedBefore.equals( changedAfter ) ) {
                    throw gitException;
                }
                // True when the path set with nothing ignored differs from the dirty-only set. In
                // that case no stash is pushed, and the user is warned that changes will be
                // discarded.
                boolean mightLoseStuff = !changedAfter.equals( getChangedFiles( true, IgnoreMode.ALL, this.repository ) );
                IgnoreMode ignoreForStash = this.dirtyOnly ? IgnoreMode.DIRTY : IgnoreMode.ALL;
                // Something to stash means dirty paths from the first query, or any paths from the
                // second query under the mode chosen above.
                boolean hasDirty = getChangedFiles( true, IgnoreMode.DIRTY, this.repository ).size() > 0
                        || getChangedFiles( false, ignoreForStash, this.repository ).size() > 0;
                boolean hasUnmerged = this.repository.createObjectOperations().getUnmergedPaths().size() > 0;
                // With neither changes nor unmerged paths a stash would hold nothing, so the
                // failure is rethrown.
                if ( !hasDirty && !hasUnmerged ) {
                    throw gitException;
                }
                StateType state = this.repository.openHandle().getStateType();
                // A merge, rebase or sequencer state in progress rules out stashing, and the
                // original failure is rethrown.
                if ( state == StateType.MERGING || StateType.isRebaseState( state ) || StateType.isSequencerState( state ) ) {
                    throw gitException;
                }
                // Declining the confirm throws CancelledException. Agreeing still throws
                // GitException when allowAutoStash is false; otherwise the operation runs again
                // with ProceedOption.yes and without a stash.
                if ( mightLoseStuff ) {
                    if (!Dialogs.confirm( "sgStashOnDemandProceedWithoutStashing", this.name, "Do you want to proceed without stashing changes?", "Auto-stashing changes is not possible due to technical reasons. Changes will be discarded!", "Proceed", true, this.reporter)) {
                        throw new CancelledException();
                    }
                    if ( !this.allowAutoStash ) {
                        throw new GitException( "Auto-stashing changes is not possible due to technical reasons.", "Please clean up local changes manually, then invoke the operation again." );
                    }
                    this.operation.runOperation( ProceedOption.yes, this.repository, this.monitor, ProgressRanges.subRange( this.progress, 1, 2 ) );
                    return;
                }
                // Unmerged paths without global auto-stash make the retry use
                // ProceedOption.noButIgnoreUntracked.
                boolean trackedChangesInConflict = hasUnmerged && !autoStashEnabled;
                NamedRevision stash = null;
                // If no condition holds, the stash stays null, the retry runs without one, and the
                // finally block reapplies nothing.
                if ( hasDirty || autoStashEnabled || !this.allowAutoStash ) {
                    // Untracked files must go into the stash when automatic stashing is not
                    // allowed and tracked changes are in conflict.
                    boolean needToStashUntracked = !this.allowAutoStash && trackedChangesInConflict;
                    // The prompt is skipped only when reapplyAfter is set, global auto-save is on
                    // and untracked files need not be stashed. For example, create's defaults with
                    // auto-save on stash without asking. globalSettings is non-null here because
                    // of the check above.
                    if ( !this.reapplyAfter || !globalSettings.isAutoSave() || needToStashUntracked ) {
                        String question = needToStashUntracked ? this.reapplyNotice : this.saveQuestion;
                        boolean canChooseToRetry = this.reapplyAfter && !needToStashUntracked;
                        // A result of -1 cancels. A result of 4 runs the operation with
                        // ProceedOption.yes and without a stash. Any other value goes on to push
                        // the stash.
                        Integer id = (Integer) new StashOnDemandPrompt( this, needToStashUntracked, question, canChooseToRetry, globalSettings ).showDialog();
                        if ( id.intValue() == -1 ) {
                            throw new CancelledException();
                        }
                        if ( id.intValue() == 4 ) {
                            this.operation.runOperation( ProceedOption.yes, this.repository, this.monitor, ProgressRanges.subRange( this.progress, 1, 2 ) );
                            return;
                        }
                    }
                    // The second flag is true when auto-stash is enabled or untracked files must
                    // be stashed; the message joins the product name and the operation name.
                    stash = this.repository.createMaintenanceOperations().pushStash( false, autoStashEnabled || needToStashUntracked, AppInfo.getProductName() + ": automatic stash on " + this.name + ".", this.monitor );
                }
                try {
                    // The finally block tries to reapply the stash whether this retry returns or
                    // throws.
                    this.operation.runOperation( trackedChangesInConflict ? ProceedOption.noButIgnoreUntracked : ProceedOption.no, this.repository, this.monitor, ProgressRanges.subRange( this.progress, 1, 2 ) );
                }
                finally {
                    if ( this.reapplyStash && stash != null ) {
                        // Reapplying needs a clean index as reported by isIndexCleanWith, and no
                        // repository state in progress.
                        boolean cleanWorkingTree = this.repository.createPushOperations().isIndexCleanWith( !autoStashEnabled, IgnoreMode.DIRTY ) && this.repository.openHandle().getRepository().getRepositoryState() == null;
                        if ( cleanWorkingTree ) {
                            LOG.debug( "  ... rebuilding local changes from stash " + stash.getName() );
                            // The stash is located by the object id returned from pushStash.
                            this.repository.createMaintenanceOperations().applyStash( stash.getObjectId(), true, true, this.monitor );
                        }
                        else {
                            // When the tree is not clean the stash is kept, and the user is told
                            // to apply the latest stash by hand once the operation is done.
                            LOG.warn( "  ... can't rebuild local changes from stash " + stash.getName() + " due to dirty working tree." );
                            Dialogs.showWarning( "sgStashOnDemandLocalChangesCantBeReapplied", this.name, "Your local changes have been stashed away, but could not be reapplied.", "Once you have concluded the " + this.name + ", you should manually apply the latest stash to get your local changes back into the working tree.", false, this.reporter );
                        }
                    }
                }
                // The retry's outcome ends run; nothing falls through to the rethrow below.
                return;
            }
            throw gitException;
        }
    }

    /**
     * Returns a new HashSet so results can be compared with equals; the set is empty when the
     * repository has no work tree. The boolean is passed to getModifiedPaths unchanged.
     */
    private Set getChangedFiles( boolean foo, IgnoreMode mode, GitRepository repository ) throws GitException
    {
        DiffCommand diff = repository.createPushOperations();
        return repository.openHandle().getWorkTree() != null ? new HashSet( diff.getModifiedPaths( foo, mode ) ) : new HashSet();
    }

    /**
     * Indexes 1, 3 and 5 come from the build methods' result checks and throw
     * IllegalStateException with no argument. Every other index throws IllegalArgumentException
     * naming a parameter position; for example, index 7 reports argument 1 and index 17 reports
     * argument 10.
     */
    private static void throwNull( int argIndex )
    {
        String str;
        switch ( argIndex ) {
            case 1:
            case 3:
            case 5:
                str = "@NotNull method must not return null";
                break;
            default:
                str = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        Object[] args;
        switch ( argIndex ) {
            case 1:
            case 3:
            case 5:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
                break;
        }
        switch ( argIndex ) {
            case 1:
            case 3:
            case 5:
                break;
            case 7:
            case 13:
            case 21:
                args[0] = "1";
                break;
            case 8:
            case 22:
                args[0] = "2";
                break;
            case 9:
            case 16:
            case 25:
                args[0] = "5";
                break;
            case 10:
                args[0] = "7";
                break;
            case 11:
                args[0] = "8";
                break;
            case 14:
            case 23:
                args[0] = "3";
                break;
            case 15:
            case 24:
                args[0] = "4";
                break;
            case 17:
            case 26:
                args[0] = "10";
                break;
            case 18:
            case 27:
                args[0] = "12";
                break;
            case 19:
            case 28:
                args[0] = "13";
                break;
            default:
                args[0] = "0";
                break;
        }
        String format;
        switch (argIndex) {
            case 1:
            case 3:
            case 5:
                format = String.format( str, args );
                throw new IllegalStateException( format );
            default:
                format = String.format( str, args );
                throw new IllegalArgumentException( format );
        }
    }
}
