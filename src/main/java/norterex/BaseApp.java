/*
 * Starts a desktop application in steps: launch builds an option parser, lets the subclass declare
 * its options through configureOptions, parses the arguments and hands the result to run, exiting
 * with status 1 and the usage text when an option is bad. The other protected methods are start-up
 * steps that a subclass's run can call: checking the Java version, creating the settings, temp and
 * cache directories, setting up logging, creating the SWT display, installing an uncaught
 * exception handler, Linux desktop integration, temp cleanup, and copying settings files from
 * defaults or older version directories. Most steps print or log a failure rather than throw.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.core.prop.QProp;

/**
 * Base of the application's entry point: parses the command line options that {@link #configureOptions} declares
 * and passes them to {@link #run}; offers the start-up steps the application goes through.
 */
public abstract class BaseApp {

    /**
     * Used as the prefix for both settings stores, in the usage line, as the folder of bundled
     * theme resources and as the base name of the Linux launcher script and .desktop file.
     */
    private final String name;
    private final String[] args;
    private OptionParser optionParser;
    private OptionSpec<?> helpOption;
    private Executor executor;
    /**
     * Read by the uncaught exception handler each time it fires, so it may be set or cleared after
     * initDefaultExceptionHandler has run.
     */
    private CrashReporter crashReporter;

    /**
     * The settings prefixes are set here, before launch parses anything, so every later settings
     * access already sees this application's name.
     */
    protected BaseApp(@NotNull String name, @NotNull String[] args) {
        this.name = name;
        this.args = args;
        LicenseSettings.setPrefix(name);
        QProp.setPrefix(name);
    }

    public static void launch(@NotNull BaseApp app) {
        // The parser lives in the instance because printHelp needs it later, so printHelp works
        // only after launch has reached this point.
        app.optionParser = new OptionParser();
        app.configureOptions(app.optionParser);
        final OptionSet optionSet;
        try {
            optionSet = app.optionParser.parse(app.args);
        } catch (OptionException e) {
            System.err.println(e.getMessage());
            app.printHelp();
            // The return after System.exit is needed because the compiler cannot tell that exit
            // does not return, and optionSet must be definitely assigned before run.
            System.exit(1);
            return;
        }
        app.run(optionSet);
    }

    protected void configureOptions(@NotNull OptionParser optionParser) {
        // helpOption is set only here, so a subclass that overrides this method must call super or
        // isHelpRequested has no option to check.
        helpOption = optionParser.acceptsAll(List.of("help", "?"), "show this help").forHelp();
    }

    protected abstract void run(@NotNull OptionSet optionSet);

    protected void configureSettings(AppSettingsStore appSettings, Display display) {
        // hook for the application's display-dependent settings
    }

    /**
     * Reports whether the help or ? option was given; it relies on configureOptions having
     * registered helpOption.
     */
    protected final boolean isHelpRequested(@NotNull OptionSet optionSet) {
        return optionSet.has(helpOption);
    }

