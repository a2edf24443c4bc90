/*
 * Starts the Git desktop client and handles its command-line modes. The constructor registers
 * product identity, configureOptions fills the option fields, and run uses them. run first
 * prepares the settings directory, logging, migration and property overrides, then either runs a
 * console-only command (theme files, index listing, status, add-tool, repository conversion) or
 * calls startApp. startApp creates the SWT display, hands startMain to an executor and runs the UI
 * event loop until exit. startMain does the platform checks, takes the single-instance lock or
 * forwards to a running instance, verifies the license, posts notices and wires the window manager
 * and instance-server listeners. cwdPath and appSettings are shared fields that must be set before
 * the helpers that read them.
 */
package com.miratra.norterex;

import com.miratra.q.swt.QOsxSwtExt;
import com.miratra.norterex.transport.askpass.CredentialRequestListener;
import com.miratra.norterex.transport.ssh.SshLogs;
import com.miratra.norterex.transport.ssh.SshSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import lombok.SneakyThrows;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractDialog;
import norterex.AzureDevOpsProvider;
import norterex.AzureOnPremiseProvider;
import norterex.BitbucketProvider;
import norterex.BitbucketServerService;
import norterex.ClientOptions;
import norterex.GitHubRepoProvider;
import norterex.GitLabComProvider;
import norterex.HostingProviders;
import norterex.ProxySettings;
import norterex.SelfHostedGitLabProvider;
import norterex.AccessMode;
import norterex.ActionItem;
import norterex.ActionListModel;
import norterex.ActionManager;
import norterex.ActionManagers;
import norterex.ApiPair;
import norterex.AppBootstrap;
import norterex.AppSettings;
import norterex.AppSettingsStore;
import norterex.Assertions;
import norterex.BaseApp;
import norterex.BooleanFlag;
import norterex.BranchPrefixes;
import norterex.BrowserLauncher;
import norterex.BugReporting;
import norterex.BuildFlags;
import norterex.BuildInfo2;
import norterex.BuildResources;
import norterex.CancelToken;
import norterex.ChangesViewModel;
import norterex.Command;
import norterex.CommandListener;
import norterex.Comparators;
import norterex.Config;
import norterex.ConfigException;
import norterex.ConfirmDialog;
import norterex.ConflictSolverSettings;
import norterex.ContextRef;
import norterex.CrashReporter;
import norterex.CredentialProviderBase;
import norterex.DebugFlags;
import norterex.Delays;
import norterex.Diagnostics;
import norterex.DialogAction;
import norterex.DialogOptions;
import norterex.Dialogs;
import norterex.DirectExecutor;
import norterex.DisplayUtil;
import norterex.EnvMode;
import norterex.EnvParseException;
import norterex.EnvironmentFilters;
import norterex.ExceptionHandlers;
import norterex.ExitListener;
import norterex.ExpiryText;
import norterex.FeatureFlags;
import norterex.FileListener;
import norterex.GcState;
import norterex.GitClient;
import norterex.GitDetectionTask;
import norterex.GitException;
import norterex.GitExecutableConfig;
import norterex.GitMinimumVersions;
import norterex.GitRepository;
import norterex.GitRuntimeException;
import norterex.GitSetupHook;
import norterex.GraphBackgroundMode;
import norterex.GraphWiring;
import norterex.HostCredentials;
import norterex.IndexWalker;
import norterex.InstanceLock;
import norterex.InstanceServer;
import norterex.JavaInfo;
import norterex.LibraryPaths;
import norterex.LicenseCheckTask;
import norterex.LicenseDetails;
import norterex.LicenseDialog;
import norterex.LicenseFetchDialog;
import norterex.LicenseInfo;
import norterex.LicenseRecheckDialog;
import norterex.LicenseSettings;
import norterex.LicenseSource;
import norterex.LicenseState;
import norterex.LicenseType;
import norterex.ListenerHub;
import norterex.LocaleUtil;
import norterex.LogHandlerRegistry;
import norterex.LogHandlers;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.LoggingConfig;
import norterex.LoggingPrintStream;
import norterex.MainFrameController;
import norterex.MainMenuModel;
import norterex.ModelListener;
import norterex.MonitorConfig;
import norterex.NavigationModel;
import norterex.NioFiles;
import norterex.NodeCache;
import norterex.NodeCacheHandlers;
import norterex.NoticeSeverity;
import norterex.ObjectType;
import norterex.OsFamily;
import norterex.OsUtil;
import norterex.Pair;
import norterex.PatchApplier;
import norterex.PollChannel;
import norterex.Preferences;
import norterex.PreferencesAction;
import norterex.ProductInfo;
import norterex.ProductLicense;
import norterex.Progress;
import norterex.ProgressMode;
import norterex.PropertyOverrides;
import norterex.ReadMode;
import norterex.ReleaseType;
import norterex.RemoteInfo;
import norterex.RepoListener;
import norterex.RepoReader;
import norterex.Repository2;
import norterex.RepoServices;
import norterex.RepoWiring;
import norterex.RepositoryCredentialsFactory;
import norterex.PooledRepository;
import norterex.RepositoryOpener;
import norterex.RepositoryRegistry;
import norterex.ResourceKeys;
import norterex.ScanContext;
import norterex.ScanMode;
import norterex.ScanOptions;
import norterex.ScanSpec;
import norterex.SchedulerRegistry;
import norterex.SearchWiring;
import norterex.ServerHandle;
import norterex.SessionContext;
import norterex.SettingsFilter;
import norterex.SettingsCommandListener;
import norterex.SetupWizard;
import norterex.ShellEnvReader;
import norterex.ShellEnvironment;
import norterex.ShutdownHelper;
import norterex.ShutdownListener;
import norterex.ShutdownTask;
import norterex.SingleUserConverter;
import norterex.StartMode;
import norterex.StartupTasks;
import norterex.StatusListener;
import norterex.StatusScanner;
import norterex.StreamMapper;
import norterex.Streams;
import norterex.StringSelector;
import norterex.StringUtil;
import norterex.SystemColors;
import norterex.SystemEnvironment;
import norterex.SystemLocaleDetector;
import norterex.SystemLocaleInfo;
import norterex.SystemSetup;
import norterex.TaskRunner;
import norterex.ThemeColors;
import norterex.ThemeInfo;
import norterex.Timing;
import norterex.TrayMenu;
import norterex.TrayMenuFactory;
import norterex.UiContext;
import norterex.UiRunner;
import norterex.UiSettings;
import norterex.UiThread;
import norterex.UpdateChannel;
import norterex.UpdateCheck;
import norterex.UpdateCheckMode;
import norterex.UpdateListener;
import norterex.UpdaterCleanup;
import norterex.UpdaterRegistry;
import norterex.UpgradeOffer;
import norterex.UsageStats;
import norterex.UserHints;
import norterex.VersionRegistry;
import norterex.VirtualMachineDetector;
import norterex.VmMatchKind;
import norterex.VirtualMachineType;
import norterex.WindowListener;

/**
 * Application subclass of BaseApp: state is set up by the constructor, configureOptions and run,
 * in that order, and the GUI part then runs on through startApp and startMain.
 */
public final class NorteRexMain extends BaseApp {

	/**
	 * Computed once when the class loads; startApp registers the macOS URL handler only when this
	 * probe reports it available.
	 */
	private static final boolean urlHandlerEnabled = new UrlHandlerProbe().isAvailable();

	/**
	 * Single shared formatter used by printIndex for the last-modified column of each index entry.
	 */
	private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");

	// settings directories of previous versions that can be migrated, newest first
	private static final List<String> knownVersions = List.of("25.1", "24.1", "23.1", "22.1", "21.2", "21.1", "20.2", "20.1", "19.2", "19.1");

	/**
	 * Base directory given to LicenseInfo.create; migrateFromOldVersion looks here for per-version
	 * settings folders such as "24.1" or "18.2".
	 */
	private final Path userDataDir;
	/**
	 * Option handles are assigned in configureOptions and read in run via optionSet.has/valueOf,
	 * so they stay null until the parser has been configured.
	 */
	private OptionSpec cwdOption;
	/**
	 * Options kept as OptionSpecBuilder take no argument, so run only tests whether they are
	 * present.
	 */
	private OptionSpecBuilder backgroundOption;
	private OptionSpec openOption;
	private OptionSpec logOption;
	private OptionSpec anchorCommitOption;
	private OptionSpec blameOption;
	private OptionSpec investigateOption;
	private OptionSpec listIndexOption;
	private OptionSpec statusOption;
	private OptionSpecBuilder addToolOption;

	private OptionSpecBuilder writeDefaultThemeOption;

	/**
	 * The target option is declared requiredIf the source option, so the parser rejects a
	 * conversion request that lacks a target.
	 */
	private OptionSpec convertRepositoryOption;
	private OptionSpec convertTargetOption;

	/**
	 * Base for resolving relative paths: null unless --cwd gave an absolute path; the list-index
	 * and status branches overwrite it with the repository root they resolve.
	 */
	private Path cwdPath;
	/**
	 * Null until migrateSettings assigns it from the property overrides; startApp and
	 * checkObsoleteProperties read it, so migrateSettings must run first.
	 */
	private AppSettingsStore appSettings;

	/**
	 * Passes the program name and raw arguments to BaseApp, registers the product identity and
	 * fixes the user data directory that migration and license lookup use.
	 */
	public NorteRexMain(final String[] args) {
		super("norterex", args);

		// Registers the product name before anything reads it; applyAppName may replace the name
		// later from the Git configuration.
		ProductInfo.init("NorteRex", //
				"NorteRex", //
				"product@vendor.example", //
				"sales@vendor.example", //
				"ExampleVendor");
		userDataDir = LicenseInfo.defaultUserDataDir();
	}

	/**
	 * Entry point: builds the application with the raw arguments and hands it to the inherited
	 * launch.
	 */
	public static void main(final String[] args) {
		launch(new NorteRexMain(args));
	}

	/**
	 * Adds this program's options on top of those registered by the superclass; every spec is
	 * stored in a field so run can query the parsed OptionSet.
	 */
	@Override
	protected void configureOptions(@NotNull final OptionParser optionParser) {
		super.configureOptions(optionParser);

		// Takes a File, but applyCwdOption ignores it with a warning unless the path is absolute.
		cwdOption = optionParser.accepts("cwd", "relative paths are given relative to this absolute path").withRequiredArg().ofType(File.class);
		backgroundOption = optionParser.accepts("background", "open NorteRex in background without GUI");
		// The argument is optional: without one, getDirectoryOption falls back to cwdPath and
		// exits with an error if --cwd was not given either.
		openOption = optionParser.accepts("open", "open the given repository in the GUI").withOptionalArg().describedAs("directory");
		// Without a value run passes a null directory, so the log window starts without a
		// repository.
		logOption = optionParser.accepts("log", "open the given repository in the log window").withOptionalArg().describedAs("directory");
		anchorCommitOption = optionParser.accepts("anchor-commit", "optional commit to open the log for").withRequiredArg().describedAs("commit");
		// The file argument may end in ":<n>"; getDirectoryOption strips a numeric suffix before
		// resolving the path and appends it again afterwards.
		blameOption = optionParser.accepts("blame", "open a blame for the given file (file may contain trailing :<linenumber>)").withOptionalArg().describedAs("file");
		investigateOption = optionParser.accepts("investigate", "open a DeepGit view for the given file (file may contain trailing :<linenumber>)").withOptionalArg().describedAs("file");
		writeDefaultThemeOption = optionParser.accepts("write-default-theme-file", "write the default theme file");
		listIndexOption = optionParser.accepts("list-index", "list the files of the Git index of the given directory").withOptionalArg().describedAs("repository-root");
		statusOption = optionParser.accepts("status", "shows the Git status of the given directory").withOptionalArg().describedAs("repository-root");
		addToolOption = optionParser.accepts("add-tool", "add a diff/conflict solver tool");
		convertRepositoryOption = optionParser.accepts("convert-repository-to-single-user", "Experimental! Use with caution!").withRequiredArg().ofType(File.class).describedAs("source-repository");
		// requiredIf ties this option to the conversion source, so joptsimple reports an error
		// when the source is given alone.
		convertTargetOption = optionParser.accepts("convert-target", "Required by --convert-repository-to-single-user").requiredIf(convertRepositoryOption).withRequiredArg().ofType(File.class).describedAs("target-repository");
	}

