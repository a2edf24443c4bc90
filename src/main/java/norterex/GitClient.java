/*
 * Runs an external git executable and prepares everything it needs. Static helpers fill in the
 * environment (HOME, GIT_EXEC_PATH, PATH, locale, no prompts), locate the super, system and user
 * config files, and detect and compare versions by running "git --version" or "git lfs --version".
 * An instance binds a git path, an executor, a base environment and an environment factory. Its
 * execute overloads build a command line and pass it to runProcess, which runs it, sorts failures
 * by their stderr text and reports the outcome back to the ProcessEnvironment. Parsed versions are
 * cached per git path in a static map shared by all instances, and the config locations for the
 * last git path asked for are cached in one volatile slot.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.StringProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements ResultsHandler and CommitDataSource; its instance methods that start processes or
 * query the version are synchronized on the instance, so one client runs one command at a time.
 */
public final class GitClient implements ResultsHandler, CommitDataSource {
	
	/**
	 * executableLog gets operational messages and warnings; statisticsLog only gets command
	 * durations, through Timing.logDuration in runProcess.
	 */
	private final static Logger executableLog = LoggerFactory.getLogger("norterex.executable");
	private final static Logger statisticsLog = LoggerFactory.getLogger("norterex.statistics.executable");

    @Nullable
    public static String buildExecPath(@Nullable Path gitPath) {
        StringBuilder path = new StringBuilder();
        appendPathDirs(path, gitPath);
        appendHomebrewDir(path);
        return StringUtil.emptyToNull(path.toString());
    }

    /**
     * Calls getDefaultHome with no environment value, so the order is: the configured default,
     * then the HOME variable, then on Windows HOMEDRIVE+HOMEPATH or USERPROFILE, and last
     * LicenseSettings.USER_HOME.
     */
    @NotNull
	public static Path getHome() {
		Path root = Path.of(getDefaultHome(null));
		return root;
	}
	
	/**
	 * Home directory from DefaultHomeProvider, read once when the class loads. When it is non-null
	 * it overrides every other source in getDefaultHome, including a HOME value passed in by
	 * setupEnvironment.
	 */
	@Nullable
	private static final String defaultHome;
    
    static {
        final String home = new DefaultHomeProvider().getValue();
        // On Windows, a literal "$USERPROFILE" in the configured value is replaced with the JVM's
        // user.home property. On other systems the value is kept as it is.
        defaultHome = home != null && OsUtil.isWindows() ? home.replace("$USERPROFILE", System.getProperty("user.home")) : home;
    }

    /**
     * When set, execute refuses to run unless the detected version string is exactly equal to this
     * one. There is no range check: "2.40" does not satisfy "2.40.0".
     */
    public static final String requiredVersion = LicenseSettings.getString("executable.requiredExactVersion", (String)null);
    /**
     * These properties are read each time they are used: the locale sets LC_MESSAGES in
     * populateEnv, trace turns on GIT_TRACE and GIT_TRACE2, and homebrew adds /opt/homebrew/bin to
     * PATH on macOS.
     */
    private static final StringProperty localeProperty = new LocaleProperty();
    private static final BooleanProperty traceProperty = new TraceProperty();
    private static final BooleanProperty homebrewProperty = new HomebrewProperty();
	/**
	 * Shared by all instances, so only one runProcess call in the JVM scans error lines at a time.
	 */
	private final static Object parseLock = new Object();
    /**
     * Each pattern must match a whole stderr line (matches(), not find()), after that line is
     * lower-cased. compilePattern asserts that the patterns are lower case, because upper-case
     * letters could never match.
     */
    private static final Pattern authFailedPattern = compilePattern("fatal: authentication failed.*");
    private static final Pattern serverErrorPattern = compilePattern(".*the requested url returned error: 500.*");
    private static final Pattern unableToAccessPattern = compilePattern("fatal: unable to access .* the requested url returned error.*");
    private static final Pattern repoNotFoundPattern = compilePattern("remote: repository not found\\..*");
    private static final Pattern invalidCredentialsPattern = compilePattern("fatal: remote error: invalid username or password.*");
    private static final Pattern badCredentialsPattern = compilePattern(".* bad credentials\ndocs\\: https\\://github\\.com/.*");
    /**
     * Maps a git path (null allowed as a key) to its parsed version. getVersion reads and writes
     * it only while synchronized on the map itself.
     */
    private static final Map<Path, String> versionCache = new HashMap();
    /**
     * Holds one entry: first is the git path and second is its config locations. The pair is
     * replaced as a whole, so a reader of the volatile never sees a path paired with another
     * path's config.
     */
    private static volatile ReadResult<Path, GitConfigLocations> cachedConfig;
    /**
     * May be null. execute then fails in requireGitPath, and getVersion fails the same way when
     * there is no cached entry.
     */
    @Nullable
    private final Path gitPath;
    private final Executor executor;
    /**
     * Extra variables put into every process environment before populateEnv and the caller's
     * modifier run, so those two can overwrite them.
     */
    private final Map environment;
    private final ExecutionListener executionListener;
    private final EnvironmentFactory environmentFactory;
    private final GitConfigLocations repoConfig;
    /**
     * When true, every call through the main execute overload runs verbose, whatever the caller
     * passes.
     */
    private final boolean alwaysRunVerbose;

    /**
     * Single-entry memo: if the last call used an equal git path (two nulls count as equal), it
     * returns that config. Otherwise it builds the locations from getDefaultHome and the system
     * gitconfig found next to the install, then replaces the cache. Alternating between two paths
     * recomputes every time. Two threads can both compute, and the last write wins.
     */
    @NotNull
    public static GitConfigLocations getRepoConfig(@Nullable Path gitPath) {
        ReadResult<Path, GitConfigLocations> cache = cachedConfig;
        if (cache != null && Objects.equals(cache.first, gitPath)) {
            GitConfigLocations config = Assertions.notNull(cache.second);
            return config;
        } else {
            // With no git path there is no system config candidate, so null is passed to
            // GitConfigLocations.create.
            Path systemRoot = gitPath != null ? findSystemConfigRoot(gitPath) : null;
            GitConfigLocations config = GitConfigLocations.create(getDefaultHome((String)null), systemRoot);
            cachedConfig = new ReadResult<>(gitPath, config);
            return config;
        }
    }