    protected final void printHelp() {
        System.out.println("Usage: " + name + " [options] [directory]");
        try {
            optionParser.printHelpOn(System.out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * minVersion must be a plain feature number such as "17", compared with
     * Runtime.version().feature(), e.g. 21 on a 21.0.2 runtime; a dotted form like "1.8" makes
     * parseInt throw NumberFormatException.
     */
    protected final void requireJavaVersion(@NotNull String minVersion) {
        if (Runtime.version().feature() < Integer.parseInt(minVersion)) {
            System.err.println(name + " requires Java " + minVersion + " or newer, but runs on " + Runtime.version());
            System.exit(1);
        }
    }

    @NotNull
    protected final LoggingConfig initLogging(@NotNull LicenseInfo licenseInfo, @NotNull String resource, @Nullable Path logFile) {
        // Without an explicit log file the log goes to log.txt in the settings directory.
        return LoggingConfig.load(resource, logFile != null ? logFile : licenseInfo.getSettingsDir().resolve("log.txt"));
    }

    protected final void configureLogging(@NotNull LicenseInfo licenseInfo, @NotNull LoggingConfig loggingConfig) {
        LoggerFactory.setProvider(loggingConfig);
    }

    protected final void prepareSettingsDir(@NotNull LicenseInfo licenseInfo) {
        // createDirectories also creates missing parents and does nothing for a directory that
        // already exists; a failure is printed and the loop goes on with the next directory.
        for (Path dir : List.of(licenseInfo.getSettingsDir(), licenseInfo.getTempDir(), licenseInfo.getCacheDir())) {
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                System.err.println("Could not create directory \"" + dir + "\": " + e.getMessage());
            }
        }
    }

    protected final void initJna(@NotNull LicenseInfo licenseInfo, @NotNull Logger logger) {
        // JNA unpacks its native library here instead of the shared temp directory
        System.setProperty("jna.tmpdir", licenseInfo.getTempDir().toString());
        logger.debug("jna.tmpdir=" + licenseInfo.getTempDir());
    }

    protected final void writeDefaultThemeFile(@NotNull String resource, @NotNull Path target) {
        // The resource is looked up under the application name, e.g. name "app" and resource
        // "dark.theme" give "/app/dark.theme"; try-with-resources accepts the null that a missing
        // resource yields.
        try (InputStream in = BaseApp.class.getResourceAsStream("/" + name + "/" + resource)) {
            if (in == null) {
                System.err.println("Theme " + resource + " is not available");
                return;
            }
            // An existing file at target is overwritten.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Wrote " + target);
        } catch (IOException e) {
            System.err.println("Could not write " + target + ": " + e.getMessage());
        }
    }

    @NotNull
    protected final Display createDisplay(@NotNull LicenseInfo licenseInfo, @NotNull Class<?> mainClass, @NotNull String version, long buildNumber) {
        // Name and version are set before the Display is constructed so that the display picks
        // them up.
        Display.setAppName(ProductInfo.getName());
        Display.setAppVersion(version + " (build " + buildNumber + ")");
        final Display display = new Display();
        LoggerFactory.getLogger(mainClass.getName()).info("SWT " + SWT.getPlatform() + " " + SWT.getVersion());
        return display;
    }

    protected final void setExecutor(@NotNull Executor executor) {
        this.executor = executor;
    }

    protected final void setCrashReporter(@Nullable CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }

    protected final void initDefaultExceptionHandler() {
        // The handler logs every uncaught throwable first, then passes it to the crash reporter
        // when one is set and otherwise to Assertions.handle.
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
            LoggerFactory.getLogger("norterex.system").error("uncaught exception in thread " + thread.getName(), t);
            if (crashReporter != null) {
                crashReporter.report(t);
            } else {
                Assertions.handle(t);
            }
        });
    }

    protected final void checkPlatform(@NotNull Display display, @NotNull Logger logger) {
        final String platform = SWT.getPlatform();
        // On Linux anything other than the gtk port is only logged as a warning; start-up
        // continues.
        if (OsUtil.isLinux() && !"gtk".equals(platform)) {
            logger.warn("unexpected SWT platform '" + platform + "' on Linux");
        }
        logger.info("display depth " + display.getDepth() + ", DPI " + display.getDPI());
    }

    /**
     * Runs only on Linux, and only when both the bin/<name>.sh launcher and
     * ~/.local/share/applications exist; the .desktop file is then written anew each time, and
     * write errors propagate to the caller.
     */
    protected final void updateDesktopIntegration(@NotNull LicenseInfo licenseInfo) throws IOException {
        if (!OsUtil.isLinux()) {
            return;
        }
        final Path launcher = licenseInfo.getInstallDir().resolve("bin").resolve(name + ".sh");
        final Path applications = Path.of(LicenseSettings.userHome, ".local", "share", "applications");
        if (!Files.isRegularFile(launcher) || !Files.isDirectory(applications)) {
            return;
        }
        // Exec quotes the launcher path so paths with spaces work, and %u passes a URL argument
        // through; the icon is expected as bin/<name>.svg next to the launcher.
        Files.writeString(applications.resolve(name + ".desktop"), "[Desktop Entry]\nType=Application\nName=" + ProductInfo.getName()
                + "\nExec=\"" + launcher + "\" %u\nIcon=" + licenseInfo.getInstallDir().resolve("bin").resolve(name + ".svg")
                + "\nCategories=Development;RevisionControl;\nTerminal=false\n", StandardCharsets.UTF_8);
    }