	/**
	 * Prepares settings and logging, then picks the first matching mode: write theme, GUI start
	 * modes, list-index, status, add-tool, conversion, or the default GUI start with an optional
	 * single directory argument.
	 */
	@Override
	protected void run(@NotNull final OptionSet optionSet) {
		// Refuses to continue on a Java runtime older than 17 before any settings are touched.
		requireJavaVersion("17");

		// The order here matters: ensureConfigDir reports whether the settings directory was just
		// created, and only then does migrateSettings copy old or default files into it.
		final LicenseInfo licenseInfo = LicenseInfo.create(BuildInfo2.getInstance().getShortVersion(), userDataDir);
		final PropertyOverrides propertyOverrides = new PropertyOverrides(licenseInfo, "norterex.properties", "norterex.vmoptions");
		// True only when the settings directory did not exist yet, which is the sole case in which
		// migrateSettings imports older settings.
		final boolean needsMigration = ensureConfigDir(licenseInfo);
		final LoggingConfig loggingConfig = initLogging(licenseInfo, "/norterex/logger.properties", null);
		// Null when the settings directory already existed, otherwise TRUE if an older version's
		// settings were found and FALSE if not; startMain uses this tri-state value several times.
		final Boolean licenseUsed = migrateSettings(licenseInfo, propertyOverrides, needsMigration);
		initSystemLogging(licenseInfo, loggingConfig);

		prepareSettingsDir(licenseInfo);

		final Logger logger = LoggerFactory.getLogger("jna");
		initJna(licenseInfo, logger);

		SystemSetup.init(licenseInfo, logger);

		// One bootstrap object serves every start mode; startApp passes it on to startMain, which
		// registers listeners on it and verifies the license through it.
		final AppBootstrap app = new AppBootstrap(licenseInfo, BuildInfo2.getInstance());

		UpdaterRegistry.register(BuildInfo2.getInstance(), LoggerFactory.getLogger("norterex.update"), NorteRexUpdater.class.getName());

		final SchedulerRegistry scheduler = new SchedulerRegistry(LoggerFactory.getLogger("norterex.system"));
		VersionRegistry.init(BuildInfo2.getInstance());

		// Help is checked only after the settings directory and logging are set up, so even a
		// --help run creates the settings directory.
		if (isHelpRequested(optionSet)) {
			printHelp();
			return;
		}

		// Write default theme
		if (optionSet.has(writeDefaultThemeOption)) {
			// Writes the bundled light and dark theme resources into the settings directory as
			// editable theme files and ends the run without starting the UI.
			writeDefaultThemeFile("norterex-light-theme.properties", licenseInfo.getSettingsDir().resolve("own-light.theme"));
			writeDefaultThemeFile("norterex-dark-theme.properties", licenseInfo.getSettingsDir().resolve("own-dark.theme"));
			return;
		}

		// Must run before any getDirectoryOption or resolveDirectory call below, because both
		// resolve relative paths against cwdPath.
		applyCwdOption(optionSet);

		// Read other options
		final String anchorCommit = (String) optionSet.valueOf(anchorCommitOption);
		// No return is needed after this call: startApp ends with System.exit(0) once the event
		// loop finishes, so later branches are not reached.
		if (optionSet.has(backgroundOption)) {
			startApp(licenseInfo, app, new StartRequest(StartMode.background, null, null), licenseUsed, scheduler);
		}
		// The GUI modes are tested in a fixed order (open, log, blame, investigate) and the first
		// one present wins; each returns after startApp.
		if (optionSet.has(openOption)) {
			final String dirName = getDirectoryOption(openOption, optionSet, false);
			startApp(licenseInfo, app, new StartRequest(StartMode.wt, dirName, anchorCommit), licenseUsed, scheduler);
			return;
		}
		if (optionSet.has(logOption)) {
			final String dirName;
			// With a directory the path is resolved like --open; with the bare flag dirName stays
			// null and startMain opens the log window without a repository.
			if (((String) optionSet.valueOf(logOption)) != null) {
				dirName = getDirectoryOption(logOption, optionSet, false);
			} else {
				dirName = null;
			}
			startApp(licenseInfo, app, new StartRequest(StartMode.log, dirName, anchorCommit), licenseUsed, scheduler);
			return;
		}
		if (optionSet.has(blameOption)) {
			// stripLineNumber is true for the file-based modes, so "Foo.java:12" keeps its line
			// number attached to the resolved path.
			final String fileName = getDirectoryOption(blameOption, optionSet, true);
			startApp(licenseInfo, app, new StartRequest(StartMode.blame, fileName, anchorCommit), licenseUsed, scheduler);
			return;
		}
		if (optionSet.has(investigateOption)) {
			final String fileName = getDirectoryOption(investigateOption, optionSet, true);
			startApp(licenseInfo, app, new StartRequest(StartMode.deepGit, fileName, anchorCommit), licenseUsed, scheduler);
			return;
		}

		if (optionSet.has(listIndexOption)) {
			// Replaces cwdPath with the repository root: the option's value resolved against
			// --cwd, or --cwd itself when no value is given.
			cwdPath = resolvePathOption(listIndexOption, optionSet, cwdPath);

			// A SessionContext without an application object is enough to read the configured Git
			// executable; when none is configured nothing is printed and the run ends quietly.
			final SessionContext session = new SessionContext(new HashSet<>(), licenseInfo, null);
			final Path pathToGit = session.getSettings().getGitSettingsValue().getExecutable();
			if (pathToGit != null) {
				listIndex(cwdPath, pathToGit);
			}
			return;
		}

		if (optionSet.has(statusOption)) {
			cwdPath = resolvePathOption(statusOption, optionSet, cwdPath);

			final SessionContext session = new SessionContext(new HashSet<>(), licenseInfo, null);
			final Path pathToGit = session.getSettings().getGitSettingsValue().getExecutable();
			if (pathToGit != null) {
				printStatus(cwdPath, System.out, pathToGit);
			}
			return;
		}

		// Non-option arguments as strings; the add-tool command consumes all of them, while the
		// default GUI start looks only at a single one.
		final List<String> commandLineArgs = optionSet.nonOptionArguments().stream().map(Object::toString).toList();

		if (optionSet.has(addToolOption)) {
			// Try to start 'add-tool' command in existing instance, if possible
			final Path lockFile = InstanceServer.getLockFile(licenseInfo);
			InstanceLock lock = new InstanceLock(lockFile);
			if (!lock.tryAcquire(true, false)) {
				if (InstanceServer.sendAddTool(commandLineArgs, licenseInfo)) {
					System.exit(0);
				} else {
					if (!lock.tryAcquire(true, true)) {
						System.exit(-1);
					}
				}
			}

			// Without a running instance the tool is added directly: ArgumentQueue applies the
			// arguments to this process's settings, which are then marked dirty.
			final SessionContext session = new SessionContext(new HashSet<>(), licenseInfo, null);
			final ArgumentQueue argumentQueue = new ArgumentQueue();
			argumentQueue.setArguments(commandLineArgs);
			argumentQueue.run(session);
			session.getSettings().setDirty(true);

			return;
		} else if (optionSet.has(convertRepositoryOption)) {
			// Both values are Files; the target is always present here because of requiredIf in
			// configureOptions.
			final File sourceDir = (File) optionSet.valueOf(convertRepositoryOption);
			final File targetDir = (File) optionSet.valueOf(convertTargetOption);

			final SessionContext session = new SessionContext(new HashSet<>(), licenseInfo, null);
			final Path pathToGit = session.getSettings().getGitSettingsValue().getExecutable();
			// Conversion errors from Git are printed to stderr and the method still returns
			// normally rather than exiting with an error code.
			final GitClient gitClient = new GitClient(pathToGit, new DirectExecutor(), EnvMode.DEFAULT, ProgressMode.NONE, false);
			try {
				SingleUserConverter.convertToSingleUser(sourceDir.toPath(), targetDir.toPath(), null, null, gitClient);
			} catch (final GitException x) {
				System.err.println(x.getMessage());
			}
			return;
		}

		// Check for single directory argument
		String dirName = null;
		// Only exactly one argument is used; with zero or several, dirName stays null and the
		// window manager opens without a start directory.
		if (commandLineArgs.size() == 1) {
			final String argument = commandLineArgs.getFirst();
			// on Linux a launcher may pass the unexpanded placeholder "%u"
			if (!OsUtil.isLinux() || !"%u".equals(argument)) {
				// Protocol URLs are passed through unchanged, anything else is treated as a path
				// and resolved against --cwd, exiting if it cannot be parsed.
				if (MainFrameController.isProtocolUrl(argument)) {
					dirName = argument;
				} else {
					dirName = NioFiles.getPathString(resolveDirectory(argument));
				}
			}
		}
		// Default start in working-tree mode, with dirName possibly null.
		startApp(licenseInfo, app, new StartRequest(StartMode.wt, dirName, anchorCommit), licenseUsed, scheduler);
	}

	/**
	 * Called from startApp with the field appSettings; on every start it forces the log graph
	 * background setting to DEFAULT and drops the alternating-row key.
	 */
	@Override
	protected void configureSettings(final AppSettingsStore appSettings, final Display display) {
		super.configureSettings(appSettings, display);

		appSettings.set("log.graph.draw.background", GraphBackgroundMode.DEFAULT);
		appSettings.remove("log.graph.alternatingRowBackgrounds");
	}

	@NotNull
	private Path resolvePathOption(@NotNull final OptionSpec option, final OptionSet optionSet, final Path defaultDir) {
		final String fileStr = (String) optionSet.valueOf(option);
		if (fileStr == null) {
			if (defaultDir == null) {
				System.err.println("expected directory after the " + option.toString() + " command");
				System.exit(-1);
			}
			return defaultDir;
		}

		return resolvePath(fileStr, defaultDir);
	}

	@NotNull
	private Path resolvePath(@NotNull final String pathStr, final Path defaultDir) {
		final Path path = NioFiles.parsePath(pathStr);
		if (path == null) {
			System.err.println("Path '" + pathStr + "' is invalid");
			System.exit(-1);
		}

		if (!path.isAbsolute() && defaultDir != null) {
			return NioFiles.resolve(defaultDir, pathStr);
		}

		return path;
	}

	/**
	 * Always reassigns cwdPath, to null when --cwd is missing or relative, so a relative --cwd is
	 * reported and then behaves as if absent.
	 */
	private void applyCwdOption(final OptionSet optionSet) {
		Path cwd = null;
		if (optionSet.has(cwdOption)) {
			final File cwdFile = (File) optionSet.valueOf(cwdOption);
			if (cwdFile.isAbsolute()) {
				cwd = cwdFile.toPath();
			} else {
				System.err.println("Warning: path '" + cwdFile.getPath() + "' given as argument for option --cwd is not absolute - will be ignored");
			}
		}

		cwdPath = cwd;
	}

	@NotNull
	private String getDirectoryOption(@NotNull final OptionSpec option, final OptionSet optionSet, final boolean stripLineNumber) {
		String dirStr = (String) optionSet.valueOf(option);
		if (dirStr == null) {
			if (cwdPath == null) {
				System.err.println("expected directory after the " + option.toString() + " command");
				System.exit(-1);
			}
			// With no value the absolute --cwd path is returned, without any line-number handling;
			// missing --cwd exits with -1.
			return NioFiles.getAbsolutePathString(cwdPath);
		}

		// strip possible line number
		final int idx = dirStr.lastIndexOf(":");
		Integer lineNumber = null;
		if (idx > 0 && stripLineNumber) {
			try {
				lineNumber = Integer.parseInt(dirStr.substring(idx + 1));
				dirStr = dirStr.substring(0, idx);
			} catch (final NumberFormatException e) {
				// no line number
			}
		}

		// The line number is appended only when it parsed; a non-numeric suffix stays part of the
		// path that is resolved.
		return NioFiles.getPathString(resolveDirectory(dirStr)) + (lineNumber != null ? ":" + lineNumber : "");
	}

	@NotNull
	private Path resolveDirectory(@NotNull final String dirName) {
		Path path = NioFiles.parsePath(dirName);
		if (path == null) {
			if (dirName.endsWith("\"") && OsUtil.isWindows()) {
				// a trailing quote may be left over from the Windows command line
				path = NioFiles.parsePath(dirName.substring(0, dirName.length() - 1));
			}

			if (path == null) {
				System.err.println("Specified path '" + dirName + "' is invalid");
				System.exit(-1);
			}
		}

		// relative paths are relative to the --cwd directory, if given
		if (!path.isAbsolute() && cwdPath != null) {
			return cwdPath.resolve(path.toString());
		}

		return path;
	}

	/**
	 * Runs on the launching thread: logs system info, creates the SWT display, applies settings,
	 * optionally registers the macOS URL handler, then schedules startMain on the executor and
	 * blocks in the UI event loop. It ends with exit code 0, or -1 when startMain throws.
	 */
	private void startApp(@NotNull final LicenseInfo licenseInfo, //
						  @NotNull final AppBootstrap app, //
						  @NotNull StartRequest startRequest, //
						  @Nullable final Boolean licenseUsed, //
						  final SchedulerRegistry scheduler) {
		final Logger logger = LoggerFactory.getLogger("norterex.system");

		logSystemInfo(licenseInfo, logger);

		// Create Display
		final BuildInfo2 buildInfo = BuildInfo2.getInstance();
		final Display display = createDisplay(licenseInfo, getClass(), buildInfo.getShortVersion(), buildInfo.getBuildNumber());

		// Depends on migrateSettings having assigned the appSettings field earlier in run.
		configureSettings(this.appSettings, display);

		// Register URL handler that may replace the given start directory
		if (OsUtil.isMac() && urlHandlerEnabled) {
			logger.info("registering URL handler");
			// URLs delivered while running are logged; protocol URLs are forwarded to the instance
			// server as working-tree start requests, and other URLs are only logged.
			final String launchUrl = QOsxSwtExt.register(url -> {
				LoggerFactory.getLogger("norterex.system").info("got URL: " + url);

				if (MainFrameController.isProtocolUrl(url)) {
					InstanceServer.forwardCommand(new StartRequest(StartMode.wt, url, null), licenseInfo);
				}
			}, display);
			// A URL that launched the process replaces the path of the start request, keeping its
			// mode and anchor commit.
			if (launchUrl != null) {
				logger.info("got URL: " + launchUrl);
				if (MainFrameController.isProtocolUrl(launchUrl)) {
					startRequest = new StartRequest(startRequest.getMode(), launchUrl, startRequest.getAnchorCommit());
				}
			}
		}

		// The same executor instance is stored on the application, given to BrowserLauncher and
		// passed through startMain to every component that needs one.
		final Executor executor = new DirectExecutor();
		setExecutor(executor);

		UserHints.setForgotPasswordHint("Forgot it? Reset it in the preferences, 'Authentication' page.");
		IconRegistry.init();

		checkPlatform(display, logger);

		BrowserLauncher.setExecutor(executor);

		// startRequest may have been reassigned above, so an effectively final copy is needed for
		// the lambda.
		final StartRequest finalStartRequest = startRequest;
		executor.execute(() -> {
			try {
				startMain(licenseInfo, app, finalStartRequest, display, licenseUsed, executor, scheduler);
			} catch (final Exception e) {
				Assertions.handle(e);

				// The exit is posted to the UI thread so UiThread.shutdown runs there before the
				// process ends with -1.
				UiThread.asyncExec(() -> {
					UiThread.shutdown();
					System.exit(-1);
				});
			}
		});

		// Blocks until the UI thread's event loop ends; reaching the next line means a normal
		// shutdown with exit code 0.
		UiThread.runEventLoop();
		System.exit(0);
	}