    /**
     * Changes env in place, in three steps. HOME is always rewritten through getDefaultHome.
     * GIT_EXEC_PATH is set only for bundled layouts. PATH gets the git directories when verbose is
     * true.
     */
    public static void setupEnvironment(@NotNull Path gitPath, @NotNull Map env, boolean verbose) {
        // The current HOME is passed in so that it is used when no default is configured. A
        // configured default still wins over it.
        env.put("HOME", getDefaultHome((String)env.get("HOME")));
        // The setting defaults to true only when GIT_EXEC_PATH is not already in env, so an
        // existing value is kept unless the setting forces a rewrite.
        if (LicenseSettings.getBoolean("executable.setGitExecPath", env.get("GIT_EXEC_PATH") == null)) {
            String gitPathString = NioFiles.pathToString(gitPath);
            // Compared in lower case. Example on Linux: /opt/x/git/bin/git matches, and the
            // candidate becomes its parent /opt/x/git/bin resolved with libexec/git-core. If that
            // candidate is not a directory, the variable is left unset and an error is logged.
            if ((OsUtil.isMacOS() && gitPathString.toLowerCase().endsWith(".app/contents/resources/git/bin/git")) || (OsUtil.isLinux() && gitPathString.toLowerCase().endsWith("/git/bin/git"))) {
                Path execPath = NioFiles.resolve(Paths.get(gitPathString).getParent(), "libexec/git-core");
                if (Files.isDirectory(execPath)) {
                    env.put("GIT_EXEC_PATH", NioFiles.pathToString(execPath));
                    executableLog.info("GIT_EXEC_PATH=" + NioFiles.pathToString(execPath));
                } else {
                    executableLog.error("Not setting GIT_EXEC_PATH because '" + NioFiles.pathToString(execPath) + "' is no directory.");
                }
            }
        }
        // createPathEntry returns the variable name and its merged value, and both are written
        // back into env.
        if (verbose) {
            String path = buildExecPath(gitPath);
            if (path != null) {
                ApiPair<String, String> pathPair = Streams.createPathEntry(path.toString(), env);
                env.put(pathPair.first, pathPair.second);
            }
        }
    }

    /**
     * Returns the text of the file named by commit.template, or null. Each failure after the
     * config read (a bad path, a bare repository, a missing file, a failed read) is logged as a
     * warning and returns null instead of throwing. Only the declared ConfigFileException reaches
     * the caller.
     */
    @Nullable
    public static String readCommitTemplate(@NotNull PooledRepository repository, @Nullable Path gitPath) throws ConfigFileException {
        String cfg = StringUtil.emptyToNull(repository.getConfig().getString("commit", null, "template"));
        if (cfg == null) {
            return null;
        }

        // "~/" is expanded with HOME from a copy of the process environment after
        // setupEnvironment, so a configured default home applies. Example: "~/tpl.txt" with home
        // /home/u becomes "/home/u/tpl.txt", because substring(1) keeps the slash.
        if (cfg.startsWith("~/")) {
            Map env = new HashMap(System.getenv());
            if (gitPath != null) {
                setupEnvironment(gitPath, env, true);
            }
            String home = (String)env.get("HOME");
            if (home == null) {
                home = LicenseSettings.USER_HOME;
            }
            cfg = home + cfg.substring(1);
        }

        Path templateFile = NioFiles.toPath(cfg);
        if (templateFile == null) {
            executableLog.warn("Invalid commit message template file: " + cfg);
            return null;
        }

        // A relative template path is resolved against the working tree, so a repository without a
        // working tree cannot use one.
        if (!templateFile.isAbsolute()) {
            if (!repository.hasWorkingTree()) {
                executableLog.warn("Commit message template '" + cfg + "' can't be resolved without working tree.");
                return null;
            }

            try {
                templateFile = NioFiles.resolveFile(repository.getWorkingTree(), cfg);
            } catch (IOException exception) {
                executableLog.warn("Commit message template '" + cfg + "' is no valid file name.");
                return null;
            }
        }

        if (!Files.exists(templateFile)) {
            executableLog.warn("Commit message template file does not exist: " + cfg);
            return null;
        }

        // Reads as UTF-8 first. On any IOException it opens the file again and tries the
        // one-argument Streams.readString.
        try {
            InputStream inputStream = Files.newInputStream(templateFile);

            String result;
            try {
                result = Streams.readString(inputStream, "UTF-8");
            } finally {
                Streams.closeQuietly(inputStream);
            }

            return result;
        } catch (IOException exception) {
            try {
                InputStream inputStream = Files.newInputStream(templateFile);

                String result;
                try {
                    result = Streams.readString(inputStream);
                } finally {
                    Streams.closeQuietly(inputStream);
                }

                return result;
            } catch (FileNotFoundException notFoundException) {
                executableLog.warn("Commit message template " + NioFiles.pathToString(templateFile) + " does not exist.");
                return null;
            } catch (IOException innerException) {
                executableLog.warn("Could not read commit message template from " + NioFiles.pathToString(templateFile), exception);
                return null;
            }
        }
    }

    /**
     * A timeout of 0 adds no cancel check, because runVersionCommand attaches VersionTimeout only
     * for positive values.
     */
    @Nullable
    public static String detectVersion(@Nullable Path path, Executor executor) {
        return detectVersion(path, executor, 0);
    }

    /**
     * Always starts a new process and bypasses versionCache. Returns null for a null path, for a
     * failed or cancelled run, or when parseGitVersion finds no version in the output.
     */
    @Nullable
    public static String detectVersion(@Nullable Path path, Executor executor, int timeout) {
        if (path == null) {
            return null;
        } else {
            try {
                String output = runVersionCommand(path, executor, timeout);
                String version = parseGitVersion(output);
                return version;
            } catch (GitExecutableException | CancelledException e) {
                executableLog.warn("Failed to detect version for Git: " + path, e);
                return null;
            }
        }
    }
	
    /**
     * Runs "<path> lfs --version", so path is the git executable, not a separate git-lfs binary.
     * Failures become null in the same way as in detectVersion.
     */
    @Nullable
    public static String detectLfsVersion(@Nullable Path path, Executor executor, int timeout) {
        if (path == null) {
            return null;
        } else {
            try {
                String output = runLfsVersionCommand(path, executor, timeout);
                String version = parseLfsVersion(output);
                return version;
            } catch (GitExecutableException | CancelledException e) {
                executableLog.warn("Failed to detect version for Git LFS: " + path, e);
                return null;
            }
        }
    }
	