    protected final void cleanUpTempFiles(@NotNull LicenseInfo licenseInfo) {
        final Path tempDir = licenseInfo.getTempDir();
        if (!Files.isDirectory(tempDir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(tempDir)) {
            // Sorting the walked paths in reverse order puts every entry before its parent
            // directory, so directories are already empty when their turn comes; the temp
            // directory itself is kept.
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(tempDir)).forEach(path -> {
                try {
                    // A file that cannot be deleted is skipped silently so the rest is still
                    // removed.
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    // still in use by another process
                }
            });
        } catch (IOException e) {
            LoggerFactory.getLogger("norterex.system").warn("Could not clean up " + tempDir, e);
        }
    }

    protected final void logSystemInfo(@NotNull LicenseInfo licenseInfo, @NotNull Logger logger) {
        logger.info("OS " + LicenseSettings.osName + " " + LicenseSettings.osVersion + " (" + System.getProperty("os.arch") + ")");
        // maxMemory is in bytes and is shown in whole megabytes, e.g. 4294967296 becomes 4096 MB.
        logger.info("CPUs " + Runtime.getRuntime().availableProcessors() + ", max. memory " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
        logger.info("locale " + Locale.getDefault() + ", encoding " + LicenseSettings.systemEncoding);
    }

    protected final void logJavaInfo() {
        final Logger logger = LoggerFactory.getLogger("norterex.system");
        logger.info("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ") in " + System.getProperty("java.home"));
    }

    protected final void logPaths(@NotNull LicenseInfo licenseInfo, @NotNull Logger logger) {
        logger.info("installation directory: " + licenseInfo.getInstallDir());
        logger.info("settings directory    : " + licenseInfo.getSettingsDir());
        logger.info("cache directory       : " + licenseInfo.getCacheDir());
        logger.info("temp directory        : " + licenseInfo.getTempDir());
    }

    protected final void checkBuild(@NotNull BuildInfo2 buildInfo) {
        if (buildInfo.isPrerelease()) {
            LoggerFactory.getLogger("norterex.system").info("running prerelease build " + buildInfo.getVersionWithCommit());
        }
    }

    @NotNull
    protected final String getLinuxDistribution(@NotNull Logger logger) {
        final Properties osRelease = new Properties();
        // /etc/os-release uses KEY=value lines, which Properties can read; a missing or unreadable
        // file gives "<unknown>".
        try (InputStream in = Files.newInputStream(Path.of("/etc/os-release"))) {
            osRelease.load(in);
        } catch (IOException e) {
            logger.debug("no /etc/os-release", e);
            return "<unknown>";
        }
        // Quotes are stripped from the values, e.g. ID=distro and VERSION_ID="12" give
        // "distro/12"; with no VERSION_ID only the ID is used.
        final String id = osRelease.getProperty("ID", "<unknown>").replace("\"", "");
        final String version = osRelease.getProperty("VERSION_ID", "").replace("\"", "");
        return StringUtil.sanitize(version.isEmpty() ? id : id + "/" + version);
    }

    /**
     * The theme file for the setting: "dark" or "light" explicitly, otherwise as the system shows.
     */
    @NotNull
    protected final String selectThemeFile(@NotNull ThemeInfo themeInfo, @NotNull Display display, @NotNull LicenseInfo licenseInfo, @Nullable String themeSetting,
                                           @NotNull String lightTheme, @NotNull String darkTheme, @NotNull String darkDefaultTheme) {
        if ("dark".equals(themeSetting)) {
            return darkTheme;
        }
        // An explicit "light", or any other setting while the system theme is light, gives the
        // light theme; only a dark system without an explicit "dark" reaches darkDefaultTheme,
        // which can differ from darkTheme.
        if ("light".equals(themeSetting) || !themeInfo.isDark()) {
            return lightTheme;
        }
        return darkDefaultTheme;
    }

    protected final void checkPropertiesFile(@NotNull String fileName, @NotNull String version, @NotNull Display display, @NotNull LicenseInfo licenseInfo,
                                             @NotNull ActionManager actionManager, @NotNull Logger logger) {
        final Path file = licenseInfo.getSettingsDir().resolve(fileName);
        // A missing properties file is not an error; only an existing file that cannot be parsed
        // produces a notice.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            new Properties().load(in);
        } catch (IOException | IllegalArgumentException e) {
            logger.warn(fileName + " of version " + version + " is not readable", e);
            // The notice key contains the version, so each version reports its own notice; the
            // rendered text names the file and the error message captured from the exception.
            actionManager.addNotice(new ActionItem("propertiesFile", "properties-file-" + version, null, fileName + " is not readable.",
                                                   NoticeSeverity.WARNING, null, true, actionManager) {
                @Override
                public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
                    builder.append("The properties file " + file + " could not be read (" + e.getMessage() + "); its settings are not in effect.");
                    actions.addDismiss();
                }
            });
        }
    }

    protected final void notifyImportedSettings(@NotNull ActionManager actionManager, @NotNull Set<?> imported) {
        if (!imported.isEmpty()) {
            LoggerFactory.getLogger("norterex.startup").info("imported settings: " + imported);
        }
    }

    protected final void addStartupNotices(@NotNull ActionManager actionManager) {
        // Any operating system other than Windows, macOS or Linux only produces a log warning.
        if (!OsUtil.isWindows() && !OsUtil.isMac() && !OsUtil.isLinux()) {
            LoggerFactory.getLogger("norterex.startup").warn("unsupported operating system " + LicenseSettings.osName);
        }
    }

    protected final void addLicenseNotices(@NotNull LicenseSource licenseSource, @NotNull ActionManager actionManager) {
        final ProductLicense license = licenseSource.getLicense();
        if (license.isEvaluation()) {
            LoggerFactory.getLogger("norterex.startup").info("evaluation license");
        }
    }

    protected final void copyDefaultFile(@NotNull String fileName, @NotNull LicenseInfo licenseInfo, @NotNull Logger logger) {
        // Never overwrites a settings file that already exists.
        copyDefaultFile(fileName, licenseInfo, false, logger);
    }

    protected final void copyDefaultFile(@NotNull String fileName, @NotNull LicenseInfo licenseInfo, boolean replace, @NotNull Logger logger) {
        // Nothing is copied when the defaults directory has no such file.
        final Path source = licenseInfo.getDefaultsDir().resolve(fileName);
        if (Files.isRegularFile(source)) {
            copyFile(source, licenseInfo.getSettingsDir().resolve(fileName), replace, logger);
        }
    }

    /**
     * Copies each of the files that the target directory lacks from the newest of the sibling version directories that has it.
     */
    protected final void importFromPreviousVersions(@NotNull List<String> fileNames, @NotNull List<String> versions, @NotNull Path targetDir, @NotNull Logger logger) {
        final Path parent = targetDir.toAbsolutePath().getParent();
        if (parent == null) {
            return;
        }
        for (String fileName : fileNames) {
            // Versions are tried in list order and the first one holding the file wins, so the
            // list must be ordered newest first for the documented behaviour; a target that
            // already exists is kept by copyFile.
            for (String version : versions) {
                final Path source = parent.resolve(version).resolve(fileName);
                if (Files.isRegularFile(source)) {
                    copyFile(source, targetDir.resolve(fileName), false, logger);
                    break;
                }
            }
        }
    }

    protected final void copyFile(@NotNull Path source, @NotNull Path target, boolean replace, @NotNull Logger logger) {
        // With replace false an existing target is left alone; otherwise the copy overwrites it.
        // Copy errors are logged, never thrown.
        if (!replace && Files.exists(target)) {
            return;
        }
        try {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            logger.info("copied " + source + " to " + target);
        } catch (IOException e) {
            logger.error("could not copy " + source + " to " + target, e);
        }
    }

    protected final void migrateFile(@NotNull String fileName, @NotNull Path sourceDir, @NotNull Path targetDir, @NotNull Logger logger) {
        migrateFile(sourceDir.resolve(fileName), targetDir.resolve(fileName), logger);
    }

    protected final void migrateFile(@NotNull Path source, @NotNull Path target, @NotNull Logger logger) {
        // Only a source that is a regular file is migrated, and an existing target is never
        // overwritten.
        if (Files.isRegularFile(source)) {
            copyFile(source, target, false, logger);
        }
    }
}