	/**
	 * Runs once the display exists. It does the platform warnings, the elevation check, the
	 * single-instance lock, crash reporting, settings, theme, notices, the instance server, the
	 * license, the setup wizard, AppContext, hosting providers, UI menus and finally opens the
	 * requested window. IOException from the SSH log setup propagates to startApp's handler.
	 */
	private void startMain(@NotNull final LicenseInfo licenseInfo, @NotNull final AppBootstrap app, final StartRequest startRequest, @NotNull final Display display, //
						   @Nullable final Boolean licenseUsed, //
						   @NotNull final Executor executor, //
						   @NotNull final SchedulerRegistry scheduler) throws IOException {
		updateDesktopIntegration(licenseInfo);

		// Check platform
		if (OsUtil.isMac()) {
			if (Boolean.TRUE.equals(SystemEnvironment.isRosettaTranslated())) {
				if (!UiRunner.showDialog(() -> {
					final ConfirmDialog dialog = new ConfirmDialog( //
							AbstractDialog.WARNING, //
							"sgStartupRosettaEmulationDetected", //
							"Rosetta-Emulation Detected", //
							"A more performant bundle for " + ProductInfo.getName() + " is available for this version of macOS.", //
							"This version of " + ProductInfo.getName() + " is running in x86-emulation. Please give the bundle for ARM64/M1 from " + (BuildInfo2.getInstance().isPrerelease() ? "[https://www.product.example/download/preview/ product.example/download/preview]" : "[https://www.product.example/download/ product.example/download]") + " a try.", //
							"Continue", //
							"Exit", //
							true, //
							UiThread.getInstance().getContext());
					dialog.setOptions(new DialogOptions(false, false, false), DialogAction.DEFAULT);
					return dialog;
				})) {
					System.exit(0);
				}
			} else if (OsUtil.isUnsupportedMacVersion()) {
				if (!UiRunner.showDialog(() -> {
					final ConfirmDialog dialog = new ConfirmDialog( //
							AbstractDialog.WARNING, //
							"sgStartupUnsupportedOsVersion", //
							"Unsupported OS Version", //
							ProductInfo.getName() + " is not officially supported on this version of macOS.", //
							BuildInfo2.getInstance().isPrerelease() ? "You may continue, but at your own risk." : "Instead please give [https://www.product.example/download/preview/ " + ProductInfo.getName() + " preview] a try.", //
							"Continue", //
							"Exit", //
							true, //
							UiThread.getInstance().getContext());
					dialog.setOptions(new DialogOptions(false, false, false), DialogAction.DEFAULT);
					return dialog;
				})) {
					System.exit(0);
				}
			}
		} else if (OsUtil.isLinux()) {
			// Hard check with a blocking dialog for GTK below 3.22; checkGtkVersion later adds a
			// softer notice below 3.24, so GTK 3.20 gets both while 3.22 gets only the notice.
			final String gtkVersion = UiThread.getGtkVersion();
			final String minGtkVersion = "3.22";
			if (Comparators.compareVersions(gtkVersion, minGtkVersion) < 0) {
				if (!UiRunner.showDialog(() -> new ConfirmDialog( //
						AbstractDialog.WARNING, //
						"sgStartupIncompatibleGtk3Version", //
						"Incompatible GTK3 Version", //
						ProductInfo.getName() + " requires GTK 3.22 or newer.", //
						"Your installed GTK version is " + gtkVersion + " which is *not supported* any more (crashes and all sorts of bugs are expected). We strongly recommend to *update your Linux* to a newer version.", //
						"Continue", //
						"Exit", //
						false, //
						UiThread.getInstance().getContext()))) {
					System.exit(0);
				}
			}
		}

		// Check UAC
		final Path updaterTempDir = UpdaterCleanup.getUpdaterDir();
		if (UpdaterCleanup.isUpdaterDirPresent(updaterTempDir)) {
			checkElevation();
		}

		// Check whether another instance is already running
		final Path lockFile = InstanceServer.getLockFile(licenseInfo);
		InstanceLock lock;
		boolean lockAcquired;

		// First a non-blocking lock attempt. If it fails, and this is not a development build, and
		// exitRunningInstance is not set to false, the running instance is asked to shut down and
		// after one second the lock is tried again.
		lock = new InstanceLock(lockFile);
		lockAcquired = lock.tryAcquire(true, false);

		// Ask the running instance to exit, wait a while & try again
		if (!lockAcquired && !DebugFlags.isDevelopment() && LicenseSettings.getBoolean("exitRunningInstance", true)) {
			InstanceServer.shutdownServer(licenseInfo);
			Delays.sleepSeconds(1.0);
			lockAcquired = lock.tryAcquire(true);
		}
		// Still locked: the start request is forwarded to the running instance and this process
		// exits 0 on success; otherwise one more attempt is made with the last flag true, and
		// failure shows the lock file path and exits with -1.
		if (!lockAcquired) {
			if (InstanceServer.forwardCommand(startRequest, licenseInfo)) {
				UiThread.shutdown();
				cleanUpTempFiles(licenseInfo);
				System.exit(0);
				return; // opened in already running instance
			}

			lockAcquired = lock.tryAcquire(true, true);

			if (!lockAcquired) {
				Dialogs.showWarning("sgApplicationAlreadyRunning", //
						ProductInfo.getName(), //
						"It seems that " + ProductInfo.getName() + " is already running.", //
						"Instead of running separate instances you can open multiple project windows in " + ProductInfo.getName() + ".\n\nIf you are sure that no " + ProductInfo.getName() + " instance is running any more you should delete the lock file\n" + NioFiles.getPathString(lockFile), false, UiThread.getInstance().getContext());

				UiThread.shutdown();
				System.exit(-1);
				return;
			}
		}

		// Everything from here runs only in the process that holds the instance lock.
		BugReporting.setLogDir(licenseInfo.getSettingsDir());

		final Logger logger = LoggerFactory.getLogger("norterex.startup");

		// From this call on, uncaught exceptions are routed to BugReporting through the handler
		// installed in initCrashReporting.
		final CrashReporter crashReporter = initCrashReporting(executor);

		registerLibraryPaths(licenseInfo);

		initGit();

		initSshLogging(licenseInfo);

		checkBuild(BuildInfo2.getInstance());
		initDebugSettings(licenseInfo);
		// True when the OS or Java locale is Simplified Chinese; passed to the license listeners,
		// AppContext and checkLicense.
		final boolean isI18n = detectSimplifiedChinese();

		// The set is filled through the SessionContext and later read by notifyImportedSettings to
		// report imported settings.
		final HashSet imported = new HashSet<>();
		final SessionContext session = new SessionContext(imported, licenseInfo, app);
		final UsageStats stats = session.getUsageStats();
		stats.recordInvocation("started");

		// Usage keys are built from the sanitized, lower-cased OS name, for example
		// "system.os.name.<name>" and "system.os.version.<name>/<version>".
		final String osNameTrimmed = StringUtil.sanitize(LicenseSettings.osName).toLowerCase();
		stats.recordInvocation("system.os");
		stats.recordInvocation("system.os.name." + osNameTrimmed);
		stats.recordInvocation("system.os.version." + osNameTrimmed + "/" + LicenseSettings.osVersion);
		if (Boolean.TRUE.equals(SystemEnvironment.isRosettaTranslated())) {
			stats.recordInvocation("system.os.rosettaX86Emulation");
		}
		// On non-Linux systems the key ends in "<null>" instead of a distribution name.
		stats.recordInvocation("system.os.linux." + (OsUtil.isLinux() ? getLinuxDistribution(logger) : "<null>"));
		stats.recordInvocation("system.os.wsl." + OsUtil.isWsl());
		stats.recordInvocation("system.java.version." + StringUtil.sanitize(JavaInfo.getVersion().toLowerCase()).toLowerCase());

		final VirtualMachineDetector vmType = app.getVmInfo();
		stats.recordInvocation("system.vmType.kind." + vmType.getType() + "." + vmType.getMatchKind());
		stats.recordInvocation("system.vmType.board." + vmType.getManufacturer());

		final Locale locale = LocaleUtil.getLocale();
		stats.recordInvocation("i18n.locale." + (locale != null ? locale.toLanguageTag() : "<null>"));
		if (!licenseInfo.isDefaultLocation()) {
			stats.recordInvocation("system.settings.nonDefaultLocation");
		}

		final AppSettings settings = session.getSettings();
		BugReporting.setSettings(settings);
		// Written only the first time: TRUE when migration found older settings, FALSE when it did
		// not or when no migration ran (licenseUsed null).
		if (settings.getSettingsMigrated() == null) {
			settings.setSettingsMigrated(Boolean.TRUE.equals(licenseUsed));
		}

		// Init theme
		UiThread.syncExec(() -> {
			final ThemeInfo themeInfo = ThemeSupport.detect(display);
			final UiSettings uiSettings = settings.getUiSettingsValue();
			final String themeSetting = uiSettings.getTheme();
			final String useTheme = selectThemeFile(themeInfo, //
					display, //
					licenseInfo, //
					themeSetting, //
					"norterex-light-theme.properties", //
					"norterex-dark-theme.properties", //
					"norterex-dark-default-theme.properties");
			final String themeFile = ("auto".equals(themeSetting) || uiSettings.isFollowSystem()) ? useTheme : null;
			settings.getThemeManager().apply(display, themeFile);
			stats.recordInvocation("system.theme." + (GcState.isDarkTheme(display) ? "dark" : "light"));
		});

		applyAppName(session);

		applyLinuxDarkTheme(display, logger);

		BranchPrefixes.init(settings.getGitSettingsValue().getBranchSettings());

		// The following checks only queue notices on the action manager; the window shows them
		// later, so their order only affects queue order.
		final ActionManager actions = ActionManagers.create(session.getActionContext());
		checkGtkVersion(actions);
		checkPropertiesFile("norterex.properties", "26.1", display, licenseInfo, actions, logger);
		notifyImportedSettings(actions, imported);
		addStartupNotices(actions);
		checkObsoleteProperties(actions);
		checkConflictSolverOption(session, actions);
		checkWsl(actions);
		checkUpdateConfiguration(settings.getUpdateCheckValue(), actions, BuildInfo2.getInstance(), stats, settings);
		checkBundledGit(settings.getGitSettingsValue(), licenseInfo, executor, actions, stats, session.getServices().getPreferences());

		// The Git executable is supplied through a lambda, so the monitor reads the current
		// setting each time instead of a value fixed at startup.
		final MonitorConfig monitorConfig = MonitorConfig.create(licenseInfo.getTempDir(), SchedulerRegistry.getDefault().getScheduler(), new SettingsSource(actions, () -> settings.getGitSettingsValue().getExecutable()), "norterex-trigger-", executor);

		// Init instance server
		final ListenerHub instanceServer;
		// Failing to start the instance server aborts startup through ShutdownHelper; a null
		// server is allowed and just skips listener registration, with -1 used as its port.
		try {
			instanceServer = InstanceServer.startServer(licenseInfo, executor);
		} catch (final IOException e) {
			logger.error(e);
			ShutdownHelper.shutdown();
			return;
		}
		// Registered now so forwarded commands have a target; its repository services are filled
		// in once AppContext exists.
		final ServerHandle serverHandle = new ServerHandle(executor);
		if (instanceServer != null) {
			instanceServer.addListener(serverHandle);
			instanceServer.addListener(new UpdateListener());
			instanceServer.addListener(new CredentialRequestListener(norterex.TransportHost.Registry.APPLICATION));
			instanceServer.addListener(SshSessionManager.APPLICATION);
			try {
				InstanceServer.writeStartupMarker(licenseInfo);
			} catch (final IOException e) {
				logger.error(e);
			}
		}

		final UpdateCheck updateCheck = settings.getUpdateCheckValue();
		final BuildInfo2 buildInfo = BuildInfo2.getInstance();
		// TRUE means settings from an older version were migrated, so the user is asked to
		// re-enable update checks if they were disabled there.
		if (Boolean.TRUE.equals(licenseUsed)) {
			enableUpdateCheck(settings);
		}

		initStartupTasks(session, actions, executor, scheduler);

		// Init updater access
		Boolean startupSuccess = null;
		// Updater cleanup runs unless startup.clearUpdaterDir is false; otherwise startupSuccess
		// stays null when handed to runAfterUpdates.
		final boolean doCleanUpdaterDir = LicenseSettings.getBoolean("startup.clearUpdaterDir", true);
		if (doCleanUpdaterDir) {
			final Path updaterDir = UpdaterCleanup.getUpdaterWorkDir(updaterTempDir);
			final Path updaterLogFile = licenseInfo.getSettingsDir().resolve("updater-log.txt");
			startupSuccess = UpdaterCleanup.cleanUp(updaterLogFile, updaterDir);
		}

		// Both license listeners are registered before verifyLicense runs.
		app.addListener(new LicenseStateListener(app, isI18n));
		app.addListener(new LicenseExpiryListener(app, isI18n));

		app.setExecutor(executor);

		// second is true only when the license dialog lambda actually ran inside verifyLicense.
		final ApiPair<LicenseState, Boolean> passedLicenseState = verifyLicense(licenseInfo, app, session, executor);
		final boolean licenseDialogShown = passedLicenseState.second;
		final LicenseDetails licenseDetails = app.getLicense();
		settings.getLicenseOptions().setLicense(licenseDetails);
		final LicenseType licenseType = licenseDetails.getType();
		// Every license type except professional and nonCommercial counts as needing the nag
		// check.
		final boolean needNagScreen = //
				licenseType != LicenseType.professional && //
						licenseType != LicenseType.nonCommercial;
		final boolean isPreview = buildInfo.isPrerelease();
		if (needNagScreen || isPreview) {
			// Non-short-circuit OR of all conditions. Example: a release build with update checks
			// ENABLED and not up to date gives true; a preview build also qualifies through a
			// warning status, a shown license dialog or a pending license check. When true the
			// check is marked done, settings become dirty and checkLicense runs.
			final boolean updateUse = //
					false //
							| (isPreview && buildInfo.getWarningStatus() != null) //
							| (isPreview && licenseDialogShown) //
							| (isPreview && session.getSettings().isLicenseCheckPending()) //
							| (updateCheck.getMode() == UpdateCheckMode.ENABLED && !updateCheck.isUpToDate(buildInfo));
			if (updateUse) {
				updateCheck.markChecked(buildInfo);
				session.getSettings().setDirty(true);
				checkLicense(licenseInfo, app, executor, settings, stats, instanceServer, isI18n);
			}
		}

		// May end the process when the build carries an expiry status and the user does not
		// continue.
		checkBetaExpiration();

		applyLicenseRestrictions(app, session, actions);

		// Git is auto-detected only after a fresh settings directory (licenseUsed non-null),
		// without a license dialog and without a configured executable; the found path and its
		// alternatives are stored.
		if (!licenseDialogShown && licenseUsed != null) {
			final GitExecutableConfig gitConfig = settings.getGitSettingsValue();
			if (gitConfig.getExecutable() == null) {
				final ApiPair<Path, List<Path>> pathAndVersion = GitDetectionTask.findGitExecutable(gitConfig, executor, licenseInfo, Progress.NONE, null);
				if (pathAndVersion != null) {
					gitConfig.setExecutable(pathAndVersion.first);
					gitConfig.promoteAlternatives(pathAndVersion.second);
				}
			}
		}

		// Saved now, and flushed again by the shutdown hook on exit.
		session.save();

		TaskRunner.addShutdownHook("write settings", true, () -> session.flush());

		// Run setup wizard
		final boolean runWizard = !(!DebugFlags.isDevelopment() && LicenseSettings.getString("debug.fastSetup", (String) null) != null);
		final BooleanFlag changedSettings = new BooleanFlag();
		if (runWizard && !SetupWizard.run(settings, licenseInfo, changedSettings)) {
			UiThread.shutdown();
			System.exit(0);
		}

		// Show startup gate only if there was no setup wizard and the user has used NorteRex for at least 30 days
		if (runWizard && !changedSettings.get() && UsageStats.isActiveForDays(stats, 30)) {
			if (!StartupGate.show(settings, licenseInfo)) {
				UiThread.shutdown();
				System.exit(0);
			}
		}

		// Stays empty except on macOS with detect.env enabled, where it receives the login shell
		// environment before AppContext is built.
		final HashMap<String, String> shellEnv = new HashMap<>();
		if (OsUtil.isMac() && LicenseSettings.getBoolean("detect.env", true)) {
			readShellEnvironment(actions, executor, licenseInfo, shellEnv);
		}

		logger.info("License type is '" + licenseDetails.getLicenseTypeName() + "'" + ", Review=" + licenseDetails.getReview() + ", Identifier='" + licenseDetails.getIdentifier() + "'");

		final int instanceServerPort = instanceServer != null ? instanceServer.getPort() : -1;
		// AppContext gathers all services created so far; later steps get window, repository and
		// status managers from it.
		final AppContext appContext = new AppContext(licenseInfo, app, appSettings, session, actions, instanceServerPort, shellEnv, executor, monitorConfig, isI18n, crashReporter, display);
		app.init(actions, appContext.getLicenseUiHandler());
		final HostingProviders hostingProviders = session.getHostingProviders();
		final ProxySettings proxySettings = settings.getProxySettingsValue();
		// GitHub is registered twice, once with the last flag false and once true; each factory
		// receives the shared proxy settings and hosting providers.
		HostingProviders.setup(appContext.getFeatures(), GitHubRepoProvider.create(proxySettings, appContext.getFeatures(), hostingProviders, stats, false),
		                       GitHubRepoProvider.create(proxySettings, appContext.getFeatures(), hostingProviders, stats, true),
		                       GitLabComProvider.create(proxySettings, appContext.getFeatures(), hostingProviders, stats),
		                       SelfHostedGitLabProvider.create(proxySettings, appContext.getFeatures(), hostingProviders, stats),
		                       AzureDevOpsProvider.create(proxySettings, appContext.getFeatures(), hostingProviders),
		                       AzureOnPremiseProvider.create(proxySettings, appContext.getFeatures(), hostingProviders),
		                       BitbucketProvider.create(proxySettings, hostingProviders),
		                       BitbucketServerService.create(proxySettings, appContext.getFeatures(), new ClientOptions(licenseInfo.getSettingsDir())));

		// Started only after init above, and before project settings are adjusted to the features
		// that AppContext exposes.
		app.start();
		settings.getProjectSettingsValue().adjustForRepository(appContext.getFeatures());

		ensureActionOrder(session.getToolbarConfig().getActions());

		checkGitHubCredentials(session, actions);

		checkGitUserConfig(session, actions, logger);

		// Uses the Git executable current at this point; no notice is passed, so GitSetupTask runs
		// without one.
		startGitSetup(licenseInfo, session.getSettings().getGitSettingsValue(), stats, actions, executor, appContext.getGitSetupHook(), null, logger);

		showSocialMediaNotices(settings, licenseDetails, actions);

		TaskRunner.addShutdownHook("NorteRex app dispose", () -> appContext.dispose());

		// Mac menu, tray icon and welcome page are created synchronously on the UI thread.
		UiThread.syncExec(() -> {
			installMacAppMenu(appContext, display);
			installTrayIcon(appContext);

			openWelcomePage(licenseDialogShown, licenseDetails, buildInfo, settings);
		});

		// Register instance server listeners
		if (instanceServer != null) {
			serverHandle.setRepoServices(appContext.getRepoServices());
			instanceServer.addListener(new RepoListener(appContext.getRepositoryManager()));
			instanceServer.addListener(new StatusListener(appContext.getStatusManager()));
			instanceServer.addListener(new FileListener(appContext.getSessionContext().getRepositoryCache(), appContext.getFileHandler(), appContext.getToolLauncher(), appContext.getRefreshTrigger(), UiThread.getInstance().getContext()));
			if (FeatureFlags.windowListenerEnabled) {
				instanceServer.addListener(new WindowListener(appContext.getWindowManager()));
			}
			instanceServer.addListener(new CommandListener(appContext.getWindowManager(), executor));
			instanceServer.addListener(new SettingsCommandListener(appContext.getWindowManager(), executor));
			instanceServer.addListener(new ExitListener(appContext.getWindowManager(), executor));
			instanceServer.addListener(new ModelListener(appContext.getProjectModel()));
			instanceServer.addListener(new ShutdownTask());
			instanceServer.addListener(new ShutdownListener(appContext.getSessionContext()));
		}

		// The block runs immediately when no updates are pending, otherwise UpdaterCleanup
		// receives it.
		runAfterUpdates(appContext, () -> {
			cleanUpTempFiles(licenseInfo);

			final StartMode mode = startRequest.getMode();
			final String startDir = startRequest.getPath();
			final boolean shouldViewLog = mode == StartMode.log;

			// Log, blame and investigate with a path first try openSpecial; if that declines, the
			// repository is opened normally instead.
			if ((shouldViewLog || mode == StartMode.blame || mode == StartMode.deepGit) && startDir != null) {
				if (!appContext.getWindowManager().openSpecial(startDir, startRequest)) {
					// try opening in the traditional way
					appContext.getWindowManager().openRepository(startDir, shouldViewLog);
					return;
				}
			} else if (mode != StartMode.background) {
				appContext.getWindowManager().openRepository(startDir, shouldViewLog);
			}

			// On macOS activation is posted to run once the display becomes active.
			if (OsUtil.isMac()) {
				UiThread.asyncExec(() -> DisplayUtil.runWhenActive(display, () -> appContext.getWindowManager().activate()));
			}

			// The main menu model is built first because the search and graph wirings install into
			// it.
			final MainMenuModel mainMenuModel = new MainMenuModel(appContext, true, UiThread.getInstance().getContext());

			final NavigationModel navigationModel = appContext.getNavigationModel();
			final RepositoryRegistry repositoryRegistry = session.getRepositoryRegistry();
			final RepoServices repoServices = appContext.getRepoServices();
			SearchWiring.install(repositoryRegistry, session.getHostingProviders(), settings.getGeneralSettings(), mainMenuModel, actions, //
					monitorConfig, navigationModel, repoServices, executor, stats);

			GraphWiring.install(repositoryRegistry, session.getHostingProviders(), settings.getGeneralSettings(), session.getBugtrackers(), mainMenuModel, navigationModel, () -> appContext.showPreferences(true, UiThread.getInstance().getContext()), actions, stats, executor);

			RepoWiring.install(repositoryRegistry, repoServices);
			ViewFactory.install(appContext.getViewRegistry(), appContext.getSessionContext().getRepositoryRegistry(), navigationModel, appContext.getViewManager(), actions, repoServices);
		}, startupSuccess, UiThread.getInstance().getContext());

		// Registered after runAfterUpdates, so pending messages are shown against the main frame
		// whether or not updates were pending.
		app.registerMainFrame(appContext.getMainFrame());
		app.showPendingMessages(appContext.getMainFrame());
	}