	/**
	 * Returns true on any system other than Linux. On Linux it loads libcurl.so.4 through JNA,
	 * calls curl_version_info, and reads an int at byte offset 16 of the returned structure. It
	 * returns true only when that int is at least MIN_VERSION.
	 */
	public static boolean hasSufficientLibcurl() {
		if (!OsUtil.isLinux()) return true;
		try {
			// A missing library or a failing native call ends in one of the catch blocks, and both
			// return false.
			CurlLibrary curlLibrary = Native.load("libcurl.so.4", CurlLibrary.class);
			Pointer versionData = curlLibrary.curl_version_info(1);
			int version = versionData.getInt(16);
			LoggerFactory.getLogger("git.test").info("libcurl version: "+Integer.toHexString(version));
			int MIN_VERSION = 473600; // 0x073A00
			return (version>=MIN_VERSION);
		} catch (UnsatisfiedLinkError err) {
			return false;
		} catch (Throwable th) {
			return false;
		}
	}

    /**
     * After this, the next getVersion(true) on any instance starts git again.
     */
    public static void clearVersionCache() {
        versionCache.clear();
    }
	
	/**
	 * A null version is neither less than nor at least any bound: both methods return false for
	 * it.
	 */
	public static boolean isVersionLessThan(@Nullable String versionString, @NotNull String boundString) {
        return versionString != null && compareVersions(versionString, boundString)<0;
    }
	
	/**
	 * Example: "2.39.1" against "2.29" compares 2 with 2, then 39 with 29, so the result is true.
	 */
	public static boolean isVersionAtLeast(@Nullable String versionString, @NotNull String boundString) {
        return versionString != null && compareVersions(versionString, boundString)>=0;
    }

    /**
     * Reads user.email from the user-level config for this git path. A config error is logged to
     * the startup logger and gives null.
     */
    @Nullable
    public static String getUserEmail(@Nullable Path gitPath) {
        GitConfigLocations repoConfig = getRepoConfig(gitPath);

        try {
            String userEmail = Repository2.openUserConfig(repoConfig).getString("user", (String)null, "email");
            return userEmail;
        } catch (ConfigException e) {
            LoggerFactory.getLogger("startup").error("error loading user config", e);
            return null;
        }
    }

    /** The name under which the user wants the application to appear, from "norterex.appName" of the Git configuration. */
    @Nullable
    public static String readAppName(@Nullable Path gitPath) {
        try {
            final String appName = Repository2.openUserConfig(getRepoConfig(gitPath)).findValue("norterex", null, "appName");
            // A missing value or one made only of whitespace gives null. Any other value is
            // returned trimmed.
            return appName != null && !appName.isBlank() ? appName.trim() : null;
        } catch (ConfigException e) {
            LoggerFactory.getLogger("startup").error("error loading user config", e);
            return null;
        }
    }

    /**
     * Builds the chain super, system, user, where each config gets the one before it as its base.
     * Nothing is loaded here: logConfiguration calls load() on each one itself.
     */
    public static ConfigSet loadConfigs(@NotNull GitConfigLocations config) {
        StoredConfig superConfig = StoredConfig.createSuper(config);
        StoredConfig systemConfig = StoredConfig.createSystem(superConfig, config);
        StoredConfig userConfig = StoredConfig.createUser(systemConfig, config);
        return new ConfigSet(superConfig, systemConfig, userConfig);
    }

    /**
     * Same as the full constructor, with an empty extra environment.
     */
    public GitClient(@Nullable Path gitPath, @NotNull Executor executor, @NotNull EnvironmentFactory envFactory, @NotNull ExecutionListener executionListener, boolean alwaysRunVerbose) {
        this(gitPath, Collections.emptyMap(), executor, envFactory, executionListener, alwaysRunVerbose);
    }

    public GitClient(@Nullable Path gitPath, @NotNull Map environment, @NotNull Executor executor, @NotNull EnvironmentFactory envFactory, @NotNull ExecutionListener executionListener, boolean alwaysRunVerbose) {
        this.gitPath = gitPath;
        this.environment = environment;
        this.executor = executor;
        this.executionListener = executionListener;
        this.environmentFactory = envFactory;
        // The config locations are resolved once, here. getConfig and logConfiguration use this
        // value.
        this.repoConfig = getRepoConfig(gitPath);
        this.alwaysRunVerbose = alwaysRunVerbose;
    }

    @Nullable
    public Path getPath() {
        return this.gitPath;
    }

    @NotNull
    public Executor getExecutor() {
        return this.executor;
    }

    public boolean isPathSet() {
        return this.gitPath != null;
    }

    /**
     * Throws instead of returning false when the path is null (notConfigured) or is not a regular
     * file (notFound). It returns false only when the output contains no parsable version.
     */
    public boolean isAvailable() throws CancelledException, GitExecutableException {
        return this.getVersion(true) != null;
    }

    @Nullable
    public String getVersion() throws CancelledException, GitExecutableException {
        return this.getVersion(true);
    }

    /**
     * Cache lookup and update are synchronized on versionCache, and the instance lock keeps one
     * client from querying twice at the same time.
     */
    @Nullable
    public synchronized String getVersion(boolean useCache) throws CancelledException, GitExecutableException {
        if (useCache) {
            synchronized(versionCache) {
                String result = versionCache.get(this.gitPath);
                if (result != null) {
                    return result;
                }
            }
        }

        // If queryVersion throws, the cache is left as it was.
        String result = this.queryVersion();
        synchronized(versionCache) {
            // A null result removes the entry, so the next call runs git again instead of caching
            // the failure.
            if (result == null) {
                versionCache.remove(this.gitPath);
            } else {
                versionCache.put(this.gitPath, result);
            }
        }

        return result;
    }

