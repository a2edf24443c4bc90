/*
 * Action and static helpers that initialize submodules. canInitialize and canShow decide
 * availability from the selected working-tree entry. canInitialize, when there is no entry, uses a
 * SubmoduleHolder that must be ready and loaded. initialize either initializes the one selected
 * submodule or all submodules of the holder's repository. initializeSubmodule starts directly when
 * the submodule is in the index, active and has an index URL; otherwise it opens
 * InitSubmoduleGitDialog with a SubmoduleStashTask. initializeAllSubmodules opens
 * InitAllSubmodulesDialog with a SubmoduleRepositoryStashTask.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleStashAction extends ConfigAction
{

    /**
     * A selected entry decides alone through its type, after the model check. For example, a
     * DEINITIALIZED entry gives true even when the holder is not ready.
     */
    public static boolean canInitialize( @Nullable Model model, @NotNull SubmoduleCollection selection, @Nullable SubmoduleHolder holder )
    {
        if ( selection == null ) {
            throwNull( 0 );
        }
        if ( !isModelAvailable( model ) ) {
            return false;
        }

        WorkingTreeFile e = selection.getEntry();
        if ( e != null ) {
            return isInitializable( e.getEntryType() );
        }

        // Without an entry, the holder must report ready and its repository must be LOADED, the
        // same test initializeRepository enforces.
        if ( holder == null ) {
            return false;
        }
        if ( !holder.getStatus().getFlags().isReady() ) {
            return false;
        }
        return holder.getRepository().getState() == RepoState.LOADED;
    }

    /**
     * Callers should have seen canInitialize return true. The entry branch asserts that the type
     * is initializable, and the holder branch asserts that the holder is non-null.
     */
    public static void initialize( @NotNull ActionEnvironment ae, @NotNull AppContext ctx, @NotNull SubmoduleOptions options,
            @NotNull SubmoduleCollection selection, @Nullable SubmoduleHolder holder )
    {
        if ( ae == null ) {
            throwNull( 1 );
        }
        if ( ctx == null ) {
            throwNull( 2 );
        }
        if ( options == null ) {
            throwNull( 3 );
        }
        if ( selection == null ) {
            throwNull( 4 );
        }

        WorkingTreeFile entry = selection.getEntry();
        if ( entry != null ) {
            Assertions.assertTrue( isInitializable( entry.getEntryType() ) );
            initializeSubmodule( ae, ctx, entry.getRef(), options );
            return;
        }
        initializeRepository( ae, ctx, options, Assertions.assertNotNull( holder ) );
    }

    /**
     * Throws IllegalBlockStateException unless the holder is ready and its repository LOADED, so
     * callers must check first.
     */
    public static void initializeRepository( @NotNull ActionEnvironment ae, @NotNull AppContext ctx, @NotNull SubmoduleOptions options,
            @NotNull SubmoduleHolder holder )
    {
        if ( ae == null ) {
            throwNull( 5 );
        }
        if ( ctx == null ) {
            throwNull( 6 );
        }
        if ( options == null ) {
            throwNull( 7 );
        }
        if ( holder == null ) {
            throwNull( 8 );
        }

        if ( !holder.getStatus().getFlags().isReady() || holder.getRepository().getState() != RepoState.LOADED ) {
            throw new IllegalBlockStateException();
        }
        initializeAllSubmodules( ae, ctx, holder.getRepository(), options );
    }

    /** Initializes the submodule that the ref of the selected HEAD stands for. */
    public static void stashSubmoduleSelection( @NotNull ActionEnvironment ae, @NotNull AppContext ctx, @NotNull SubmoduleOptions options,
            @NotNull HeadInfo head )
    {
        initializeSubmodule( ae, ctx, head.getRef(), options );
    }

    /**
     * Without an entry the type is null, and isInitializable(null) is false, so the action stays
     * hidden.
     */
    public static boolean canShow( @NotNull SubmoduleCollection selection )
    {
        if ( selection == null ) {
            throwNull( 9 );
        }

        WorkingTreeFile entry = selection.getEntry();
        EntryType ct = (entry != null) ? entry.getEntryType() : null;
        return isInitializable( ct );
    }

    /**
     * Passed on to every initialization this action starts.
     */
    private final SubmoduleOptions options;

    public SubmoduleStashAction( RepositoryActionHost host, AppContext ctx, @NotNull SubmoduleOptions options )
    {
        super( host, ctx );
        if ( options == null ) {
            throwNull( 10 );
        }
        this.options = options;
    }

    @Override
    public boolean isEnabled( @NotNull ActionEvent event )
    {
        if ( event == null ) {
            throwNull( 11 );
        }
        // The holder comes from the event's selection and may be null, which canInitialize treats
        // as not available.
        return canInitialize( event.getModel(), event.getSubmodules(), event.getSelection().getHolder() );
    }

    @Override
    public void perform( @NotNull ActionEvent event )
    {
        if ( event == null ) {
            throwNull( 12 );
        }
        // environment and appContext come from the superclass.
        initialize( environment, appContext, options, event.getSubmodules(), event.getSelection().getHolder() );
    }

    @Override
    public boolean isVisible( @NotNull ActionEvent event )
    {
        if ( event == null ) {
            throwNull( 13 );
        }
        return canShow( event.getSubmodules() );
    }

    /**
     * Four entry types count as initializable; null matches none of them.
     */
    private static boolean isInitializable( @Nullable EntryType entryType )
    {
        return entryType == EntryType.UNINITIALIZED || entryType == EntryType.MISSING
                || entryType == EntryType.DEFINED_ONLY || entryType == EntryType.DEINITIALIZED;
    }

    private static void initializeSubmodule( ActionEnvironment ae, AppContext ctx, Ref entry,
            SubmoduleOptions options )
    {
        Model myRepository = entry.getModel();
        // Looked up by the ref's name in its own model. Only a Submodule result can be
        // initialized; anything else leads to the error dialog below.
        SubmoduleInfo submodule = myRepository.getSubmodules().getSubmodule( entry.getName() );
        UiContext uiContext = ae.getUiContext();

        if ( submodule instanceof Submodule module ) {
            // The origin location as an escaped string is offered in the dialog next to the
            // submodule's URL. It is null when there is no origin entry or no location.
            final RefStorage remoteRef = myRepository.getRemoteInfo().getOriginEntry();
            final Location loc = (remoteRef != null) ? remoteRef.getLocation() : null;
            final String remote = (loc != null) ? loc.toEscapedString( false ) : null;

            TaskOptions taskOptions = new TaskOptions( SubmoduleTexts.getInitializeSubmoduleTitle() );
            // Already registered and active with a known URL: initialize without asking.
            if ( module.isInIndex() && module.isActive() && module.getIndexUrl() != null ) {
                SubmoduleInitStarter.start( entry, ae, ctx );
                return;
            }

            // The task opened with the dialog reads the URL and pull choice only when it runs.
            InitSubmoduleGitDialog dialog = new InitSubmoduleGitDialog( submodule.getUrl(), remote, uiContext );
            dialog.open( new SubmoduleStashTask( dialog, ae, entry, ctx, options, taskOptions ) );
        }
        else {
            // Shown when no submodule entry is defined for the ref's name.
            Dialogs.showError( "sgSubmoduleInitNoModuleDefinition", SubmoduleTexts.getInitializeSubmoduleTitle(),
                    "No module definition for " + entry.getDisplayName() + " found.",
                    "There is no submodule-entry present in the configuration files.", false, uiContext );
        }
    }

    private static void initializeAllSubmodules( ActionEnvironment ae, AppContext ctx, Model myRepository,
            SubmoduleOptions options )
    {
        UiContext uiContext = ae.getUiContext();
        InitAllSubmodulesDialog dialog = new InitAllSubmodulesDialog( uiContext );
        // The task reads the pull choice from the same dialog instance it is given.
        dialog.open( new SubmoduleRepositoryStashTask( dialog, ae, myRepository, ctx, options ) );
    }

    /**
     * Maps each caller's index to the parameter position within that caller's method. For example,
     * index 10 from the constructor reports argument 2, and index 0 from canInitialize reports
     * argument 1.
     */
    private static void throwNull( int index )
    {
        Object[] objArr = new Object[1];
        switch ( index ) {
            case 1:
            case 5:
            case 9:
            case 11:
            case 12:
            case 13:
                objArr[0] = "0";
                break;
            case 3:
            case 7:
            case 10:
                objArr[0] = "2";
                break;
            case 4:
            case 8:
                objArr[0] = "3";
                break;
            default:
                objArr[0] = "1";
                break;
        }
        String format = String.format( "Argument %s for @NotNull parameter must not be null", objArr );
        throw new IllegalArgumentException( format );
    }

}