	/**
	 * On Linux with GTK below 3.24 an INFO notice is queued whose key contains the detected
	 * version, so each GTK version gets its own notice key.
	 */
	private void checkGtkVersion(final ActionManager actionManager) {
		if (OsUtil.isLinux()) {
			final String gtkVersion = UiThread.getGtkVersion();
			final String minGtkVersion = "3.24";
			if (Comparators.compareVersions(gtkVersion, minGtkVersion) < 0) {
				actionManager.addNotice(new GtkVersionWarning(this, //
						"linuxGtkVersion", //
						"linux.gtkversion-" + gtkVersion, //
						null, //
						"Old GTK3 version detected.", //
						NoticeSeverity.INFO, //
						null, //
						true, //
						actionManager, //
						gtkVersion));
			}
		}
	}

	/**
	 * On Linux without a forced theme: a GTK theme already dark is only logged; otherwise, if the
	 * table colors form a dark scheme, GTK is told to prefer its dark variant. Reflection failures
	 * are logged and startup continues.
	 */
	private void applyLinuxDarkTheme(final Display display, final Logger logger) {
		if (!OsUtil.isLinux()) {
			return;
		}

		String forceTheme = LicenseSettings.getString("linux.forceTheme", "");
		if (!forceTheme.isEmpty()) {
			return;
		}

		UiThread.syncExec(() -> {
			if (GcState.isDarkTheme(display)) {
				logger.info("Detected dark GTK3 theme");
				return;
			}

			final ThemeColors colors = SystemColors.get(display);
			final Color table_background = colors.getColor("table.background");
			final Color table_foreground = colors.getColor("table.foreground");
			// Without both table colors the scheme cannot be judged, so nothing is changed.
			if (table_background == null || table_foreground == null) {
				logger.warn("Could not determine theme-color of table. System theme colors might not match selected theme");
				return;
			}
			if (!GcState.isDarkScheme(table_background, table_foreground)) {
				return;
			}

			// SWT's internal GTK API is not public, hence reflection
			try {
				final Class<?> gtkClass = this.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS");
				final Method setDarkThemePreferred = gtkClass.getDeclaredMethod("setDarkThemePreferred", boolean.class);
				logger.info("Set OS.setDarkThemePreferred(true)");
				setDarkThemePreferred.invoke(null, true);
			} catch (final ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				logger.error("Failed to execute OS.setDarkThemePreferred(true)", e);
			}
		});
	}

	/**
	 * Acts only when swap-ours-theirs-on-rebase is on: if ConflictSolverSettings.isLlpAvailable()
	 * the settings are reset without a notice, otherwise an INFO notice is posted carrying the
	 * settings.
	 */
	private void checkConflictSolverOption(final SessionContext sessionContext, final ActionManager actionManager) {
		final ConflictSolverSettings conflictSolverSettings = sessionContext.getSettings().getGeneralSettings().getConflictSolverSettings();
		if (!conflictSolverSettings.isSwapOursTheirsOnRebase()) {
			return;
		}

		if (ConflictSolverSettings.isLlpAvailable()) {
			conflictSolverSettings.reset();
			return;
		}

		final SwapOursTheirsNotice repositoryNotification = new SwapOursTheirsNotice(this, //
				"swapOursTheirsOnRebaseTurnedIntoLLP", //
				"swapOursTheirsOnRebaseTurnedIntoLLP", //
				null, //
				"Conflict Solver option changed!", //
				NoticeSeverity.INFO, //
				null, //
				true, //
				actionManager, //
				conflictSolverSettings);
		repositoryNotification.post();
	}