    public synchronized int execute(@NotNull PathList arguments, @NotNull Path currentDirectory, @Nullable Consumer<Map> envModifier, @NotNull OutputStream out, @NotNull OutputStream err, @NotNull InputStream in, @Nullable ProcessListener processListener, @Nullable CancelToken cancelToken, @NotNull Charsets charsets, @NotNull List<String> addHocConfigs, boolean always) throws GitException {
        return this.execute(arguments, currentDirectory, envModifier, new OutputWrapper(out), err, in, processListener, cancelToken, charsets, addHocConfigs, always);
    }

    /**
     * Order of steps: the required-version check, the listener, the git path check, the process
     * environment, and then the command line. Because the version check comes first, a null git
     * path fails there with notConfigured whenever nothing is cached.
     */
    public synchronized int execute(@NotNull PathList arguments, @NotNull Path currentDirectory, @Nullable Consumer<Map> envModifier, @NotNull OutputStreamHandler out, @NotNull OutputStream err, @NotNull InputStream in, @Nullable ProcessListener processListener, @Nullable CancelToken cancelToken, @NotNull Charsets charsets, @NotNull List<String> addHocConfigs, boolean verboseOutput) throws GitException {
        // Changes only the local parameter, and the result is passed to environmentFactory.create.
        if (this.alwaysRunVerbose) verboseOutput = true;
        if (requiredVersion != null) {
            String version = this.getVersion(true);
            if (!Objects.equals(version, requiredVersion)) {
                throw new GitException("Invalid Git Executable Version", "You have set up a Git executable of version '" + version + "', but the required version is '" + requiredVersion + "'. Please update your Git executable in the Preferences.");
            }
        }

        // The listener is told before the git path is checked, so it hears about a call even when
        // requireGitPath then throws.
        this.executionListener.executeCommand(this);
        Path gitPath = this.requireGitPath();
        ProcessEnvironment processEnvironment = this.environmentFactory.create(currentDirectory, processListener, verboseOutput);
        // Order of the command: git, then the caller's ad-hoc "-c" pairs in list order, then the
        // environment's configs sorted by key, then the arguments. Example:
        // ["core.quotepath=false"] and ["status"] give [git, -c, core.quotepath=false, ...,
        // status].
        List command = new ArrayList();
        command.add(NioFiles.pathToString(gitPath));
        Iterator configIterator = addHocConfigs.iterator();

        while(configIterator.hasNext()) {
            String config = (String)configIterator.next();
            command.add("-c");
            command.add(config);
        }

        addConfigArgs(command, processEnvironment);
        command.addAll(arguments.getParts());
        // populateEnv runs before envModifier, so the caller can overwrite any variable it sets,
        // including HOME or LC_MESSAGES.
        return this.runProcess(command, currentDirectory, out, err, in, processEnvironment, (env) -> {
            populateEnv(processEnvironment, env, this.gitPath);
            if (envModifier != null) {
                envModifier.accept(env);
            }

        }, cancelToken, charsets);
    }

    public synchronized int execute(@NotNull PathList arguments, @NotNull Path currentDirectory, @NotNull OutputStream out, @NotNull OutputStream err, @NotNull InputStream in, @Nullable ProcessListener processListener, @Nullable CancelToken cancelToken, @NotNull Charsets charsets) throws GitException {
        return this.execute(arguments, currentDirectory, null, out, err, in, processListener, cancelToken, charsets, Collections.emptyList(), false);
    }

    public synchronized int execute(@NotNull List<String> arguments, @NotNull Path currentDirectory, @NotNull OutputStreamHandler out, @NotNull OutputStream err, @NotNull InputStream in, @Nullable CancelToken cancelToken, @NotNull Charsets charsets) throws GitException {
        return this.execute(arguments, currentDirectory, out, err, in, null, cancelToken, charsets);
    }

    /**
     * Runs arguments as the whole command line: no git path is put in front, no -c configs are
     * added, requiredVersion is not checked and the listener is not called. Verbose is always
     * false.
     */
    public synchronized int execute(@NotNull List<String> arguments, @NotNull Path currentDirectory, @NotNull OutputStreamHandler out, @NotNull OutputStream err, @NotNull InputStream in, @Nullable ProcessListener processListener, @Nullable CancelToken cancelToken, @NotNull Charsets charsets) throws GitException {
        ProcessEnvironment processEnvironment = this.environmentFactory.create(currentDirectory, processListener, false);
        return this.runProcess(arguments, currentDirectory, out, err, in, processEnvironment, (env) -> {
            populateEnv(processEnvironment, env, this.gitPath);
        }, cancelToken, charsets);
    }

    public ObjectSetChecker getRepository(@NotNull Path dir) {
        return new RepositoryChecker(this, dir);
    }

    @NotNull
    public GitConfigLocations getConfig() {
        return this.repoConfig;
    }

    /**
     * True only when a file named cygpath.exe sits in the same directory as the git executable.
     */
    public boolean isCygwin() {
        return hasCygpath(this.gitPath);
    }

    /**
     * Null versions count as not modern. Example: "2.28.0" compares 28 with 29, so the result is
     * false.
     */
    public boolean hasModernVersion() throws CancelledException, GitExecutableException {
        String version = this.getVersion(true);
        return isVersionAtLeast(version, "2.29");
    }

