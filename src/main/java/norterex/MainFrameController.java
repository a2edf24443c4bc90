/*
 * Routes requests to open repositories, files, log entries and clone URLs to the right repository
 * window. Each request either reuses a window, found by searching the frame manager's open frames,
 * or creates one of the requested or preferred window type. Entry points marked off-UI hand their
 * work to the UI thread. Entry points marked on-UI check they are already there and either run
 * tasks on a given executor or move repositories between frames. Startup adds a sequence of
 * one-time warnings (missing Git, license, master password, plain-text passwords) before the saved
 * or requested repository is opened.
 */
package norterex;

import com.miratra.q.core.prop.BooleanPropDesc;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.FileViewOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainFrameController implements FrameOpener, RepositoryOpener, RepositoryAdder, ContextListener {
	/**
	 * One logger shared by all instances, used for startup and parse messages and passed to the
	 * startup panel.
	 */
	private static final Logger log = LoggerFactory.getLogger( "norterex.mainFrameDisplayer" );
	/**
	 * Its key names the system property whose string value is itself used as the key of the
	 * reuse-window override read in shouldReuseFrame.
	 */
	private static final BooleanPropDesc masterPasswordProp = new PreferSingleWindowProp();
	/**
	 * Per-type descriptors that parse the override and supply the default when no override is set;
	 * shouldReuseFrame picks one by window type.
	 */
	private static final BooleanPropDesc preferSingleWindowLogNew = new PreferSingleWindowLogProp();
	private static final BooleanPropDesc preferSingleWindowWtNew = new PreferSingleWindowWtProp();
	private static final BooleanPropDesc preferSingleWindowStd = new PreferSingleWindowStdProp();

	final AppContext context;
	final ModelState repoModel;
	/**
	 * True only when no Git executable was configured at construction; warnNoGitConfigured clears
	 * it the first time it shows the dialog, so the warning appears at most once per controller.
	 */
	private boolean showNoGitWarning;

	/**
	 * Matches the same scheme prefixes parseUrl handles specially; any other string is treated by
	 * parseUrl as a file system path.
	 */
	public static boolean isProtocolUrl( @NotNull String url ) {
		return url.startsWith( "git://" ) ||
			url.startsWith( "norterex://" ) ||
			url.startsWith( "sourcetree://" ) ||
			url.startsWith( "github-mac://" ) ||
			url.startsWith( "github-windows://" )
		;
	}

	public MainFrameController( @NotNull AppContext context ) {
		this.context = context;
		this.repoModel = context.getModelState();
		this.showNoGitWarning = repoModel.getPreferences().getGitSettings().getExecutable() == null;
	}

	@Override
	public void addFromPath( @NotNull Path root, @Nullable WindowType requiredType, @Nullable RepositorySource onOpen ) {
		// Scans every open frame for a repository with this exact root. A match is moved only if
		// its frame type satisfies requiredType, which also keeps the type assertion in
		// openRepositoriesInFrame true.
		UiThread.checkUi();
		Assertions.check( onOpen == null );
		BaseRepositoryFrame standardFrame = null;
		for ( BaseRepositoryFrame frame : getFrames() ) {
			WindowType frameType = frame.getType();
			for ( FileStatus repository : frame.getRepositories() ) {
				if ( root.equals( repository.getRootPath() ) ) {
					if ( requiredType == null || requiredType == frameType ) {
						moveRepository( repository, frame, requiredType );
						return;
					}
				}
			}
			// Remembers one standard frame as the opener for a newly located repository; getFrames
			// is a hash set, so which one is not defined.
			if ( requiredType == WindowType.standard &&
					frame instanceof StandardFrame &&
					standardFrame == null ) {
				standardFrame = frame;
			}
		}
		// A non-directory or a path with no working tree is handed to the initializer in a free
		// frame instead of being opened.
		if ( !Files.isDirectory( root ) || Repository2.findWorkingTree( root, GitClient.getRepoConfig( null ) ) == null ) {
			context.getOpener().initialize( root, findFreeFrame( null, requiredType ) );
			return;
		}
		FileStatus repository = RepositoryLocator.locate( root, context.getModelState().getRepositoryRegistry(),
			GitClient.getRepoConfig( null ), null );
		// standardFrame is null unless a standard window was requested, in which case the new
		// repository joins an existing standard frame.
		moveRepository( repository, standardFrame, requiredType );
	}

	@Override
	public void openLogEntry( @NotNull NodeHandle node, @NotNull LogEntryRef filter, @NotNull TaskExecutor executor, @NotNull ExecutionSettings uiSettings ) {
		UiThread.checkUi();
		executor.execute( new OpenLogEntry( node, filter, context, uiSettings ) );
	}

	@Override
	public void openFileHistory( @NotNull NodeHandle node, @Nullable ObjectId startCommitId, @NotNull TaskExecutor executor,
			@NotNull ExecutionSettings uiSettings ) {
		UiThread.checkUi();

		// An already open blame window for the same node is brought forward instead of starting a
		// second task.
		if ( activateBlameFrame( node2 -> NodeHandle.isSame( node2, node ) ) ) {
			return;
		}

		executor.execute( BlameTask.ofRepositoryRef( node, null, startCommitId, context, uiSettings ) );
	}

	@Override
	@NotNull
	public BaseRepositoryFrame loadGroup( @Nullable WindowType requestedType, boolean lazy ) {
		UiThread.checkUi();

		BaseRepositoryFrame frame = createFrame( requestedType );
		// Lazy groups get the welcome/auto-refresh step that a fully loaded group does not need.
		if ( lazy ) {
			scheduleAutoRefresh( frame );
		}
		return frame;
	}

	@Override
	public void createGroup( @Nullable String url ) {
		UiThread.assertNotUi();

		UiThread.runLater( () -> {
			CacheKey key = parseUrl( url );
			FileStatus m = (FileStatus) key.first;
			String c = (String) key.second;

			BaseRepositoryFrame frame = null;
			// Only when the URL named neither a repository nor a clone URL and no window is open
			// yet is the last workspace reopened.
			boolean forceInitialize = ( m == null ) && ( c == null ) &&
				context.getFrameManager().getFrames().isEmpty();

			if ( forceInitialize ) {
				frame = findWorkspaceFrame();
			}
			if ( frame == null ) {
				frame = getFrame( m, getDefaultFrameType() );
			}

			frame.getWindow().forceActive();
			GcState.dispose( frame.getWindow() );

			openRepositoryOrSaved( m, c, frame );
		} );
	}

	@Override
	public void moveRepositories( @NotNull Set repositories, @Nullable BaseRepositoryFrame previousFrame, @Nullable WindowType requestedType, boolean newFrame, boolean background ) {
		openRepositoriesInFrame( repositories, previousFrame, requestedType, newFrame, background, true, false );
	}

	@Override
	@NotNull
	public BaseRepositoryFrame addRepository( @NotNull FileStatus repository, @Nullable BaseRepositoryFrame previousFrame, boolean newFrame, boolean background ) {
		// The repository always lands in some frame: an existing one, a dirty opener, or a free or
		// new frame. The lookup afterwards therefore expects at least one match and returns the
		// first in hash-set order.
		openRepositoriesInFrame( Collections.singleton( repository ), previousFrame, null, newFrame, false, background, false );

		List<BaseRepositoryFrame> frames = findFramesContaining( repository, null );
		Assertions.check( frames.size() >= 1 );
		BaseRepositoryFrame frame = frames.getFirst();
		return frame;
	}

	@Override
	public void moveRepository( @NotNull FileStatus repository, BaseRepositoryFrame opener, WindowType requestedType ) {
		// allowDuplicates is true here, and the repository is not forced into a free frame.
		openRepositoriesInFrame( Collections.singleton( repository ), opener, requestedType, false, false, false, true );
	}

	public void contextChanged() {
		UiThread.checkUi();

		RepositoryOpener.loadGroupRecursive( this, null );
	}

	/**
	 * Must be called off the UI thread; the optional index-lock scan runs here before the UI work
	 * is queued.
	 */
	public void openUrlWithPasswordCheck( @Nullable String url, boolean fullLoad ) {
		UiThread.assertNotUi();

		if ( SystemProperties.isEnabled( "check.indexLock", DebugFlags.DEFAULT ) ) {
			checkIndexLocks();
		}

		UiThread.runLater( () -> {
			CacheKey key = parseUrl( url );
			FileStatus m = (FileStatus) key.first;
			String c = (String) key.second;

			BaseRepositoryFrame frame = openRepository( m, c, fullLoad );
			UiContext uiContext = frame.getUiContext();
			warnLicenseExpired( context.getFrameTitleSource(), uiContext );

			// start guides:

			if ( !warnNoGitConfigured( uiContext ) ) {
				return;
			}

			Runnable startGuides = () -> {
				warnPlainTextPasswords( uiContext );

				showStartupPanel( uiContext );

				openRepositoryOrSaved( m, c, frame );
			};

			// Either outcome of the master password prompt continues the same way; the result only
			// changes the log message.
			if ( repoModel.getPreferences().isAskForMasterPasswordAtStartup() ) {
				log.info( "Asking for master password at startup" );

				PasswordRequest request = PasswordRequest.create( uiContext );
				repoModel.getPasswordStore().requestMasterPassword( request, result -> {
					if ( result != null ) {
						log.info( "Master password entered" );
						startGuides.run();
					} else {
						log.info( "Master password cancelled - continue anyway" );
						startGuides.run();
					}
				} );
			} else {
				startGuides.run();
			}
		} );
	}

	public boolean openFileView( @NotNull String url, @NotNull FileViewOptions options ) {
		UiThread.assertNotUi();

		Integer lineNumber = null;

		ViewType type = options.getViewType();
		// Only blame and deep views accept a trailing line number; for a log view the URL is used
		// unchanged, so a path ending in ":12" is not split.
		if ( type == ViewType.blame || type == ViewType.deepGit ) {
			Pair split = splitLineNumber( url );
			url = (String) split.first;
			lineNumber = (Integer) split.second;
		}

		String commitId = options.getRevision();

		UiContext uiContext = UiThread.getUiContext().create();
		ContentFrame frame = null;
		UiContext info = null;
		try {
			Path file = NioFiles.toPath( url );
			RepositoryRoot root = file != null ?
				LogPage.findRepositoryRoot( file, false, context, uiContext, commitId ) : null;
			if ( root == null ) {
				Dialogs.show( "sgMainFramePathNotLocatedInRepository", "Open", url + " is not located in a repository.", "The file might not be versioned.", true, uiContext, new DialogAction[0] );
				return false;
			}
			Path dvcsRoot = root.getRoot();
			ContextRef ref = root.getRootKey();
			ObjectId id = root.getFilter();
			// A revision was asked for but not resolved in this repository, so nothing is opened.
			if ( commitId != null && id == null ) {
				Dialogs.show( "sgMainFrameCommitNotFound", "Open", commitId + " is not a commit of " + dvcsRoot + ".", "Check the commit id or the name of the branch or tag.", true, uiContext, new DialogAction[0] );
				return false;
			}
			NodeHandle node = NodeInfo.of( dvcsRoot, ref );

			switch ( type ) {
				// Returns true only if the log entry opened. If open returns false, frame stays
				// null and the method returns false below, since an arrow case does not fall
				// through. The log path passes refresh=false to applySearchResult.
				case log -> {
					LogEntryRef filter = LogEntryRef.of( id );
					if ( OpenLogEntry.open( context, node, filter, uiContext, ( f, ui ) -> {
						applySearchResult( f, ui, null, false );
					} ) ) {
						return true;
					}
				}
				case blame -> {
					try {
						BlameFrame blame = BlameFactory.create( node, id, context, Progress.NONE, CancelToken.NONE, uiContext );
						frame = blame;
						info = blame != null ? blame.getUiContext() : null;
					} catch ( RequestCancelledException e ) {
						throw new GitRuntimeException( e );
					}
				}
				case deepGit -> {
					final Integer ll = lineNumber;
					// Deep view creation runs through UiThread.compute, and the final copy ll is
					// needed because the lambda captures it.
					frame = (ContentFrame) UiThread.compute( () -> DeepGitTask.createDeepGit( node, ll, id, context, uiContext ), null );
					info = frame != null ? frame.getUiContext() : null;
				}
				default -> throw new GitRuntimeException( String.valueOf( type ) );
			}
		} catch ( GitException e ) {
			log.error( e.getMessage(), e );
			ErrorReporter.report( e, true, uiContext );
			return false;
		}

		// A factory returning null, or a failed log open, ends here with false and no dialog.
		if ( frame == null ) {
			return false;
		}

		applySearchResult( frame, info, lineNumber, true );
		return true;
	}

	public void openLogFrame() {
		UiThread.checkUi();
		new LogView( context ).displayVersion();
	}

	public void openRepositoryAt( @NotNull Path file, @Nullable String commitId, @NotNull TaskExecutor executor,
			@NotNull ExecutionSettings uiSettings ) {
		UiThread.checkUi();
		executor.execute( new LogPage( file, false, commitId, context, uiSettings ) );
	}

	public void openFileAt( @NotNull String url, @NotNull TaskExecutor executor,
			@NotNull ExecutionSettings uiSettings ) {
		UiThread.checkUi();
		// The line number after the last colon is passed to the blame task zero-based; an
		// unparseable path is ignored silently.
		Pair split = splitLineNumber( url );
		Path file = NioFiles.toPath( (String) split.first );
		if ( file == null ) {
			// path not recognizable
			return;
		}

		if ( activateBlameFrame( node -> Objects.equals( NodeHandle.getPath( node ), file ) ) ) {
			return;
		}

		executor.execute( BlameTask.ofPath( file, (Integer) split.second, null, context, uiSettings ) );
	}

	public void openFolderAt( @NotNull String url, @NotNull TaskExecutor executor, @NotNull ExecutionSettings uiSettings ) {
		UiThread.checkUi();
		Pair split = splitLineNumber( url );
		Path file = NioFiles.toPath( (String) split.first );
		if ( file == null ) {
			// path not recognizable
			return;
		}

		// Looks only at file frames, whose node info may be null; the first whose path equals the
		// parsed path is activated.
		if ( activateFileFrame( node -> Objects.equals( NodeHandle.getPath( node ), file ) ) ) {
			return;
		}

		executor.execute( new DeepGitPage( file, (Integer) split.second, null, context, uiSettings ) );
	}

	private BaseRepositoryFrame openRepository( @Nullable FileStatus m, @Nullable String c, boolean fullLoad ) {
		// No repository and no clone URL means a start without arguments, so the last workspace is
		// reopened if the preference allows it.
		if ( c == null && m == null ) {
			// open workspace
			BaseRepositoryFrame frame = findWorkspaceFrame();
			if ( frame != null ) {
				return frame;
			}
		}

		// A full load always creates a fresh log view and does not search for a reusable frame.
		if ( fullLoad ) {
			BaseRepositoryFrame frame = new LogView( context );
			frame.displayVersion();
			return frame;
		}
		return findFrame( m, true );
	}

	@Nullable
	private BaseRepositoryFrame findWorkspaceFrame() {
		// Opens every merged group and returns the last frame opened. It returns null when
		// reopening is disabled or when no remembered path maps to a registered repository.
		if ( repoModel.getPreferences().getWorkspaceSettings().isReopenLastUsed() ) {
			BaseRepositoryFrame last = null;
			for ( SelectionInfo group : getWorkspaceGroups() ) {
				BaseRepositoryFrame opened = openWorkspace( group );
				if ( opened != null ) {
					last = opened;
				}
			}
			return last;
		} else {
			return null;
		}
	}

	@NotNull
	private Collection<SelectionInfo> getWorkspaceGroups() {
		// Merges all remembered groups into one group of the default window type. Paths are
		// unioned in first-seen order, and the first non-null selected path is kept. Example:
		// A{p1,p2 sel p2} and B{p2,p3} become one group {p1,p2,p3} with p2 selected; an empty
		// collection is returned unchanged.
		Collection<SelectionInfo> groups = repoModel.getWorkspaceHistory().getCurrent().getGroups();
		if ( groups.size() > 0 ) {
			Set<Path> repos = new LinkedHashSet<>();
			Path selected = null;

			for ( SelectionInfo group : groups ) {
				repos.addAll( group.getPaths() );
				if ( selected == null ) {
					selected = group.getSelectedPath();
				}
			}

			WindowType v = getDefaultFrameType();
			groups = Collections.singleton( new SelectionInfo( v, repos, selected ) );
		}
		return groups;
	}

	@Nullable
	private BaseRepositoryFrame openWorkspace( @NotNull SelectionInfo group ) {
		RepositoryRegistry registry = repoModel.getRepositoryRegistry();
		// Paths without a registered repository are dropped; if none remain, no frame is created.
		Set<FileStatus> repos = registry.getRepositoriesOf( group.getPaths(), new LinkedHashSet<>() );
		if ( repos.isEmpty() ) {
			return null;
		}
		FileStatus selectedRepository = group.getSelectedPath() != null ? registry.findRepository( group.getSelectedPath() ) : null;
		// Uses the group's own type; unlike createFrame it does not also open the first recent
		// group.
		BaseRepositoryFrame frame = createFrameInstance( group.getType() );
		frame.displayVersion();

		frame.openRepositories( repos, selectedRepository, true, true );
		return frame;
	}

	private void applySearchResult( @Nullable ContentFrame frame, @Nullable UiContext info,
			@Nullable Integer lineNumber, boolean refresh ) {
		// Frames that failed to open, or that have no UI context, get no refresh, line selection
		// or startup guides.
		if ( frame == null || info == null ) {
			return;
		}

		UiThread.invoke( () -> {
			if ( refresh ) {
				frame.displayVersion();
			}
			// Line numbers are already zero-based from splitLineNumber and apply only to blame
			// frames.
			if ( frame instanceof BlameFrame && lineNumber != null ) {
				( (BlameFrame) frame ).setLine( lineNumber );
			}

			warnNoGitConfigured( info );
			warnPlainTextPasswords( info );
			showStartupPanel( info );
		} );
	}

	private void checkIndexLocks() {
		ActionManager manager = context.getActionManager();

		Set<FileStatus> repositories = repoModel.getRepositoryRegistry().getFiles();
		for ( FileStatus repository : repositories ) {
			Path dvcsRoot = repository.getRootPath();
			Path lockFile = dvcsRoot.resolve( ".git/index.lock" );
			// Requires .git to be a directory holding a config file, so a lock file elsewhere is
			// not reported; each locked repository gets its own recovery notification.
			if ( Files.isRegularFile( dvcsRoot.resolve( ".git/config" ) ) &&
					Files.isRegularFile( lockFile ) ) {
				( new StaleFileRecovery( this, "indexLockFile", "index.lock",
					NioFiles.toPathString( dvcsRoot ),
					"Repository '" + dvcsRoot + "' has a locked index.",
					NotificationLevel.WARNING, null, true, manager, lockFile ) ).show();
			}
		}
	}

	private void openRepositoriesInFrame( Set<FileStatus> repositories, @Nullable BaseRepositoryFrame opener,
			@Nullable WindowType requestedType, boolean newFrame, boolean moveToFreeFrame,
			boolean background, boolean allowDuplicates ) {
		// Precondition: when both an opener and a type are given, the opener must already be of
		// that type.
		Assertions.check( requestedType == null || opener == null || opener.getType() == requestedType );
		Set<BaseRepositoryFrame> targets = new HashSet<>();
		Set<FileStatus> others = new LinkedHashSet<>();

		BaseRepositoryFrame dirtyOpener;
		// A dirty opener is an opener with pending changes when no new frame was requested. It is
		// skipped as a place where repositories are already shown, but it still receives the
		// repositories that no other frame holds.
		if ( newFrame || opener == null || !opener.hasPendingChanges() ) {
			dirtyOpener = null;
		} else {
			dirtyOpener = opener;
		}

		// check for existing frames
		nextRepository:
		for ( FileStatus repo : repositories ) {
			// Any frame containing the repository other than the dirty opener satisfies it, and
			// that frame is only activated, not given the repository again.
			List<BaseRepositoryFrame> frames = findFramesContaining( repo, requestedType );
			if ( moveToFreeFrame ) {
				// always open in new or unused
				others.add( repo );
				continue;
			}
			for ( BaseRepositoryFrame frame : frames ) {
				if ( dirtyOpener != null && dirtyOpener == frame ) {
					continue;
				}
				// show repository in existing frame
				targets.add( frame );
				continue nextRepository;
			}
			others.add( repo );
		}

		// Example: with a dirty opener and repositories A (shown elsewhere) and B (shown nowhere),
		// A's frame and the opener become targets, B opens in the opener, and nothing goes to a
		// free frame.
		if ( dirtyOpener != null && others.size() > 0 ) {
			dirtyOpener.openRepositories( others, null, background, allowDuplicates );
			others.clear();

			targets.add( dirtyOpener );
		}

		// a requested new frame must not reuse the opener
		BaseRepositoryFrame excluded = newFrame ? opener : null;

		// open rest in other frame
		if ( others.size() > 0 ) {
			// Remaining repositories go to one free frame, excluding the opener when a new frame
			// was requested, or to a newly created frame.
			BaseRepositoryFrame target = findFreeFrame( excluded, requestedType );
			target.openRepositories( others, null, background, allowDuplicates );
			targets.add( target );
		}

		// With several target windows none is activated, which avoids choosing among them.
		if ( targets.size() == 1 ) {
			targets.iterator().next().activate();
		}
	}

	@NotNull
	private BaseRepositoryFrame findFreeFrame( @Nullable BaseRepositoryFrame except, @Nullable WindowType requestedType ) {
		// A frame is free only if it matches the type, holds no repositories, is not busy and has
		// no open child shells; otherwise a new frame is created.
		for ( BaseRepositoryFrame frame : getFrames() ) {
			if ( frame == except ) {
				continue;
			}
			WindowType frameType = frame.getType();
			if ( ( requestedType == null || frameType == requestedType ) &&
					frame.getRepositories().size() <= 0 && !frame.isBusy() &&
					frame.getWindow().getShells().length <= 0 ) {
				return frame;
			}
		}

		return createFrame( requestedType );
	}

	/**
	 * Returns a pair of (located repository, clone URL) where at most one is non-null. A null URL
	 * yields both null, which callers treat as a plain start.
	 */
	private CacheKey parseUrl( @Nullable String url ) {
		FileStatus m = null;
		String c = null;

		if ( url == null ) {
			// startup settings
		} else if ( url.startsWith( "git://" ) ) {
			c = url;
		} else if ( url.startsWith( "norterex://" ) ) {
			int pos = url.indexOf( '/', "norterex://".length() );
			if ( pos > 0 ) {
				String cmd = url.substring( "norterex://".length(), pos );
				String param = url.substring( pos + 1 );
				if ( "cloneRepo".equals( cmd ) ) {
					c = param;
				}
			}
		} else if ( url.startsWith( "sourcetree://" ) ) {
			try {
				URI uri = new URI( url );
				String cmd = uri.getAuthority();
				String query = uri.getQuery();
				// The authority must be cloneRepo. Among the query parts split on "&", the last
				// cloneUrl entry wins, and a malformed URL only logs a warning.
				if ( "cloneRepo".equals( cmd ) && query != null ) {
					List<String> list = StringUtil.split( query, "&", false );
					for ( String entry : list ) {
						if ( entry.startsWith( "cloneUrl=" ) ) {
							c = entry.substring( "cloneUrl=".length() );
						}
					}
				}
			} catch ( URISyntaxException e ) {
				log.warn( "Failed to parse sourcetree URL " + url, e );
			}
		} else if ( url.startsWith( "github-mac://" ) ) {
			c = parseOpenRepoUrl( url, "github-mac://" );
		} else if ( url.startsWith( "github-windows://" ) ) {
			c = parseOpenRepoUrl( url, "github-windows://" );
		} else {
			Path dir = NioFiles.toPath( url );
			// Anything else is treated as a path, and the repository containing it is located
			// through the registry.
			if ( dir != null ) {
				m = RepositoryLocator.locate( dir, context.getRegistry(),
					GitClient.getRepoConfig( null ), context, null );
			}
		}
		return new CacheKey( m, c );
	}

	@Nullable
	private String parseOpenRepoUrl( String url, String platform ) {
		// The search starts after the scheme, so pos is either -1 or past it, and only the
		// openRepo command returns the remaining text.
		int pos = url.indexOf( '/', platform.length() );
		if ( pos > 0 ) {
			String cmd = url.substring( platform.length(), pos );
			String param = url.substring( pos + 1 );
			if ( "openRepo".equals( cmd ) ) {
				return param;
			}
		}
		return null;
	}

	@NotNull
	private BaseRepositoryFrame getFrame( @Nullable FileStatus m, @NotNull WindowType requestedType ) {
		// Order: a frame already showing the repository, then any reusable empty frame, then a
		// reusable frame of the requested type if the single-window preference allows, then a new
		// frame.
		BaseRepositoryFrame frame = findFrame( m, (BaseRepositoryFrame) null, true );
		if ( frame != null ) {
			return frame;
		}
		if ( shouldReuseFrame( requestedType ) ) {
			frame = findFrameOfType( requestedType, false );
			if ( frame != null ) {
				return frame;
			}
		}
		return createFrame( requestedType );
	}

	private BaseRepositoryFrame findFrame( @Nullable FileStatus m, boolean fullLoad ) {
		BaseRepositoryFrame frame = findFrame( m, (BaseRepositoryFrame) null, fullLoad );
		if ( frame != null ) {
			return frame;
		}
		// Creates a frame of the default type when nothing reusable is found.
		return createFrame( (WindowType) null );
	}

	private void openRepositoryOrSaved( @Nullable FileStatus m, @Nullable String c, @Nullable BaseRepositoryFrame frame ) {
		UiThread.checkUi();

		if ( m != null ) {
			// A located repository opens in the background relative to the frame without forcing a
			// free frame.
			addRepository( m, frame, false, true );
		} else {
			if ( frame == null ) {
				// Without a repository a target frame is required, since the clone URL or the
				// auto-refresh needs it.
				throw new GitRuntimeException();
			}

			if ( c != null ) {
				context.getUrlOpener().open( c, frame );
			} else {
				scheduleAutoRefresh( frame );
			}
		}
	}

	private boolean activateBlameFrame( Predicate<NodeHandle> filter ) {
		for ( ContentFrame client : context.getFrameManager().getFrames() ) {
			if ( client instanceof BlameFrame ) {
				BlameFrame frame = (BlameFrame) client;
				// Stops at the first matching blame window and reports true so the caller skips
				// its task.
				if ( filter.test( frame.getItem() ) ) {
					frame.setVisible( false );
					frame.activate();
					return true;
				}
			}
		}
		return false;
	}

	private boolean activateFileFrame( Predicate<NodeHandle> filter ) {
		for ( ContentFrame client : context.getFrameManager().getFrames() ) {
			if ( client instanceof BlameFileFrame ) {
				BlameFileFrame frame = (BlameFileFrame) client;
				NodeInfo p = frame.getNodeInfo();
				if ( p != null && filter.test( p ) ) {
					frame.setVisible( false );
					frame.activate();
					return true;
				}
			}
		}
		return false;
	}

	private boolean warnNoGitConfigured( UiContext uiContext ) {
		// Returns true when there is nothing to warn about, and false when the dialog has just
		// been shown, which callers use to stop further guides.
		if ( !showNoGitWarning ) {
			return true;
		}

		showNoGitWarning = false;

		ConfirmDialog dialog = new ConfirmDialog( AbstractDialog.STYLE_CONFIRM,
			"sgMainFrameNoDvcsConfigured", "No Git Configured",
			"The Git executable hasn't been configured in the Preferences.",
			"Only a very limited functionality is available without having " +
				"the command line Git executable configured.",
			"Open Preferences", "Not Now", true, uiContext );
		dialog.show( new ExecuteAction( this, uiContext ) );
		return false;
	}

	private void warnPlainTextPasswords( UiContext uiContext ) {
		// Only an explicit FALSE suppresses the check; a null preference still runs it.
		if ( Boolean.FALSE.equals( repoModel.getPreferences().getPlainTextWarning() ) ) {
			return;
		}

		try {
			if ( !repoModel.getPasswordStore().isPlainTextStore() ) {
				// A store that is not plain text never needs the warning, so the preference is
				// turned off for good.
				repoModel.getPreferences().setPlainTextWarning( false );
				return;
			}

			Dialogs.show( "sgMainFramePasswordStoredInPlainText", "Password Store",
				"Your saved passwords are stored in plain text.",
				"Please consider to protect the passwords which " +
					ProductInfo.getName() + " stores by a master password.\n\n" +
					"Go to Preferences - Authentication to configure the master password there.",
				false, uiContext, new DialogAction[0] );

			repoModel.getPreferences().setPlainTextWarning( false );
		} catch ( IOException | GeneralSecurityException e ) {
			log.error( e.getMessage(), e );

			Dialogs.show( "sgMainFramePasswordStoreInaccessible", "Password Store",
				"Password store could not be accessed. " +
					"Check Preferences - Authentication and (re)set your master password.",
				null, false, uiContext, new DialogAction[0] );
		}
	}

	private void showStartupPanel( UiContext uiContext ) {
		context.getStartupPanel().show( log, uiContext );
	}

	@NotNull
	private BaseRepositoryFrame createFrame( @Nullable WindowType requestedType ) {
		UiThread.checkUi();

		// A null type resolves to the preferred window type from the workspace settings.
		if ( requestedType == null ) {
			requestedType = getDefaultFrameType();
		}

		BaseRepositoryFrame frame = createFrameInstance( requestedType );
		frame.displayVersion();

		// The type check is on the created instance, which is a log view when the standard type is
		// not enabled.
		if ( frame instanceof StandardFrame ) {
			// open the first remembered repository group
			SelectionInfo group = Lists.getFirstOrNull( repoModel.getWorkspaceHistory().getRecent().getGroups() );
			if ( group != null ) {
				RepositoryRegistry registry = repoModel.getRepositoryRegistry();
				Set<FileStatus> repos = registry.getRepositoriesOf( group.getPaths(), new LinkedHashSet<>() );
				if ( repos.size() > 0 ) {
					FileStatus selectedRepository = group.getSelectedPath() != null ? registry.findRepository( group.getSelectedPath() ) : null;
					frame.openRepositories( repos, selectedRepository, true, true );
				}
			}
		}

		return frame;
	}

	private WindowType getDefaultFrameType() {
		return repoModel.getPreferences().getWorkspaceSettings().getWindowType();
	}

	private boolean shouldReuseFrame( @NotNull WindowType type ) {
		BooleanPropDesc desc;
		// Null when no override is set, in which case each branch falls back to its descriptor's
		// default; otherwise the value is parsed through the descriptor of the given type.
		Boolean value = SystemProperties.getBoolean( SystemProperties.getString( masterPasswordProp.getKey(), (String) null ), (Boolean) null );
		switch ( type ) {
			case log:
				desc = preferSingleWindowLogNew;
				value = value != null ? desc.parse( value ) : desc.getDefault();
				break;
			case wt:
				desc = preferSingleWindowWtNew;
				value = value != null ? desc.parse( value ) : desc.getDefault();
				break;
			case standard:
				desc = preferSingleWindowStd;
				value = value != null ? desc.parse( value ) : desc.getDefault();
				break;
			default:
				throw new MatchException( null, null );
		}
		return value;
	}

	@NotNull
	private BaseRepositoryFrame createFrameInstance( @NotNull WindowType type ) {
		BaseRepositoryFrame result;
		switch ( type ) {
			case log:
				result = new LogView( context );
				break;
			case wt:
				result = new WorkingTreeFrame( context );
				break;
			case standard:
				// The standard type falls back to a log view when the feature set does not enable
				// standard frames.
				result = StandardFrame.isTypeEnabled( context.getFeatures() ) ? new StandardFrame( context ) : new LogView( context );
				break;
			default:
				throw new MatchException( null, null );
		}
		return result;
	}

	private void scheduleAutoRefresh( @NotNull BaseRepositoryFrame frame ) {
		// Auto refresh is scheduled only for a non-standard, empty frame whose UI context shell is
		// its own window, and only while the welcome dialog preference is on.
		if ( frame instanceof StandardFrame ) {
			return;
		}
		if ( frame.getRepositories().size() > 0 ) {
			return;
		}
		if ( frame.getUiContext().getShell() != frame.getWindow() ) {
			return;
		}

		ProjectSettings previousWorkspace = repoModel.getPreferences().getWorkspaceSettings();
		if ( !previousWorkspace.isShowWelcomeDialog() ) {
			return;
		}

		// Runs later on the UI thread, tied to this frame.
		UiThread.runLater( new OperationRunnable(
			this, frame, previousWorkspace ), frame );
	}

	@Nullable
	private BaseRepositoryFrame findFrame( @Nullable FileStatus forRepositoryMaybe,
			@Nullable BaseRepositoryFrame prefer, boolean fullLoad ) {
		// A frame already showing the repository always wins, regardless of reusability.
		if ( forRepositoryMaybe != null ) {
			List<BaseRepositoryFrame> frames = findFramesContaining( forRepositoryMaybe, null );
			if ( frames.size() >= 1 ) {
				return frames.getFirst();
			}
		}

		if ( prefer != null && isReusable( prefer, fullLoad ) ) {
			return prefer;
		}

		for ( BaseRepositoryFrame candidate : getFrames() ) {
			if ( !isReusable( candidate, fullLoad ) ) {
				continue;
			}
			// Frames with open child shells are skipped as candidates, but a preferred frame is
			// not checked for them.
			if ( candidate.getWindow().getShells().length > 0 ) {
				continue;
			}
			return candidate;
		}
		return null;
	}

	@Nullable
	private BaseRepositoryFrame findFrameOfType( @NotNull WindowType v, boolean fullLoad ) {
		for ( BaseRepositoryFrame frame : getFrames() ) {
			if ( frame.getType() != v ) {
				continue;
			}
			if ( !isReusable( frame, fullLoad ) ) {
				continue;
			}
			if ( frame.getWindow().getShells().length > 0 ) {
				continue;
			}
			return frame;
		}
		return null;
	}

	private boolean isReusable( BaseRepositoryFrame frame, boolean fullLoad ) {
		// For a full load a frame is reusable only when empty; otherwise it only needs an idle
		// panel, even while holding repositories.
		if ( fullLoad ) {
			return frame.getRepositories().isEmpty();
		}
		return frame.getPanel() == WorkState.IDLE;
	}

	@NotNull
	private List<BaseRepositoryFrame> findFramesContaining( @NotNull FileStatus repository, @Nullable WindowType requestedType ) {
		List<BaseRepositoryFrame> result = new ArrayList<>();
		for ( BaseRepositoryFrame frame : getFrames() ) {
			WindowType frameType = frame.getType();
			// A null type matches frames of every type; the result order follows the hash set from
			// getFrames.
			if ( frame.getRepositories().contains( repository ) &&
					( requestedType == null || requestedType == frameType ) ) {
				result.add( frame );
			}
		}
		return result;
	}

	private Collection<BaseRepositoryFrame> getFrames() {
		// Collects only repository frames from the frame manager into a new set on each call, so
		// the order is not defined.
		Set<BaseRepositoryFrame> result = new HashSet<>();
		for ( ContentFrame frame : context.getFrameManager().getFrames() ) {
			if ( frame instanceof BaseRepositoryFrame ) {
				result.add( (BaseRepositoryFrame) frame );
			}
		}
		return result;
	}

	@NotNull
	private Pair splitLineNumber( @NotNull String url ) {
		Integer line = null;
		// Splits at the last colon into a zero-based line and the rest. Example: "a/b.txt:12"
		// gives ("a/b.txt", 11). "C:\x" keeps the URL with line null because "\x" is not a number.
		// A trailing or leading colon is not split.
		int pos = url.lastIndexOf( ':' );
		if ( pos > 0 && pos < url.length() - 1 ) {
			String lineStr = url.substring( pos + 1 );
			try {
				line = Integer.parseInt( lineStr ) - 1;
				url = url.substring( 0, pos );
			} catch ( NumberFormatException ignore ) {
			}
		}
		return new Pair( url, line );
	}

	private static void warnLicenseExpired( @NotNull FrameTitleSource discountTracker, @NotNull UiContext uiContext ) {
		UiThread.checkUi();

		// A null remaining count means no expiry applies; any other value shows the dialog with
		// that count on every call.
		Long remaining = discountTracker.getOnPremiseLicense().getRemainingDays( new Date() );
		if ( remaining == null ) {
			return;
		}

		Dialogs.show( "sgOnPremiseLicenseExpired", "On-Premise License",
			"Your company's on-premise license has expired.",
			ProductInfo.getName() + " will stop working in " + remaining +
				" days. Please contact your administrators to extend the license.",
			false, uiContext, new DialogAction[0] );
	}
}