	/**
	 * Reads the login shell environment into shellEnv. On timeout or parse failure a notice is
	 * queued and shellEnv stays empty; on success the result is logged with all filters.
	 */
	private void readShellEnvironment(final ActionManager actionManager, final Executor executor, final LicenseInfo licenseInfo, final Map<String, String> shellEnv) {
		final Logger shellEnvLogger = ShellEnvReader.LOGGER;
		final ShellEnvReader shellEnvReader = new ShellEnvReader(executor);
		try {
			final Map<String, String> shellEnv_ = shellEnvReader.read();
			// "_" and "PWD" describe the shell process that was read rather than the user's
			// environment, so they are removed before merging.
			shellEnv_.remove("_");
			shellEnv_.remove("PWD");
			shellEnv.putAll(shellEnv_);
		} catch (final TimeoutException xm) {
			shellEnvLogger.error("login shell did not return in time", xm);

			actionManager.addNotice(new LoginShellTimeoutNotice(this, //
					"loginShellTimeout", //
					"login.shell.timeout", //
					null, //
					"The login shell did not return in time.", //
					NoticeSeverity.WARNING, //
					null, //
					true, //
					actionManager, //
					licenseInfo));
			return;
		} catch (final EnvParseException xm) {
			shellEnvLogger.error("failed to parse environment", xm);

			actionManager.addNotice(new EnvParseNotice(this, //
					"envParse", //
					"env.parse", //
					null, //
					"The shell environment could not be parsed.", //
					NoticeSeverity.ERROR, //
					null, //
					true, //
					actionManager, //
					licenseInfo));
			return;
		}

		shellEnvLogger.info("Detected shell environment:");
		ShellEnvironment.logEnvironment(shellEnv, shellEnvLogger, EnvironmentFilters.ALL);
	}

	/**
	 * Linux only. Cases: configured Git version unknown, so the bundled path is only promoted
	 * among alternatives; bundle already in alternatives and not older than configured, nothing;
	 * bundle in alternatives and configured Git below the required minimum, switch to the bundle
	 * silently; otherwise promote it and post a notice.
	 */
	private void checkBundledGit(final GitExecutableConfig gitConfig, final LicenseInfo licenseInfo, final Executor executor, final ActionManager actionManager, @NotNull final UsageStats usageStats, final Preferences preferences) {
		if (!OsUtil.isLinux()) {
			return;
		}

		final ApiPair<Path, String> bundledPathAndVersion = detectBundledGit(licenseInfo, gitConfig, executor, usageStats);
		if (bundledPathAndVersion == null) {
			return;
		}

		final Path bundledPath = bundledPathAndVersion.first;
		final String bundledVersion = bundledPathAndVersion.second;
		if (bundledVersion == null) {
			return;
		}

		final String gitVersion = GitClient.detectVersion(gitConfig.getExecutable(), executor);
		if (gitVersion == null) {
			gitConfig.promoteAlternatives(Collections.singletonList(bundledPath));
			return;
		}

		final boolean isUsed = gitConfig.getAlternatives().contains(bundledPath);
		// Example: configured 2.30 and bundled 2.45 gives isOutdated true.
		final boolean isOutdated = Comparators.compareVersions(gitVersion, bundledVersion) < 0;

		if (isUsed && !isOutdated) {
			return;
		}

		if (isUsed && Comparators.compareVersions(gitVersion, GitMinimumVersions.REQUIRED) < 0) {
			gitConfig.setExecutable(bundledPath);
			return;
		}

		gitConfig.promoteAlternatives(Collections.singletonList(bundledPath));

		final BundledGitNotice bundledGitNotice = new BundledGitNotice(this, //
				"bundledGitDetected", //
				"bundledGitDetected", //
				null, //
				"Bundled Git available.", //
				NoticeSeverity.INFO, //
				null, //
				true, //
				actionManager, //
				isOutdated, //
				bundledVersion, //
				gitVersion, //
				isUsed, //
				gitConfig, //
				bundledPath, //
				preferences);
		actionManager.addNotice(bundledGitNotice);
	}

	/**
	 * Posts a notice only when both hold: some non-OAuth host credential is enabled (host null
	 * with the cloud token property, or host set with the enterprise token property), and some
	 * cached remote URL contains "github.com" in any case.
	 */
	private void checkGitHubCredentials(@NotNull final SessionContext sessionContext, @NotNull final ActionManager actionManager) {
		boolean foundGitHubCredentials = false;
		for (final CredentialProviderBase credentials : sessionContext.getCredentialsStore().getProviders()) {
			if (credentials instanceof HostCredentials hostCredentials && ((hostCredentials.getHost() == null && RepositoryCredentialsFactory.githubCloudTokenProp.isEnabled()) || (hostCredentials.getHost() != null && RepositoryCredentialsFactory.githubEnterpriseTokenProp.isEnabled())) && !hostCredentials.isOAuth()) {
				foundGitHubCredentials = true;
				break;
			}
		}
		if (!foundGitHubCredentials) {
			return;
		}

		boolean foundGitHubRemote = false;
		for (final RemoteInfo remote : sessionContext.getRepositoryCache().getRemotes()) {
			if (remote.getUrl().toLowerCase().contains("github.com")) {
				foundGitHubRemote = true;
				break;
			}
		}
		if (!foundGitHubRemote) {
			return;
		}

		final RedundantCredentialsNotice credentialsNotification = new RedundantCredentialsNotice(this, //
				"githubRedundantCredentials", //
				"github", //
				null, //
				"Redundant GitHub credentials.", //
				NoticeSeverity.INFO, //
				null, //
				true, //
				actionManager);
		credentialsNotification.post();
	}

	/**
	 * Reads the user Git config through the configured executable. After more than 10 launches,
	 * gc.autoDetach left unset counts as true and posts a notice; any svn-remote subsection posts
	 * another. ConfigException is only logged.
	 */
	private void checkGitUserConfig(@NotNull final SessionContext sessionContext, @NotNull final ActionManager actionManager, @NotNull final Logger logger) {
		try {
			final Config userConfig = Repository2.openUserConfig(GitClient.getRepoConfig(sessionContext.getSettings().getGitSettingsValue().getExecutable()));
			final AppSettings settings = sessionContext.getSettings();
			if (AppSettings.getLaunchCount(settings) > 10) {
				final boolean gcAutoDetachEnabled = userConfig.getBooleanOrDefault("gc", null, "autoDetach", true);
				if (gcAutoDetachEnabled) {
					final GcConfigNotice gcConfigNotification = new GcConfigNotice(this, //
							"problematicGcConfiguration", //
							"gc.autoDetach", //
							null, //
							"Possibly problematic Git GC configuration", //
							NoticeSeverity.INFO, //
							null, //
							true, //
							actionManager, //
							sessionContext, //
							logger);
					gcConfigNotification.post();
				}
			}

			final List<String> svnRemotes = List.copyOf(userConfig.getSubsections("svn-remote"));
			if (svnRemotes.size() > 0) {
				final SvnRemoteNotice notification = new SvnRemoteNotice(this, //
						"gitUserConfigSvnRemote", //
						"userconfig.svn-remote", //
						null, //
						"Unexpected Git config items", //
						NoticeSeverity.INFO, //
						null, //
						true, //
						actionManager);
				notification.post();
			}
		} catch (final ConfigException ex) {
			logger.error("error loading user config", ex);
		}
	}

	/**
	 * Package-visible: does nothing without a configured Git executable; otherwise queues a
	 * GitSetupTask on the given executor with the optional notice and hook.
	 */
	final void startGitSetup(@NotNull final LicenseInfo licenseInfo, @NotNull final GitExecutableConfig gitConfig, @NotNull final UsageStats usageStats, final @NotNull ActionManager actionManager, final @NotNull Executor executor, @Nullable final GitSetupHook signingGpgSetupData, @Nullable final ActionItem notice, @NotNull final Logger logger) {
		final Path gitPath = gitConfig.getExecutable();
		if (gitPath == null) {
			return;
		}

		executor.execute(new GitSetupTask(this, gitPath, executor, notice, actionManager, logger, signingGpgSetupData, licenseInfo, gitConfig, usageStats));
	}

	/**
	 * Windows only, unless startup.elevationCheck is false. A missing SystemRoot exits with 1;
	 * failure to create a temp file there means not elevated and returns; success deletes the
	 * file, shows an error and exits with 1.
	 */
	private void checkElevation() {
		final String elevationCheckKey = LicenseSettings.toKey("startup.elevationCheck");
		if (OsUtil.isWindows() && LicenseSettings.getBooleanByKey(elevationCheckKey, true)) {
			final String systemRootStr = System.getenv("SystemRoot");
			if (systemRootStr == null) {
				Dialogs.showError("sgApplicationCouldNotDetermineSystemRoot", //
						"Start Up", //
						"Could not determine %SystemRoot% environment variable.", //
						ProductInfo.getName() + " requires the system root to determine whether it's running elevated.", //
						false, //
						UiThread.getInstance().getContext());
				System.exit(1);
			}
			final Path systemRoot = Paths.get(systemRootStr);

			// Only an elevated process can create files in the system root
			final Path temp;
			try {
				temp = Files.createTempFile(systemRoot, "norterex", "tmp");
			} catch (final IOException e) {
				return;
			}
			if (Files.exists(temp)) {
				NioFiles.delete(temp);
				Dialogs.showError("sgApplicationStartedWithElevation", //
						"Start Up", //
						ProductInfo.getName() + " has been started with elevation.", //
						ProductInfo.getName() + " has detected that it's running in elevated mode which is not expected, but may be the result of an upgrade. Please restart " + ProductInfo.getName() + " manually.", //
						false, //
						UiThread.getInstance().getContext());
				System.exit(1);
			}
		}
	}

	/**
	 * Returns true only when the directory had to be created; if creating it fails the process
	 * exits with -1.
	 */
	private boolean ensureConfigDir(final LicenseInfo licenseInfo) {
		final Path dir = licenseInfo.getSettingsDir();
		if (Files.isDirectory(dir)) {
			return false;
		}

		if (!NioFiles.createDirectories(dir)) {
			System.err.println("Could not find/create directory \"" + NioFiles.getPathString(dir) + "\"!");
			System.exit(-1);
		}
		return true;
	}

	@Nullable
	private Boolean migrateSettings(final LicenseInfo licenseInfo, final PropertyOverrides propertyOverrides, final boolean requiredMigration) {
		final Logger applyLogger = LoggerFactory.getLogger("startup");

		final Path targetDir = licenseInfo.getSettingsDir();
		Boolean licenseUsed = null;

		if (requiredMigration) {
			Assertions.check(Files.isDirectory(targetDir));
			licenseUsed = Boolean.FALSE;

			if (licenseInfo.isDefaultLocation()) {
				licenseUsed = migrateFromOldVersion(targetDir, applyLogger);
			}

			copyDefaultFile("accelerators.yml", licenseInfo, applyLogger);
			copyDefaultFile("devops.yml", licenseInfo, applyLogger);
			copyDefaultFile("credentials.yml", licenseInfo, applyLogger);
			copyDefaultFile("hosting-providers.yml", licenseInfo, applyLogger);
			copyDefaultFile("preferences.yml", licenseInfo, applyLogger);
			copyDefaultFile("repositories.yml", licenseInfo, applyLogger);
			copyDefaultFile("repository-grouping.yml", licenseInfo, applyLogger);
			copyDefaultFile("tools.yml", licenseInfo, applyLogger);
			copyDefaultFile("ui-config.yml", licenseInfo, applyLogger);
			copyDefaultFile("ui-state.yml", licenseInfo, applyLogger);
			copyDefaultFile("norterex.properties", licenseInfo, applyLogger);
			copyDefaultFile("light-patch.theme", licenseInfo, applyLogger);
			copyDefaultFile("dark-patch.theme", licenseInfo, applyLogger);
			// The license copy gets the extra true flag that the other default files do not.
			copyDefaultFile("license", licenseInfo, true, applyLogger);

			// Only these files are taken from the known older versions, newest first.
			importFromPreviousVersions(List.of("license", "accelerators.yml", "credentials.yml", "devops.yml", "hosting-providers.yml", "passwords"), knownVersions, targetDir, applyLogger);
		}

		propertyOverrides.load();

		migrateBugtrackerSettings(targetDir);

		// Check whether settings should be replaced / initialized from bundle
		String settingsToCopy = LicenseSettings.getString("startup.settingsToReplaceFromDefault", LicenseSettings.getString("startup.settingsToReplaceFromDefaults", (String) null));
		if (settingsToCopy != null) {
			final List<String> fileNames = StringUtil.split(settingsToCopy, ", ", false);

			// If any listed .yml file is missing, defaults are created once for the whole settings
			// set before the per-file step.
			for (final String fileName : fileNames) {
				if (fileName.toLowerCase(Locale.ROOT).endsWith(".yml") && !Files.isRegularFile(NioFiles.resolve(licenseInfo.getSettingsDir(), fileName))) {
					final SessionContext session = new SessionContext(new HashSet<>(), licenseInfo, null);
					session.createDefaults(false);
					break;
				}
			}

			// Example "preferences.yml, norterex.properties": a "preferences.yml.patch" in the
			// defaults directory is applied instead of a copy; the properties file is copied over
			// when it exists in defaults.
			for (final String fileName : fileNames) {
				final Path fileTargetDir = NioFiles.resolve(licenseInfo.getSettingsDir(), fileName);
				if (fileName.toLowerCase(Locale.ROOT).endsWith(".yml")) {
					// first, try to apply a patch, if any...
					final Path patchFile = NioFiles.resolve(licenseInfo.getDefaultsDir(), fileName + ".patch");
					if (Files.isRegularFile(patchFile)) {
						PatchApplier.apply(patchFile, fileTargetDir);
						continue;
					}
				}

				final Path resourceFile = NioFiles.resolve(licenseInfo.getDefaultsDir(), fileName);
				if (Files.isRegularFile(resourceFile)) {
					copyFile(resourceFile, fileTargetDir, true, applyLogger);
				}
			}
		}

		// Assigns the field that startApp and checkObsoleteProperties read; the default SSH user
		// is the OS user name.
		appSettings = propertyOverrides.getSettings();
		appSettings.setDefault("ssh.defaultUser", LicenseSettings.userName);

		return licenseUsed;
	}