    /**
     * Logs the raw and parsed version first. Then, for the super, system and user configs, it logs
     * the file, loads it only if it is a regular file, and turns load errors into warnings so that
     * one bad file does not stop the rest. Last, it prints each entry that the user config
     * reports.
     */
    public void logConfiguration() throws CancelledException, GitExecutableException {
        // getVersionOutput always starts git. getVersion may return the cached value, so the two
        // can differ after the executable changes.
        synchronized(this) {
            executableLog.info("Git version is '" + this.getVersionOutput() + "' (" + this.getVersion() + ").");
        }

        // A fresh ConfigSet is built on each call, so these loads do not change any config held
        // elsewhere.
        ConfigSet configs = loadConfigs(this.repoConfig);
        StoredConfig superConfig = configs.superConfig;
        if (superConfig != null) {
            Path superGitConfig = superConfig.getFile();
            executableLog.info("  Super config: " + superGitConfig + " (" + (superGitConfig != null && Files.isRegularFile(superGitConfig) ? "exists" : "does not exist") + ")");

            try {
                if (superGitConfig != null && Files.isRegularFile(superGitConfig)) {
                    superConfig.load();
                }
            } catch (ConfigException e) {
                executableLog.warn(e.getMessage());
            }
        }

        StoredConfig systemConfig = configs.systemConfig;
        if (systemConfig != null) {
            Path systemGitConfig = systemConfig.getFile();
            executableLog.info("  System config: " + systemGitConfig + " (" + (systemGitConfig != null && Files.isRegularFile(systemGitConfig) ? "exists" : "does not exist") + ")");

            try {
                if (systemGitConfig != null && Files.isRegularFile(systemGitConfig)) {
                    systemConfig.load();
                }
            } catch (ConfigException e) {
                executableLog.warn(e.getMessage());
            }
        }

        StoredConfig userConfig = configs.userConfig;
        Path userGitConfig = userConfig.getFile();
        executableLog.info("  User config: " + userGitConfig + " (" + (userGitConfig != null && Files.isRegularFile(userGitConfig) ? "exists" : "does not exist") + ")");

        try {
            if (userGitConfig != null && Files.isRegularFile(userGitConfig)) {
                userConfig.load();
            }
        } catch (ConfigException e) {
            executableLog.warn(e.getMessage());
        }

        userConfig.forEachEntry((sec, sub, key, value, scope, file) -> {
            StringBuilder b = new StringBuilder();
            b.append("    ");
            if (file != null) {
                b.append("[");
                b.append(file.toString());
                b.append("] ");
            }

            b.append(sec);
            if (sub != null) {
                b.append(".");
                b.append(sub);
            }

            b.append(".");
            b.append(key);
            b.append("=");
            String printValue;
            // config keys are case-insensitive, so the secret check must be too
            if (value != null && key.toLowerCase(Locale.ROOT).contains("apikey")) {
                printValue = "<hidden>";
            } else {
                printValue = value;
            }

            b.append(printValue);
            executableLog.info(b.toString());
        });
    }

    public CommandFactory createCommand() {
        return new CommandFactoryImpl(this);
    }

    /**
     * Wraps a CancelToken as a CancelCheck for ProcessRunner. A null token stays null.
     */
    @Nullable
    private CancelCheck toCancellation(@Nullable CancelToken cancel) {
        return cancel == null ? null : () -> {
            return cancel.isCancelled();
        };
    }

    /**
     * Always starts git --version. The result is null when the output does not look like git's.
     */
    @Nullable
    private String queryVersion() throws CancelledException, GitExecutableException {
        String output = this.getVersionOutput();
        String version = parseGitVersion(output);
        return version;
    }

    /**
     * Runs one process and classifies how it ended. On every path, including exceptions,
     * processEnvironment.setResult gets the outcome, which is success, failure_authentication or
     * failure_other. Caller streams get stdout and stderr as they arrive. The exit code is
     * returned, not turned into an exception.
     */
    private int runProcess(@NotNull List<String> command, @NotNull Path cwd, @NotNull OutputStreamHandler out, @NotNull OutputStream err, @NotNull InputStream in, @NotNull ProcessEnvironment processEnvironment, @NotNull Consumer<Map> customEnv, @Nullable CancelToken cancel, @NotNull Charsets charsets) throws GitException {
        charsets.showExecutedCommand(cwd, command);
        // The environment's wrapper replaces the caller's token before toCancellation turns it
        // into the runner's cancel check.
        if (cancel != null) {
            cancel = processEnvironment.wrapCancelToken(cancel);
        }

        // The instance environment goes in first and customEnv second, so later puts (populateEnv,
        // then the caller's modifier) win.
        Consumer<Map> environment = (env) -> {
            env.putAll(this.environment);
            customEnv.accept(env);
        };
        // The lock path is relative to cwd. It is checked before and after the run to notice an
        // index.lock that the command leaves behind. A lock that already exists is only logged,
        // and also written to err in debug mode.
        Path lock = cwd.resolve(".git/index.lock");
        boolean lockPresentBefore = Files.isRegularFile(lock);
        // Stays failure_other if anything throws before classification, and finally reports that
        // value.
        ExecutionResult result = ExecutionResult.failure_other;

        int exitCode;
        try {
            // Stderr is teed: the caller's err stream gets it live, and this buffer keeps a copy
            // for pattern matching.
            ByteArrayOutputStream errorCollection = new ByteArrayOutputStream();
            if (lockPresentBefore) {
                String message = NioFiles.pathToString(lock) + " already exists";
                executableLog.warn(message);
                if (DebugFlags.isDebugMode()) {
                    err.write(("error: norterex: " + message + "\n").getBytes(StandardCharsets.UTF_8));
                    err.flush();
                }
            }

            ProcessRunner runner = new ProcessRunner(command, this.executor);
            runner.setWorkingDirectory(cwd);
            runner.setEnvironmentModifier(environment);
            runner.setOutput(out);
            // The tee writes to err first and then to the buffer, both through one OutputWrapper.
            runner.setErrorOutput(new OutputWrapper(new TeeOutputStream(err, errorCollection)));
            runner.setInput(in);
            runner.setProcessEnvironment(processEnvironment);
            runner.setCancelCheck(this.toCancellation(cancel));
            long tBegin = System.currentTimeMillis();
            exitCode = runner.run();
            long tEnd = System.currentTimeMillis();
            Timing.logDuration(tBegin, tEnd, () -> String.join(" ", command), statisticsLog);
            boolean cancelled = processEnvironment.isCancelled();
            // Exit codes 0 and 1 are not logged here. Any other code is logged together with the
            // cancel state.
            if (exitCode != 0 && exitCode != 1) {
                ProcessRunner.logger.info("Exit code is " + exitCode + " (cancelled=" + cancelled + ")");
            }

            // Cancellation is checked on the environment and throws even when the exit code is 0.
            // The result stays failure_other.
            if (cancelled) {
                throw new AuthCancelledException();
            }

            if (exitCode == 0) {
                result = ExecutionResult.success;
            } else {
                // Scans the lower-cased stderr, at most 11 lines, because lineNum goes up after
                // the checks and the loop breaks once it passes 10. The authentication-failed
                // pattern is tested on every scanned line, the other patterns only on the first
                // two.
                String errorOutput = errorCollection.toString(StandardCharsets.UTF_8).toLowerCase();
                int lineNum = 0;
                synchronized(parseLock) {
                	Iterator lineIterator = StringUtil.split(errorOutput, "\n", false).iterator();

                	while(lineIterator.hasNext()) {
                		String line = (String)lineIterator.next();
                		if (authFailedPattern.matcher(line).matches()) {
                			result = ExecutionResult.failure_authentication;
                			break;
                		}

                		if (lineNum <= 1 && !serverErrorPattern.matcher(line).matches() && (unableToAccessPattern.matcher(line).matches() || repoNotFoundPattern.matcher(line).matches() || invalidCredentialsPattern.matcher(line).matches() || badCredentialsPattern.matcher(line).matches())) {
                			result = ExecutionResult.failure_authentication;
                			break;
                		}

                		++lineNum;
                		if (lineNum > 10) {
                			break;
                		}
                	}
                }

                // A non-zero exit with no stderr at all would otherwise leave no trace of the code
                // in the log.
                if (errorOutput.isEmpty()) {
                    ProcessRunner.logger.info("Exit code is " + exitCode);
                }
            }
        } catch (ProcessException e) {
            // An interruption becomes CancelledException. Any other process failure is turned into
            // GitExecutableException. An IOException from writing to err becomes GitException.
            if (e instanceof ProcessInterruptedException) {
                throw new CancelledException(e);
            }

            throw GitExecutableException.fromProcessException(e);
        } catch (IOException e) {
            throw new GitException(e);
        } finally {
            // Runs on success and on every exception, so the environment always gets a result.
            processEnvironment.setResult(result);
            // A lock still present is logged with a stack trace. In debug mode, a lock created by
            // this command throws StaleLockException. That replaces any exception already in
            // flight and skips the return.
            if (Files.isRegularFile(lock)) {
                String message = NioFiles.pathToString(lock) + " is still present after invoking command";
                executableLog.warn(message + " " + command, new Exception());
                if (DebugFlags.isDebugMode()) {
                    // A lock that already existed before the run is reported on err instead of
                    // thrown.
                    if (!lockPresentBefore) {
                        throw new StaleLockException(message);
                    }

                    try {
                        err.write(("error: norterex: " + message + "\n").getBytes(StandardCharsets.UTF_8));
                        err.flush();
                    } catch (IOException e) {
                        executableLog.error(e);
                    }
                }
            }
        }

        return exitCode;
    }

    private Path requireGitPath() throws GitExecutableException {
        if (this.gitPath == null) {
            throw GitExecutableException.notConfigured("git");
        } else {
            return this.gitPath;
        }
    }

    private String getVersionOutput() throws CancelledException, GitExecutableException {
        return runVersionCommand(this.requireGitPath(), this.executor, 0);
    }

    /**
     * Adds nothing when gitPath or its parent is null.
     */
    private static void appendPathDirs(@NotNull StringBuilder path, @Nullable Path gitPath) {
        if (gitPath == null) {
            return;
        }

        Path dir = gitPath.getParent();
        if (dir == null) {
            return;
        }

        path.append(NioFiles.pathToString(dir));
        Path grandParent = dir.getParent();
        // The three MSYS directories are inserted in front of the git directory, so they come
        // first in the search order.
        if (grandParent != null && OsUtil.isWindows()) {
            path.insert(0, NioFiles.pathToString(grandParent.resolve("mingw32/bin")) + File.pathSeparator + NioFiles.pathToString(grandParent.resolve("mingw64/bin")) + File.pathSeparator + NioFiles.pathToString(grandParent.resolve("usr/bin")) + File.pathSeparator);
        }
    }

    /**
     * Adds /opt/homebrew/bin only on macOS with the property on, and only if that directory
     * exists.
     */
    private static void appendHomebrewDir(@NotNull StringBuilder path) {
        if (OsUtil.isMacOS() && homebrewProperty.getValue()) {
            String homebrewDir = "/opt/homebrew/bin";
            if (!Files.isDirectory(Path.of(homebrewDir))) {
                return;
            }

            // A separator is added only when something is already there, so the result never
            // starts with one.
            if (path.length() > 0) {
                path.append(File.pathSeparator);
            }

            path.append(homebrewDir);
        }
    }

    /**
     * Compares dot-separated segments from left to right, as integers when both parse. A segment
     * that does not parse is logged and compared character by character, then by its end position.
     * Example: "2.30.rc1" against "2.30.rc2" ties on 2 and 30, fails to parse "rc1", and returns
     * '1' - '2' = -1.
     */
    private static int compareVersions(@NotNull String v1, @NotNull String v2) {
        int examinedIndex = 0;

        while(true) {
            if (examinedIndex >= v1.length() && examinedIndex >= v2.length()) {
                return 0;
            }

            int end1 = findVersionEnd(v1, examinedIndex);
            int end2 = findVersionEnd(v2, examinedIndex);
            Integer result = null;
            // Both ends must not lie before examinedIndex. Once a string has no segment at this
            // position, numeric comparison is skipped.
            if (end1 >= examinedIndex && end2 >= examinedIndex) {
                try {
                    result = Comparators.compare(Integer.parseInt(v1.substring(examinedIndex, end1)), Integer.parseInt(v2.substring(examinedIndex, end2)));
                    if (result != 0) {
                        return result;
                    }
                } catch (NumberFormatException e) {
                    executableLog.error(e.getMessage());
                }
            }

            // result is still null only when parsing failed or was skipped. A numeric tie leaves 0
            // and moves on to the next segment.
            if (result == null) {
                for(int i = examinedIndex; i < Math.min(end1, end2); ++i) {
                    result = v1.charAt(i) - v2.charAt(i);
                    if (result != 0) {
                        return result;
                    }
                }

                if (end1 != end2) {
                    return Comparators.compare(end1, end2);
                }
            }

            // The next segment starts after v1's dot, and that index is used for both strings.
            examinedIndex = end1 + 1;
        }
    }