	/**
	 * Configures logging and then writes product version, build numbers, Java info and paths as
	 * the first log lines; an unreadable installation build number is only a warning.
	 */
	private void initSystemLogging(final LicenseInfo licenseInfo, final LoggingConfig loggingConfig) {
		configureLogging(licenseInfo, loggingConfig);

		final Logger startupLogger = LoggerFactory.getLogger("norterex.system");
		final BuildInfo2 buildInfo = BuildInfo2.getInstance();
		startupLogger.info(ProductInfo.getName() + " version " + buildInfo.getVersionWithCommit());
		startupLogger.info(ProductInfo.getName() + " running build " + buildInfo.getBuildNumber());
		if (buildInfo.isDebugBuild()) {
			startupLogger.info(ProductInfo.getName() + " experimental build " + buildInfo.getCommitId());
		}

		try {
			final int buildResourceBuild = BuildResources.read(BuildResources.getInstallationDir()).getBuildNumber();
			startupLogger.info(ProductInfo.getName() + " installed build " + buildResourceBuild);
		} catch (final IOException e) {
			startupLogger.warn("Could not read installation build number", e);
		}

		logJavaInfo();

		logPaths(licenseInfo, startupLogger);
	}

	/**
	 * Bug-report trace endpoints and both report URLs are set only when bug reporting is enabled,
	 * otherwise null. Every Throwable passed to ExceptionHandlers then goes to BugReporting, and
	 * the reporter is stored and returned.
	 */
	private CrashReporter initCrashReporting(final Executor executor) {
		final TraceEndpoints traceEndpoints = new TraceEndpoints(this, executor);
		final boolean enableTrace = AppSettings.bugReportingEnabled;
		BugReporting.setTraceEndpoints(enableTrace ? traceEndpoints : null);
		final CrashReporter crashReporter = CrashReporter.create(BuildInfo2.getInstance(), //
				enableTrace ? LicenseSettings.getString("bug.report.url", "https://api.vendor.example/api/bugreport/product") : null, //
				enableTrace ? LicenseSettings.getString("crash.report.url", "https://api.vendor.example/api/crashreport/product") : null, //
				new ReportHandler(), //
				executor);

		Command.setLogLevel(Diagnostics.DEFAULT_LEVEL);

		if (BuildInfo2.getInstance().isPrerelease()) {
		}

		final Logger logger = LoggerFactory.getLogger("norterex.system");
		ShellEnvironment.logClassPath(NorteRexMain.class.getClassLoader(), logger);

		ExceptionHandlers.setHandler((Consumer<Throwable>) t -> BugReporting.getInstance().report(t));

		initDefaultExceptionHandler();

		setCrashReporter(crashReporter);
		return crashReporter;
	}

	/**
	 * Not on macOS: adds the install directory and its lib and bin folders, plus one more
	 * subfolder outside development builds.
	 */
	private void registerLibraryPaths(final LicenseInfo licenseInfo) {
		if (OsUtil.isMac()) {
			return;
		}

		final Path libDirectory = licenseInfo.getInstallDir();
		final LibraryPaths libraryPaths = LibraryPaths.getInstance();
		libraryPaths.add(libDirectory);
		libraryPaths.add(libDirectory.resolve("lib"));
		libraryPaths.add(libDirectory.resolve("bin"));

		if (!DebugFlags.isDevelopment()) {
			libraryPaths.add(libDirectory.resolve("src/base/components/file/lib"));
		}
	}

	/**
	 * Logs machine and VM details, then handles an invalid license or a requested license dialog.
	 * Returns the final state with a flag telling whether the dialog lambda ran; any path that
	 * ends without a valid license exits the process.
	 */
	private ApiPair<LicenseState, Boolean> verifyLicense(final LicenseInfo licenseInfo, final LicenseSource app, final SessionContext sessionContext, final Executor executor) {
		final Logger applyLogger = LoggerFactory.getLogger("startup");
		applyLogger.info("machine ids       : " + app.getMachineIds());

		final VirtualMachineDetector vmType = app.getVmInfo();
		final VirtualMachineType vmKind = vmType.getType();
		final VmMatchKind vmCategory = vmType.getMatchKind();
		applyLogger.info("board manufacturer: " + vmType.getManufacturer());
		applyLogger.info("board name        : " + vmType.getProductName());
		if (LicenseSettings.getBoolean("startup.logBiosVersion", false)) {
			applyLogger.info("bios version      : " + vmType.getBiosVersion());
		}
		applyLogger.info("vm type           : " + vmKind + "/" + vmCategory);

		final AppSettings settings = sessionContext.getSettings();
		LicenseState licenseState = app.getLicenseState();
		// Single-element array so the dialog lambda can record that it ran.
		final boolean[] isFetchLicenseDialogSuccsessfullyOpen = {false};
		final boolean performFastSetup = sessionContext.getSettings().isLicenseDialogRequested();
		if (licenseState.isInvalid() || performFastSetup) {
			if (licenseState.isInvalid()) {
				// An unreachable on-premise license server is fatal: one dialog, then exit with
				// -1.
				if (app.isOnPremise()) {
					UiRunner.showDialog(() -> {
						final LicenseDialog dialog = LicenseDialog.create("sgStartupOnPremiseInitialFetchFailed", //
								"License", //
								"Failed to fetch license.", //
								"Your NorteRex installation has been configured to fetch the license from an on-premise license server, but this server could not be reached. Please contact your administrator.", //
								true, //
								UiThread.getInstance().getContext());
						dialog.setButtonLabel("Exit");
						dialog.setOptions(new DialogOptions(false, false, false), DialogAction.DEFAULT);
						return dialog;
					});
					UiThread.shutdown();
					System.exit(-1);
				}
			}

			// Passes need=false, so showExpiryDialog never returns here and always exits with -1.
			if (licenseState == LicenseState.VERSION_EXPIRED) {
				final boolean correct = false;

				final String title = "Version Expired";
				final String summary = ExpiryText.getSummary();
				final String text = ExpiryText.getText();
				showExpiryDialog(title, summary, text, true, BuildInfo2.getInstance().getDownloadUrl(), correct);
			}

			// ON_PREMISE skips the recheck and later opens the fetch dialog instead.
			if (licenseState != LicenseState.ON_PREMISE) {
				licenseState = app.recheckLicense();
			}

			if (licenseState.isInvalid() || performFastSetup) {
				final String fakeLogin = LicenseSettings.getString("debug.fastSetup", (String) null);
				if (!DebugFlags.isDevelopment() && fakeLogin != null) {
					// Expects at least two comma-separated values: a Git executable used only if
					// none is configured, and a license file copied into the settings directory
					// before reloading.
					final String[] loginTokens = fakeLogin.split(",");

					settings.setFirstStart(false);
					settings.setShowTips(false);
					if (settings.getGitSettingsValue().getExecutable() == null) {
						settings.getGitSettingsValue().setExecutable(Paths.get(loginTokens[0]));
					}
					try {
						Streams.copy(Paths.get(loginTokens[1]), licenseInfo.getSettingsDir().resolve("license"));
					} catch (final IOException e) {
						throw new GitRuntimeException(e);
					}
					app.reloadLicense();
				} else {
					final LicenseState finalNeededState = licenseState;
					final boolean ok = UiRunner.showDialog(() -> {
						final UiContext uiContext = UiThread.getInstance().getContext();
						isFetchLicenseDialogSuccsessfullyOpen[0] = true;
						// ON_PREMISE gets the fetch dialog, every other state the recheck dialog;
						// cancelling either exits with 1.
						return (finalNeededState != LicenseState.ON_PREMISE) ? new LicenseRecheckDialog(finalNeededState, app, licenseInfo, sessionContext, executor, uiContext) : new LicenseFetchDialog(finalNeededState, app, executor, null, uiContext);
					});
					if (!ok) {
						UiThread.shutdown();
						System.exit(1);
					}

					sessionContext.getSettings().setLicenseCheckPending(false);
				}
			}
		}

		if (!app.isLicenseValid()) {
			UiThread.shutdown();
			System.exit(1);
		}

		return new ApiPair<>(licenseState, isFetchLicenseDialogSuccsessfullyOpen[0]);
	}

	/**
	 * For non-professional, non-commercial-free types, a DISABLED update check is switched to
	 * ENABLED; license notices and upgrade offers follow for all types.
	 */
	private void applyLicenseRestrictions(final LicenseSource licenseSource, final SessionContext sessionContext, final ActionManager actionManager) {
		final AppSettings settings2 = sessionContext.getSettings();

		final LicenseType licenseType = licenseSource.getLicense().getType();
		final boolean needNagScreen = //
				licenseType != LicenseType.professional && //
						licenseType != LicenseType.nonCommercial;
		if (needNagScreen) {
			if (settings2.getUpdateCheckValue().getMode() == UpdateCheckMode.DISABLED) {
				// update checks may not be disabled for non-professional licenses
				settings2.getUpdateCheckValue().setMode(UpdateCheckMode.ENABLED);
			}
		}

		addLicenseNotices(licenseSource, actionManager);

		checkUpgradeOffer(licenseSource.getLicense(), actionManager);
	}

	/**
	 * Only nonCommercial and hobby licenses have offers; the build must not be past the error
	 * offer, and past the warning offer a notice is posted carrying the error offer.
	 */
	private void checkUpgradeOffer(final ProductLicense licenseDetails, final ActionManager actionManager) {
		final LicenseType licenseType = licenseDetails.getType();

		final UpgradeOffer warningOffer;
		final UpgradeOffer errorOffer;
		if (licenseType == LicenseType.nonCommercial) {
			warningOffer = UpgradeOffer.nonCommercialWarning;
			errorOffer = UpgradeOffer.nonCommercialError;
		} else if (licenseType == LicenseType.hobby) {
			warningOffer = UpgradeOffer.hobbyWarning;
			errorOffer = UpgradeOffer.hobbyError;
		} else {
			return;
		}

		final BuildInfo2 buildInfo = BuildInfo2.getInstance();
		Assertions.check(!buildInfo.isExpiredFor(errorOffer));

		if (buildInfo.isExpiredFor(warningOffer)) {
			final NonCommercialExpiryNotice offerNotification = new NonCommercialExpiryNotice(this, //
					"versionTooOld", //
					"too-old", //
					null, //
					"Please install the most recent version of " + ProductInfo.getName() + ".", //
					NoticeSeverity.WARNING, //
					null, //
					false, //
					actionManager, //
					buildInfo, //
					errorOffer);
			offerNotification.post();
		}
	}

	/**
	 * macOS only: installs the application menu entry that opens preferences.
	 */
	private void installMacAppMenu(final AppContext appContext, @NotNull final Display display) {
		if (!OsUtil.isMac()) {
			return;
		}

		final UiContext uiContext = UiThread.getInstance().getContext();

		final PreferencesAction settingsMenuAction = new PreferencesAction(appContext.getPreferencesContext(), uiContext);
		new ContextMenuEntry(this, appContext, uiContext, settingsMenuAction).install(ProductInfo.getName(), appContext.getRepoServices(), display);
	}

	/**
	 * Tooltip is name and short version; the default tray action opens a repository with no path.
	 */
	private void installTrayIcon(final AppContext appContext) {
		final TrayMenu trayMenu = TrayMenuFactory.create(appContext.getRepoServices(), IconRegistry.getSymbolIcon(), null, appContext.getTrayHandler());
		trayMenu.setToolTip(ProductInfo.getName() + " " + BuildInfo2.getInstance().getShortVersion());
		trayMenu.setDefaultAction(() -> RepositoryOpener.open(appContext.getWindowManager(), null));
	}

	/**
	 * A null warning status means no beta expiry; otherwise the dialog's need flag is the status,
	 * and false ends the process.
	 */
	private void checkBetaExpiration() {
		final Boolean needChecks = BuildInfo2.getInstance().getWarningStatus();
		if (needChecks != null) {
			showExpiryDialog("Beta Version Expired", //
					"This beta version expired.", //
					"Please download and install a new one or a release version.", //
					false, //
					"https://www.product.example/download/preview/", //
					needChecks.booleanValue());
		}
	}

	/**
	 * If processPendingUpdates reports nothing pending, the startup result is stored and the
	 * runnable runs at once; otherwise UpdaterCleanup owns the runnable.
	 */
	private void runAfterUpdates(@NotNull final AppContext appContext, @NotNull final Runnable runAfterUpdates, @Nullable final Boolean startupSuccess, @NotNull final UiContext uiContext) {
		final UpdaterCleanup installationHandler = new UpdaterCleanup(appContext.getMainFrame());
		final UpdateCheck updateCheck = appContext.getSessionContext().getSettings().getUpdateCheckValue();
		final boolean updatesPending = installationHandler.processPendingUpdates(appContext.getUpdateModel().getPendingUpdates(), runAfterUpdates, BuildInfo2.getInstance(), appContext.getLicenseSource().getLicense().getValidity(), updateCheck, uiContext);
		if (!updatesPending) {
			appContext.setStartupSuccess(startupSuccess);
			runAfterUpdates.run();
		}
	}

	/**
	 * Returns only when need is true and the dialog set the result flag; every other outcome shuts
	 * down the UI thread and exits with -1. close=true applies the non-default dialog options.
	 */
	private void showExpiryDialog(final String title, final String summary, final String text, final boolean close, final String downloadurl, final boolean need) {
		final BooleanFlag result = new BooleanFlag();

		UiRunner.showDialog(() -> {
			final AbstractDialog dialog = new ExpiryDialog(title, summary, downloadurl, need, text, UiThread.getInstance().getContext(), result);
			if (close) {
				dialog.setOptions(new DialogOptions(false, true, false), DialogAction.DEFAULT);
			}
			return dialog;
		});

		if (need && result.get()) return;

		UiThread.shutdown();

		System.exit(-1);
	}

	private void initGit() {
		Repository2.initialize();
	}

	/**
	 * Keeps the registered product name when the Git executable provides none.
	 */
	private void applyAppName(final SessionContext sessionContext) {
		final String appName = updateAppName(sessionContext);
		if (appName != null) {
			ProductInfo.setName(appName);
		}
	}

	@Nullable
	private String updateAppName(@NotNull final SessionContext sessionContext) {
		return GitClient.readAppName(sessionContext.getSettings().getGitSettingsValue().getExecutable());
	}

	/**
	 * Only with defaultConnectionLogging: git-ssh.log in the settings directory is opened
	 * (truncated by Files.newOutputStream defaults) and the class path is written first. Otherwise
	 * SshLogs receives null.
	 */
	private void initSshLogging(final LicenseInfo licenseInfo) throws IOException {
		PrintStream connectionLogger = null;
		if (LicenseSettings.getBoolean("defaultConnectionLogging", false)) {
			connectionLogger = new PrintStream(Files.newOutputStream(licenseInfo.getSettingsDir().resolve("git-ssh.log")), false, StandardCharsets.UTF_8);
		}

		SshLogs.setLogStream(connectionLogger);

		if (connectionLogger != null) {
			final LoggingPrintStream redirector = new LoggingPrintStream(connectionLogger, Diagnostics.DEFAULT_LEVEL);
			ShellEnvironment.logClassPath(NorteRexMain.class.getClassLoader(), redirector);
			connectionLogger.flush();
		}
	}

	/**
	 * Three tiers. Debug without profiling: strict scanning, unlimited node cache, REPORT. Preview
	 * without profiling: cache limit 100000, REPORT only when debugging. Otherwise: no limit and
	 * the silent handler. Silent logs go to BugReporting except in preview and rc builds.
	 */
	private void initDebugSettings(@NotNull final LicenseInfo licenseInfo) {
		AbstractDialog.initDefaults();
		ContextRef.setEnabled(DebugFlags.isTracing());

		final SilentHandler silentHandler = new SilentHandler(this, "silent");
		final ReleaseType releaseType = BuildInfo2.getInstance().getReleaseType();
		if (DebugFlags.isDebug() && !DebugFlags.isProfiling()) {
			StatusScanner.enableAssertions();
			NodeCache.init(Integer.valueOf(Integer.MAX_VALUE), NodeCacheHandlers.REPORT);
			ScanMode.setStrict(true);
		} else if (releaseType == ReleaseType.preview && !DebugFlags.isProfiling()) {
			StatusScanner.enableAssertions();
			NodeCache.init(Integer.valueOf(100000), DebugFlags.isDebug() ? NodeCacheHandlers.REPORT : silentHandler);
			ScanMode.setStrict(false);
		} else {
			NodeCache.init(null, silentHandler);
			ScanMode.setStrict(false);
		}

		LogHandlerRegistry.setHandler(releaseType != ReleaseType.preview && releaseType != ReleaseType.rc ? (fn -> BugReporting.getInstance().report("SILENT\n", fn)) : LogHandlers.NONE);

		ChangesViewModel.setDumpDir(licenseInfo.getCacheDir());
		ChangesViewModel.setCheckCompactResults(releaseType == ReleaseType.preview);
	}