    /**
     * 46 is the char code of '.'. Returns the index of the next dot at or after examinedIndex, or
     * the string length when there is none.
     */
    private static int findVersionEnd(@NotNull String v, int examinedIndex) {
        int index = v.indexOf(46, examinedIndex);
        return index < 0 ? v.length() : index;
    }
    /**
     * Needs a regular file, otherwise it throws notFound. Runs "git --version" in git's own
     * directory with populateEnv applied, but with no ProcessEnvironment. The exit code is
     * ignored: only stdout matters.
     */
    @NotNull
    private static String runVersionCommand(Path gitPath, Executor executor, int timeout) throws CancelledException, GitExecutableException {
        String result;
        if (!Files.isRegularFile(gitPath)) {
            throw GitExecutableException.notFound("git");
        } else {
            ByteArrayOutputStream versionOutput = new ByteArrayOutputStream();

            try {
                ProcessRunner runner = new ProcessRunner(Arrays.asList(NioFiles.pathToString(gitPath), "--version"), executor);
                runner.setWorkingDirectory(gitPath.getParent());
                runner.setEnvironmentModifier((Consumer<Map>) (env) -> {
                    populateEnv((ProcessEnvironment)null, env, gitPath);
                });
                runner.setOutput(versionOutput);
                // VersionTimeout is attached only for positive timeouts. With 0 the run can wait
                // as long as git does.
                if (timeout > 0) {
                    runner.setCancelCheck(new VersionTimeout(timeout));
                }

                runner.run();
            } catch (ProcessException e) {
                if (e instanceof ProcessInterruptedException) {
                    throw new CancelledException(e);
                } else {
                    throw GitExecutableException.fromProcessException(e);
                }
            }

            // toString() with no arguments decodes with the platform default charset. The raw text
            // is logged escaped and returned trimmed.
            result = versionOutput.toString();
            executableLog.info("Raw git --version output for '" + gitPath + "': \"" + StringEscapes.escape(result, false) + "\"");
            String trimmed = result.trim();
            return trimmed;
        }
    }

    /**
     * Same flow as runVersionCommand, but with the arguments "lfs --version" and LfsVersionTimeout
     * as the cancel check.
     */
    @NotNull
    private static String runLfsVersionCommand(Path gitLfsPath, Executor executor, int timeout) throws CancelledException, GitExecutableException {
        String result;
        if (!Files.isRegularFile(gitLfsPath)) {
            throw GitExecutableException.notFound("git");
        } else {
            ByteArrayOutputStream versionOutput = new ByteArrayOutputStream();

            try {
                ProcessRunner runner = new ProcessRunner(Arrays.asList(NioFiles.pathToString(gitLfsPath), "lfs", "--version"), executor);
                runner.setWorkingDirectory(gitLfsPath.getParent());
                runner.setEnvironmentModifier((Consumer<Map>) (env) -> {
                    populateEnv((ProcessEnvironment)null, env, gitLfsPath);
                });
                runner.setOutput(versionOutput);
                if (timeout > 0) {
                    runner.setCancelCheck(new LfsVersionTimeout(timeout));
                }

                runner.run();
            } catch (ProcessException e) {
                if (e instanceof ProcessInterruptedException) {
                    throw new CancelledException(e);
                } else {
                    throw GitExecutableException.fromProcessException(e);
                }
            }

            result = versionOutput.toString();
            executableLog.info("Raw git lfs --version output for '" + gitLfsPath + "': \"" + StringEscapes.escape(result, false) + "\"");
            String trimmed = result.trim();
            return trimmed;
        }
    }

    /**
     * Returns null unless the lower-cased output contains "git". Otherwise the version is the
     * leading run of digits and dots of the first word that has one, with one trailing dot
     * removed.
     */
    @Nullable
    private static String parseGitVersion(@NotNull String versionOutput) {
        String output = versionOutput.toLowerCase(Locale.ROOT);
        if (!output.contains("git")) {
            return null;
        } else {
            String version = null;

            String word;
            StringBuilder builder;
            // the first word that starts with digits or dots is taken as the version
            for(Iterator wordIterator = StringUtil.split(output, " ", false).iterator(); wordIterator.hasNext(); version = StringUtil.emptyToNull(builder.toString())) {
                word = (String)wordIterator.next();
                builder = new StringBuilder();

                for(int i = 0; i < word.length(); ++i) {
                    char c = word.charAt(i);
                    if (c != '.' && !Character.isDigit(c)) {
                        break;
                    }

                    builder.append(c);
                }

                // version still holds the value from the previous word, because the loop update
                // sets it after the body. So the break comes one word after a match and keeps the
                // earlier value. Example: "git version 2.39.2.windows.1" yields "2.39.2." from the
                // third word, which the trailing-dot step below trims to "2.39.2".
                if (version != null) {
                    break;
                }
            }

            if (version != null) {
                if (version.endsWith(".")) {
                    version = version.substring(0, version.length() - 1);
                }

                return version;
            } else {
                return version;
            }
        }
    }
	
	@Nullable
	private static String parseLfsVersion(@NotNull String versionOutput) {
		// expects output like "git-lfs/<version> (...)"
		String output = versionOutput.toLowerCase(Locale.ROOT);
		// The whole trimmed output must match: at least two numeric segments, a space, then at
		// least one more character. Example: "git-lfs/1.2.3 (x)" gives "1.2.3", while "git-lfs/3
		// (x)" gives null.
		Pattern pattern = Pattern.compile("git-lfs/(\\d+(\\.\\d+)+) .+");
		Matcher matches = pattern.matcher(output);
		if (!matches.matches()) {
			return null;
		} else if (matches.groupCount() != 2) {
			return null;
		} else {
			return matches.group(1);
		}
	}

    /**
     * Order of steps: the process environment's own variables, then setupEnvironment (HOME,
     * GIT_EXEC_PATH, PATH), then the fixed git variables and LC_MESSAGES. Each later step
     * overwrites the earlier ones.
     */
    private static void populateEnv(@Nullable ProcessEnvironment processEnv, Map<String, String> env, @Nullable Path gitPath) {
        if (processEnv != null) {
            processEnv.applyEnvironment(env);
        }

        if (gitPath != null) {
            setupEnvironment(gitPath, env, true);
        }

        // Setting GIT_EDITOR to cat makes any editor step print the file and return at once.
        // GIT_TERMINAL_PROMPT=0 makes git fail instead of waiting for a credential prompt on a
        // terminal.
        env.put("GIT_EDITOR", "cat");
        env.put("GIT_TERMINAL_PROMPT", "0");
        if (traceProperty.getValue()) {
            env.put("GIT_TRACE", "1");
            env.put("GIT_TRACE2", "1");
        }

        // Order of choice: a property value of "-" gives an empty LC_MESSAGES, and any other
        // property value is used as it is. Without the property, an inherited LC_MESSAGES ending
        // in ".UTF-8" becomes en_US.UTF-8, and anything else becomes C.
        String locale = localeProperty.getValue();
        final String defaultLocale = "C";
        // Both defaults select English messages, which is the text the stderr patterns in
        // runProcess look for. Example: LC_MESSAGES=de_DE.UTF-8 becomes en_US.UTF-8.
        if (locale != null) {
            if (locale.equals("-")) {
                locale = "";
            }
        } else {
            String messages = env.get("LC_MESSAGES");
            if (messages != null && messages.endsWith(".UTF-8")) {
                locale = "en_US.UTF-8";
            } else {
                locale = defaultLocale;
            }
        }

        env.put("LC_MESSAGES", locale);
    }

    /**
     * Asserts that the regex is already lower case, because every input is lower-cased before
     * matching.
     */
    @NotNull
    private static Pattern compilePattern(String lowercaseRegex) {
        Assertions.check(lowercaseRegex.equals(lowercaseRegex.toLowerCase()));
        Pattern pattern = Pattern.compile(lowercaseRegex);
        return pattern;
    }

    /**
     * Each value of a key becomes its own "-c key=value" pair. Example: {"http.extraHeader": ["A",
     * "B"]} adds -c http.extraHeader=A -c http.extraHeader=B.
     */
    private static void addConfigArgs(List<String> command, ProcessEnvironment processEnv) {
        Map<String, List<String>> configs = new HashMap();
        processEnv.collectConfigs(configs);
        List<String> sections = new ArrayList(configs.keySet());
        // Keys are sorted so the same configs always give the same command line, whatever order
        // the HashMap holds them in.
        Collections.sort(sections);
        Iterator sectionIterator = sections.iterator();

        while(sectionIterator.hasNext()) {
            String section = (String)sectionIterator.next();
            Iterator valueIterator = configs.get(section).iterator();

            while(valueIterator.hasNext()) {
                String value = (String)valueIterator.next();
                command.add("-c");
                command.add(section + "=" + value);
            }
        }
    }

    /**
     * False for a null path or a path without a parent.
     */
    private static boolean hasCygpath(@Nullable Path gitPath) {
        if (gitPath == null) {
            return false;
        }

        Path gitParentDir = gitPath.getParent();
        if (gitParentDir == null) {
            return false;
        }

        return Files.isRegularFile(gitParentDir.resolve("cygpath.exe"));
    }

    @NotNull
    private static String getDefaultHome(@Nullable String envHome) {
        if (defaultHome != null) {
            return defaultHome;
        } else if (envHome != null) {
            return envHome;
        } else {
            String home = System.getenv("HOME");
            if (home == null) {
                if (OsUtil.isWindows()) {
                    String homeDrive = System.getenv("HOMEDRIVE");
                    String homePath = System.getenv("HOMEPATH");
                    if (homeDrive != null && homePath != null && NioFiles.exists((homeDrive + homePath))) {
                        String homeDrivePath = homeDrive + homePath;
                        return homeDrivePath;
                    }

                    String userProfile = System.getenv("USERPROFILE");
                    if (userProfile != null) {
                        return userProfile;
                    }
                }

                // Reached on non-Windows systems with no HOME, or on Windows when neither fallback
                // is available.
                executableLog.warn("HOME fallback to " + LicenseSettings.USER_HOME);
                return LicenseSettings.USER_HOME;
            } else {
                return home;
            }
        }
    }

    /**
     * Returns a candidate etc/gitconfig file under the install around gitPath, or null. The
     * install directory is the grandparent of the executable.
     */
    @Nullable
    private static Path findSystemConfigRoot(@Nullable Path gitPath) {
        Path etcConfig;
        if (gitPath == null) {
            return null;
        } else {
            Path installDir;
            // Windows: tries mingw32, then mingw64, then the install root itself. The root file is
            // returned only if it exists. Otherwise the mingw64 candidate path is returned,
            // whether it exists or not.
            if (OsUtil.isWindows()) {
                installDir = getParentOrNull(getParentOrNull(gitPath));
                if (installDir == null) {
                    return null;
                }
                etcConfig = getEtcGitConfig(installDir.resolve("mingw32"));
                if (!Files.isRegularFile(etcConfig)) {
                    etcConfig = getEtcGitConfig(installDir.resolve("mingw64"));
                    if (!Files.isRegularFile(etcConfig)) {
                        Path installConfig = getEtcGitConfig(installDir);
                        if (Files.isRegularFile(installConfig)) {
                            return installConfig;
                        }
                    }
                }
            } else if (OsUtil.isMacOS()) {
                // macOS: returns <install>/etc/gitconfig without checking that it exists, or null
                // when there is no grandparent.
                installDir = getParentOrNull(getParentOrNull(gitPath));
                etcConfig = getEtcGitConfig(installDir);
            } else {
                // Other systems: the install, then its parent, and last /etc/gitconfig. Example:
                // /usr/bin/git tries /usr/etc/gitconfig, then /etc/gitconfig under "/", then the
                // same path again without a check.
                installDir = getParentOrNull(getParentOrNull(gitPath));
                etcConfig = getEtcGitConfig(installDir);
                if (etcConfig != null && Files.isRegularFile(etcConfig)) {
                    return etcConfig;
                }

                etcConfig = getEtcGitConfig(getParentOrNull(installDir));
                if (etcConfig != null && Files.isRegularFile(etcConfig)) {
                    return etcConfig;
                }

                etcConfig = getEtcGitConfig(Paths.get("/"));
            }

            return etcConfig;
        }
    }

    /**
     * Passes null through, so chained calls can walk up the tree without separate null checks.
     */
    @Nullable
    private static Path getParentOrNull(@Nullable Path gitPath) {
        if (gitPath == null) {
            return null;
        } else {
            return gitPath.getParent();
        }
    }

    /**
     * Passes null through. Otherwise it appends etc/gitconfig to the given directory.
     */
    @Nullable
    private static Path getEtcGitConfig(@Nullable Path gitPath) {
        if (gitPath == null) {
            return null;
        } else {
            return gitPath.resolve("etc/gitconfig");
        }
    }

}