	/**
	 * Known YAML versions are tried newest first and the first existing directory wins. Example:
	 * with 24.1 and 21.1 present, only 24.1 is used. Then 18.2 under the user data directory, then
	 * older XML versions under the Linux home folder; 5 and older skip the properties file.
	 */
	private boolean migrateFromOldVersion(final Path userLogDir, final Logger logger) {
		final Path appConfigDir = this.userDataDir;

		for (final String version : knownVersions) {
			final Path versionedAppConfigDir = appConfigDir.resolve(version);
			if (migrateFromYmlVersion(versionedAppConfigDir, userLogDir, logger)) {
				return true;
			}
		}

		if (migrateFromXmlVersion(appConfigDir.resolve("18.2"), userLogDir, true, logger)) {
			return true;
		}

		// Linux: older settings are located below the home directory
		final Path appBaseDir = OsUtil.isLinux() ? NioFiles.getPath(LicenseSettings.userHome, ".norterex") : appConfigDir;
		return //
				migrateFromXmlVersion(appBaseDir.resolve("18.1"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("17.1"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("17"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("8.1"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("8"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("7.2"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("7.1"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("7"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("6.5"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("6"), userLogDir, true, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("5"), userLogDir, false, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("4.6"), userLogDir, false, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("4.5"), userLogDir, false, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("4"), userLogDir, false, logger) || //
						migrateFromXmlVersion(appBaseDir.resolve("3"), userLogDir, false, logger);
	}

	/**
	 * Returns true whenever the directory exists, whichever of the listed files it contains;
	 * bugtracker.yml is taken under the name devops.yml.
	 */
	private boolean migrateFromYmlVersion(final Path appBaseDir, final Path userLogDir, final Logger logger) {
		if (!Files.isDirectory(appBaseDir)) {
			return false;
		}

		migrateFile("passwords", appBaseDir, userLogDir, logger);
		migrateFile("repository-cache", appBaseDir, userLogDir, logger);
		migrateFile("norterex.properties", appBaseDir, userLogDir, logger);
		migrateFile("my-words.dic", appBaseDir, userLogDir, logger);

		migrateFile("accelerators.yml", appBaseDir, userLogDir, logger);
		migrateFile(appBaseDir.resolve("bugtracker.yml"), userLogDir.resolve("devops.yml"), logger);
		migrateFile("devops.yml", appBaseDir, userLogDir, logger);
		migrateFile("credentials.yml", appBaseDir, userLogDir, logger);
		migrateFile("hosting-providers.yml", appBaseDir, userLogDir, logger);
		migrateFile("notifications.yml", appBaseDir, userLogDir, logger);
		migrateFile("preferences.yml", appBaseDir, userLogDir, logger);
		migrateFile("repositories.yml", appBaseDir, userLogDir, logger);
		migrateFile("repository-grouping.yml", appBaseDir, userLogDir, logger);
		migrateFile("tools.yml", appBaseDir, userLogDir, logger);
		migrateFile("ui-config.yml", appBaseDir, userLogDir, logger);
		migrateFile("ui-state.yml", appBaseDir, userLogDir, logger);
		migrateFile("license", appBaseDir, userLogDir, logger);
		migrateFile("deepgit-license", appBaseDir, userLogDir, logger);
		migrateFile("dark-patch.theme", appBaseDir, userLogDir, logger);
		migrateFile("light-patch.theme", appBaseDir, userLogDir, logger);

		return true;
	}

	/**
	 * Returns true whenever the directory exists; checkConfmarkup decides whether the properties
	 * file is taken, and bucktracker-settings.xml is copied as bugtracker-settings.xml.
	 */
	private boolean migrateFromXmlVersion(final Path appBaseDir, final Path userLogDir, final boolean checkConfmarkup, final Logger logger) {
		if (!Files.isDirectory(appBaseDir)) {
			return false;
		}

		migrateFile("passwords", appBaseDir, userLogDir, logger);

		if (checkConfmarkup) {
			migrateFile("norterex.properties", appBaseDir, userLogDir, logger);
		}

		migrateFile("my-words.dic", appBaseDir, userLogDir, logger);
		migrateFile("bugtracker-settings.xml", appBaseDir, userLogDir, logger);
		migrateFile(appBaseDir.resolve("bucktracker-settings.xml"), userLogDir.resolve("bugtracker-settings.xml"), logger);

		migrateFile("accelerators.xml", appBaseDir, userLogDir, logger);
		migrateFile("confirmations.xml", appBaseDir, userLogDir, logger);
		migrateFile("credentials.xml", appBaseDir, userLogDir, logger);
		migrateFile("hostingProviders.xml", appBaseDir, userLogDir, logger);
		migrateFile("notifications.xml", appBaseDir, userLogDir, logger);
		migrateFile("projects.xml", appBaseDir, userLogDir, logger);
		migrateFile("repositories.xml", appBaseDir, userLogDir, logger);
		migrateFile("repository-cache.xml", appBaseDir, userLogDir, logger);
		migrateFile("settings.xml", appBaseDir, userLogDir, logger);
		migrateFile("tools.xml", appBaseDir, userLogDir, logger);
		migrateFile("ui-config.xml", appBaseDir, userLogDir, logger);
		migrateFile("ui-settings.xml", appBaseDir, userLogDir, logger);
		migrateFile("license", appBaseDir, userLogDir, logger);

		return true;
	}

	/**
	 * Starts the session's startup tasks with the action manager and registers them with the
	 * scheduler from run.
	 */
	private void initStartupTasks(final SessionContext sessionContext, final ActionManager actionManager, final Executor executor, final SchedulerRegistry scheduler) {
		final StartupTasks startupTasks = sessionContext.getServices().getStartupTasks();
		startupTasks.start(actionManager, executor);
		scheduler.register(startupTasks);
	}

	/**
	 * Both submodule push keys are checked by checkObsoleteProperty;
	 * github.commitCommentPageLimit, read in 0..MAX with default 0, warns when above 0;
	 * appSettings adds its own notices.
	 */
	private void checkObsoleteProperties(final ActionManager actionManager) {
		checkObsoleteProperty(LicenseSettings.toKey("core.push.recurseSubmodules"), actionManager);
		checkObsoleteProperty(LicenseSettings.toKey("core.push.recurseSubmodulesCheck"), actionManager);
		if (LicenseSettings.getInt("github.commitCommentPageLimit", 0, Integer.MAX_VALUE, 0) > 0) {
			new PureCommitCommentsWarning(this, //
					"obsoleteSystemPropertyGitHubCommitCommentPageLimit", //
					"obsolete-system-property-github.commitCommentPageLimit", //
					null, //
					"System property 'github.commitCommentPageLimit' is not supported anymore.", //
					NoticeSeverity.WARNING, //
					null, //
					true, //
					actionManager).post();
		}

		appSettings.addNotices(actionManager);
	}

	/**
	 * Always records the update mode and channels; the poll notice appears only with no poll
	 * answers, no POLLS subscription, debug.notifications.subscribePolls not false, and 9 days
	 * elapsed.
	 */
	private void checkUpdateConfiguration(final @NotNull UpdateCheck updateCheck, final @NotNull ActionManager actionManager, final @NotNull BuildInfo2 buildInfo, final @NotNull UsageStats usageStats, final @NotNull AppSettings appSettings) {
		usageStats.recordInvocation("updateCheck.configuration." + updateCheck.getMode().getId());
		for (final UpdateChannel updateChannel : updateCheck.getChannelConfig().getChannels()) {
			usageStats.recordInvocation("updateCheck.configuration.channel." + updateChannel.getId());
		}

		if (updateCheck.getPollAnswerCount() >= 1) {
			return;
		}

		if (updateCheck.getChannelConfig().isSubscribed(PollChannel.POLLS)) {
			return;
		}

		if (!LicenseSettings.getBoolean("debug.notifications.subscribePolls", true)) {
			return;
		}

		final int passedDays = 9;
		final boolean passedLong = appSettings.hasElapsedDays(passedDays, false);
		if (!passedLong) {
			return;
		}

		final FeedbackPollNotice notification = new FeedbackPollNotice(this, //
				"updateCheckChannelSubscribePolls", //
				"update-check-channel-subscribe-polls", //
				null, //
				"Want to influence NorteRex's development?", //
				NoticeSeverity.INFO, //
				null, //
				true, //
				actionManager, //
				updateCheck);
		notification.post();
	}

	/**
	 * Opens the welcome URL only after a license dialog, for an evaluation license, on a
	 * non-prerelease build; an empty property disables it, and the one-second pause follows the
	 * browser launch.
	 */
	private static void openWelcomePage(final boolean startupSignaled, final LicenseDetails licenseDetails, final BuildInfo2 buildInfo, final AppSettings settings) {
		if (!startupSignaled || !licenseDetails.isEvaluation() || buildInfo.isPrerelease()) {
			return;
		}

		String url = LicenseSettings.getString("setup.welcomeUrl.evaluation", "https://www.product.example/welcome/?version=" + StringUtil.sanitize(buildInfo.getVersion()) + "&main=" + StringUtil.sanitize(settings.getLicenseOptions().getMainId().toString()));
		if (url.length() > 0) {
			BrowserLauncher.open(url);
			Delays.sleepSeconds(1.0);
		}
	}

	/**
	 * Receives the settings directory. Renames bugtracker-settings.yml to bugtracker.yml and then
	 * to devops.yml when targets are missing; once devops.yml exists both old files are deleted.
	 * IO errors escape unchecked.
	 */
	@SneakyThrows
	private static void migrateBugtrackerSettings(final Path userDataDir) {
		final Path bugtrackerSettingsYml = userDataDir.resolve("bugtracker-settings.yml");
		final Path bugtrackerYml = userDataDir.resolve("bugtracker.yml");
		final Path devopsYml = userDataDir.resolve("devops.yml");
		if (Files.isRegularFile(bugtrackerSettingsYml) && !Files.isRegularFile(bugtrackerYml)) {
			Files.move(bugtrackerSettingsYml, bugtrackerYml);
		}
		if (Files.isRegularFile(bugtrackerYml) && !Files.isRegularFile(devopsYml)) {
			Files.move(bugtrackerYml, devopsYml);
		}
		if (Files.isRegularFile(devopsYml)) {
			Files.deleteIfExists(bugtrackerSettingsYml);
			Files.deleteIfExists(bugtrackerYml);
		}
	}

	/**
	 * Prints one line per index entry: type, object id, optional 12-wide blob length (blank for
	 * gitlinks, "<missing>" when unreadable), path, size, modification time, flags V/A/S/! and the
	 * raw name as UTF-8.
	 */
	private static void printIndex(final Repository2 repository, final PrintStream out) {
		final boolean includeQueryRepository = LicenseSettings.getBoolean("listIndex.queryRepository", true);
		IndexWalker.walk(repository.getIndexFile(), (abs, size, blobId, isMarked, path, isValid, isSkipWorktree, isAssumeUnchanged, objectType, fileSize, lastModified, conflictStage, sparseDirectoryId) -> {
			final StringBuilder sb = new StringBuilder();
			sb.append(objectType);

			// append SHA 1
			sb.append("  ");
			sb.append(blobId.toHex());

			// append index entry content length
			if (includeQueryRepository) {
				sb.append("  ");
				if (objectType != ObjectType.GITLINK) {
					try {
						Repository2.readBlob(repository, blobId, stream -> {
							sb.append(StringUtil.padLeft(String.valueOf(StreamMapper.readBytes(stream).length), 12, 0, ' '));
							return null;
						});
					} catch (final GitException x) {
						sb.append("<missing>");
					}
				} else {
					sb.append(StringUtil.padLeft("", 12, 0, ' '));
				}
			}

			// append path
			sb.append("  ");
			sb.append(path.getPath());

			// append size
			sb.append("  ");
			sb.append(StringUtil.padLeft(String.valueOf(size), 12, 0, ' '));

			// append last modified
			sb.append("  ");
			sb.append(timestampFormat.format(Long.valueOf(lastModified)));

			// append flags
			sb.append("  ");
			sb.append(isValid ? "V" : " ");
			sb.append(isAssumeUnchanged ? "A" : " ");
			sb.append(isSkipWorktree ? "S" : " ");
			sb.append(isMarked ? "!" : " ");

			sb.append("  ");
			sb.append(new String(abs, StandardCharsets.UTF_8));

			out.println(sb.toString());
			return true;
		}, true, repository.getRefMap());
	}

	/**
	 * The second argument is the Git executable from run, used to build the RepoReader; output
	 * goes to stdout.
	 */
	private static void listIndex(final Path repositoryDir, final Path indexDir) {
		printIndex(new RepoReader(indexDir).read(repositoryDir, ReadMode.DEFAULT).getRepository(), System.out);
	}

	/**
	 * Works as a queue: the start directory is scanned first, and StatusPrinter, holding the list,
	 * adds submodule directories. Example: a repository with two submodules prints three sections
	 * and an overall total; without submodules the total is omitted.
	 */
	private static void printStatus(final Path repositoryDir, final PrintStream out, final Path indexDir) {
		final RepoReader repoReader = new RepoReader(indexDir);

		final Map<String, String> envVars = Collections.emptyMap();
		final GitClient gitClient = new GitClient(indexDir, envVars, SettingsFilter.NONE, EnvMode.DEFAULT, ProgressMode.NONE, false);

		final List<Path> submodules = new ArrayList<>();
		submodules.add(repositoryDir);

		long verboseDuration = 0;
		int verboseCount = 0;
		boolean verboseIsUsed = false;

		while (!submodules.isEmpty()) {
			final Path directory = submodules.removeFirst();

			final long totalStart = Timing.now();
			final PooledRepository repository = repoReader.read(directory, ReadMode.DEFAULT);

			final StatusScanner scanner = StatusScanner.createScanner(ScanSpec.of(new Pair(ContextRef.DEFAULT, AccessMode.ALL)), new ScanContext(repository, gitClient, ScanOptions.DEFAULT));

			final String listIndexFilesHeader = "Scanning " + directory;
			out.println(StringUtil.fill("", listIndexFilesHeader.length(), '-'));
			out.println(listIndexFilesHeader);

			final int[] fileCount = {0};
			scanner.scan(scanner.getInitializedRanges(), new StatusPrinter(CancelToken.NONE, fileCount, out, submodules, directory));

			final long duration = Timing.now() - totalStart;
			verboseDuration += duration;

			out.println("Scanning of " + fileCount[0] + " files took " + duration + "ms.");

			verboseCount += fileCount[0];
			verboseIsUsed |= !submodules.isEmpty();
		}

		if (verboseIsUsed) {
			out.println("Overall scanning of " + verboseCount + " files took " + verboseDuration + "ms.");
		}
	}

	/**
	 * Asks only when the mode is DISABLED and the build allows configurable updates; confirming
	 * sets ENABLED.
	 */
	private static void enableUpdateCheck(@NotNull final AppSettings appSettings) {
		if (appSettings.getUpdateCheckValue().getMode() != UpdateCheckMode.DISABLED) {
			return;
		}

		if (BuildFlags.updatesSupported && BuildFlags.updateCheckConfigurable) {
			if (!Dialogs.confirm("sgApplicationCheckForNewVersionsAutomatically", //
					ResourceKeys.getCheckForUpdatesTitle(), //
					"Do you want to check for new versions automatically?", //
					"The automatic check for updates has been disabled in the Preferences, probably done with an older version.", //
					"Enable", //
					false, //
					UiThread.getInstance().getContext())) {
				return;
			}

			appSettings.getUpdateCheckValue().setMode(UpdateCheckMode.ENABLED);
			return;
		}
	}

	/**
	 * Reloads the license; if it is not VALID but is professional or nonCommercial, nothing
	 * happens. Otherwise a check task is built from license and system info and shown when
	 * created.
	 */
	private static void checkLicense(final @NotNull LicenseInfo licenseInfo, //
			final @NotNull LicenseSource licenseSource, //
			final @NotNull Executor executor, //
			final @NotNull AppSettings settings, //
			final @NotNull UsageStats usageStats, //
			final @Nullable ListenerHub instanceServer, //
			final boolean isI18n) {
		final UiContext uiContext = UiThread.getInstance().getContext();

		if (licenseSource.reloadLicense() != LicenseState.VALID) {
			final LicenseType licenseType = licenseSource.getLicense().getType();
			if (licenseType == LicenseType.professional || licenseType == LicenseType.nonCommercial) {
				return;
			}
		}

		final ProductLicense license = licenseSource.getLicense();
		final LicenseCheckTask checkTask = LicenseCheckTask.create(AppContext.createLicenseInfoProvider(licenseSource, settings, usageStats, isI18n, executor), //
				AppContext.createSystemInfoProvider(licenseInfo, instanceServer != null ? instanceServer.getPort() : -1, null), //
				new LicenseRecheckHandler(license, executor, uiContext), //
				executor, //
				uiContext);

		if (checkTask != null) {
			UiRunner.showDialog(() -> checkTask);
		}
	}

	/**
	 * Example: [a, ANCHOR, b] becomes [a, ANCHOR, SUCCESSOR, b]; nothing changes if ANCHOR is
	 * absent or SUCCESSOR already present.
	 */
	private static void ensureActionOrder(final ActionListModel actionList) {
		final int anchorIndex = actionList.indexOf(IgnoreFlags.ANCHOR);
		if (anchorIndex >= 0 && actionList.indexOf(IgnoreFlags.SUCCESSOR) < 0) {
			actionList.insert(anchorIndex + 1, IgnoreFlags.SUCCESSOR);
		}
	}

	/**
	 * Posts a warning naming the key whenever that property has any value.
	 */
	private static void checkObsoleteProperty(final String name, //
			final ActionManager actionManager) {
		final String notificationMessage = LicenseSettings.getValueByKey(name);
		if (notificationMessage != null) {
			final SubmodulePushNotice notification = new SubmodulePushNotice( //
					"obsoleteSystemPropertyPushRecurseSubmodules", //
					"obsolete-system-property-" + name, //
					null, //
					"System property '" + name + "' is not supported anymore.", //
					NoticeSeverity.WARNING, //
					null, //
					true, //
					actionManager);
			notification.post();
		}
	}

	/**
	 * Follow-us after 30 days for non-evaluation licenses; the review request after 60 days for
	 * nonCommercial, and only when follow-us was not shown. The debug flag forces both.
	 */
	private static void showSocialMediaNotices(final AppSettings settings, final ProductLicense licenseDetails, final ActionManager actionManager) {
		final boolean forceNotifications = LicenseSettings.getBoolean("debug.forceSocialMediaNotifications", false);

		final int version = 30;
		final boolean showFollowUs = !licenseDetails.isEvaluation() && settings.hasElapsedDays(version, true);

		final int version1 = 60;
		final boolean showLeaveReview = licenseDetails.getType() == LicenseType.nonCommercial && settings.hasElapsedDays(version1, true);

		if (showFollowUs || forceNotifications) {
			final SocialMediaNotice notification = new SocialMediaNotice( //
					"followUsOnX", //
					"follow-us-on-x", //
					null, //
					"Follow us!", //
					NoticeSeverity.INFO, //
					null, //
					true, //
					actionManager);
			notification.post();
		}

		if (!showFollowUs && showLeaveReview || forceNotifications) {
			final ReviewRequestNotice notification2 = new ReviewRequestNotice( //
					"voteForUs", //
					"vote-for-us-on-stackshare", //
					null, //
					"What do you like in NorteRex?", //
					NoticeSeverity.INFO, //
					null, //
					true, //
					actionManager);
			notification2.post();
		}
	}

	/**
	 * Posts an INFO notice only when running under WSL.
	 */
	private static void checkWsl(final ActionManager actionManager) {
		if (!OsUtil.isWsl()) {
			return;
		}

		final WslWorkaroundNotice notification = new WslWorkaroundNotice( //
				"wslWorkaround", //
				"wsl-workarounds", //
				null, //
				"It seems that you're running NorteRex in WSL.", //
				NoticeSeverity.INFO, //
				null, //
				true, //
				actionManager);
		notification.post();
	}

	/**
	 * Returns null when there is no bundle, it is already configured, libcurl is insufficient, or
	 * its version cannot be detected; each case records its own usage key.
	 */
	@Nullable
	private static ApiPair<Path, String> detectBundledGit(@NotNull final LicenseInfo licenseInfo, @NotNull final GitExecutableConfig gitConfig, @NotNull final Executor executor, @NotNull final UsageStats usageStats) {
		usageStats.recordInvocation("bundledGit.check");

		final Path bundledPath = GitExecutableConfig.findBundledGit(licenseInfo);
		final Path configuredPath = gitConfig.getExecutable();

		if (bundledPath == null) {
			usageStats.recordInvocation("bundledGit.check.noBundledGit");
			return null;
		}

		if (bundledPath.equals(configuredPath)) {
			usageStats.recordInvocation("bundledGit.check.alreadyUsed");
			return null;
		}

		if (!GitClient.hasSufficientLibcurl()) {
			usageStats.recordInvocation("bundledGit.check.libCurlProblem");
			return null;
		}

		usageStats.recordInvocation("bundledGit.check.shouldBeUsed");
		final String bundledVersion = GitClient.detectVersion(bundledPath, executor);
		if (bundledVersion == null) {
			return null;
		}

		return new ApiPair<>(bundledPath, bundledVersion);
	}

	/**
	 * Simplified Chinese is taken from the OS locale first, then Java's default locale; either
	 * match configures StringSelector. Any Throwable means false.
	 */
	private static boolean detectSimplifiedChinese() {
		try {
			final SystemLocaleInfo osInfo = SystemLocaleDetector.detect(getOsFamily());
			if (osInfo.isChinese() && osInfo.isSimplified()) {
				StringSelector.setConfigured(true);
				return true;
			}

			if (!Locale.SIMPLIFIED_CHINESE.equals(LocaleUtil.getLocale())) {
				return false;
			}

			StringSelector.setConfigured(true);
			return true;
		} catch (final Throwable t) {
			return false;
		}
	}

	/**
	 * Maps OsUtil checks to OsFamily, with Windows tested before macOS and Linux and anything else
	 * becoming other.
	 */
	@NotNull
	private static OsFamily getOsFamily() {
		final OsFamily family;
		if (OsUtil.isWindows()) {
			family = OsFamily.windows;
		} else if (OsUtil.isMac()) {
			family = OsFamily.osx;
		} else if (OsUtil.isLinux()) {
			family = OsFamily.linux;
		} else {
			family = OsFamily.other;
		}
		return family;
	}
}
