/*
 * Gives Git, through environment variables, what helper scripts need to start a Java main class of
 * the running application, and writes those scripts to a per-user temporary directory. Each
 * instance takes an id from a counter shared by all instances. fillEnvironment hands that id, as a
 * string, to the subclass's session environment, and onFinished forwards to handleFinished. Only
 * askpass, smartssh and credential-helper get a script that starts a Java class; any other name
 * gets a script that runs the command in GIT_SSH_orig.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Environment extension that lets Git call back into the application through one of its scripts;
 * each instance has an id with which the script finds its session.
 */
public abstract class ScriptEnvironmentExtension implements GitEnvironmentExtension {
    /**
     * The scripts expand JAVA_ENV and CLASSPATH_ENV when they run; putCommonEnvironment fills all
     * three.
     */
    public static final String PORT_ENV = "norterex_intern_port";
    public static final String JAVA_ENV = "norterex_intern_java";
    public static final String CLASSPATH_ENV = "norterex_intern_classpath";

    private static final Logger log = LoggerFactory.getLogger("norterex.scripts");
    /**
     * Seeded with the current time, so the first id is that time plus one; incrementAndGet gives
     * each instance a distinct id even across threads.
     */
    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    /**
     * Set at most once by ownedDirectory, under its class lock, when the per-user directory can't
     * be used.
     */
    private static Path fallbackDir;

    private final long id;

    protected ScriptEnvironmentExtension() {
        this.id = nextId.incrementAndGet();
    }

    public final long getId() {
        return id;
    }

    protected abstract void fillSessionEnvironment(String id, @NotNull Map map);

    protected abstract void handleFinished(@NotNull GitCommandState state);

    @Override
    public final void fillEnvironment(@NotNull Map<String, String> env) {
        // The id goes in as its decimal text, e.g. 42 becomes "42".
        fillSessionEnvironment(String.valueOf(id), env);
    }

    @Override
    public final void onFinished(@NotNull GitCommandState state) {
        handleFinished(state);
    }

    @Override
    public void adjustCommandLine(@NotNull List<String> commandLine, @Nullable Path directory, @NotNull CommandSettings settings) {
        // the scripts are passed through the environment only
    }

    @Override
    public void dispose() {
        // nothing is held beyond the Git process
    }

    /**
     * Puts what every script needs: the application's port, the Java executable and the class path.
     */
    public static void putCommonEnvironment(@NotNull LicenseInfo context, @NotNull Map map) {
        // A missing or unparsable port is only logged, so the Java and class path variables are
        // still put.
        try {
            map.put(PORT_ENV, String.valueOf(InstanceServer.readPort(context)));
        } catch (IOException | NumberFormatException e) {
            log.warn("port of the running application not available: " + e);
        }
        // The java executable of the running JVM, java.exe on Windows, so scripts start the same
        // runtime.
        map.put(JAVA_ENV, Paths.get(System.getProperty("java.home"), "bin", OsUtil.isWindows() ? "java.exe" : "java").toString());
        // Empty when java.class.path is unset.
        map.put(CLASSPATH_ENV, System.getProperty("java.class.path", ""));
    }

    /**
     * @param name {@code askpass}, {@code smartssh}, {@code credential-helper}, {@code ssh} or {@code plink}
     * @return the path of the script, written if it is missing or outdated
     */
    @NotNull
    public static String getScriptPath(@NotNull String name) {
        final boolean windows = OsUtil.isWindows();
        // One directory per user name under the temp directory, "user" when user.name is unset.
        final Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "norterex-" + System.getProperty("user.name", "user"));
        Path script = dir.resolve(name + (windows ? ".cmd" : ".sh"));
        final String text = windows ? windowsScript(name) : shellScript(name);
        try {
            // Outside Windows the script goes into a directory owned by the current user, or into
            // the fallback directory.
            if (!windows) {
                script = ownedDirectory(dir).resolve(script.getFileName());
            }
            // Rewritten only when missing or when its text differs, so an unchanged script keeps
            // its file; Windows scripts get no permission change.
            if (!Files.isRegularFile(script) || !text.equals(Files.readString(script, StandardCharsets.UTF_8))) {
                Files.createDirectories(script.getParent());
                Files.writeString(script, text, StandardCharsets.UTF_8);
                if (!windows) {
                    // Only the owner may read, write and run the script.
                    Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
                }
            }
        } catch (IOException | UnsupportedOperationException e) {
            // The path is returned even when writing failed.
            log.error("could not write script " + script, e);
        }
        return script.toString();
    }

    @NotNull
    private static synchronized Path ownedDirectory(@NotNull Path dir) throws IOException {
        // With NOFOLLOW_LINKS a symbolic link here counts as existing, so no directory is created
        // in its place.
        if (Files.notExists(dir, LinkOption.NOFOLLOW_LINKS)) {
            Files.createDirectories(dir);
        }
        // Used only when it isn't a link and its owner matches user.name; its permissions are then
        // narrowed to the owner.
        if (!Files.isSymbolicLink(dir) && Files.getOwner(dir, LinkOption.NOFOLLOW_LINKS).getName().equals(System.getProperty("user.name"))) {
            Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwx------"));
            return dir;
        }
        // Created once and reused for later scripts; the synchronized method keeps two threads
        // from creating two.
        if (fallbackDir == null) {
            fallbackDir = Files.createTempDirectory("norterex-");
        }
        return fallbackDir;
    }

    @NotNull
    private static String shellScript(@NotNull String name) {
        final String mainClass = getMainClass(name);
        if (mainClass == null) {
            // With no main class the script hands all arguments to the program named in
            // GIT_SSH_orig.
            return "#!/bin/sh\nexec \"$GIT_SSH_orig\" \"$@\"\n";
        }
        // For askpass this gives: exec "$norterex_intern_java" -cp "$norterex_intern_classpath"
        // com.miratra.norterex.transport.askpass.SgAskPasswordMain "$@".
        return "#!/bin/sh\nexec \"$" + JAVA_ENV + "\" -cp \"$" + CLASSPATH_ENV + "\" " + mainClass + " \"$@\"\n";
    }

    @NotNull
    private static String windowsScript(@NotNull String name) {
        final String mainClass = getMainClass(name);
        if (mainClass == null) {
            // The leading @ keeps cmd from echoing the line, and %* passes on all arguments.
            return "@\"%GIT_SSH_orig%\" %*\r\n";
        }
        return "@\"%" + JAVA_ENV + "%\" -cp \"%" + CLASSPATH_ENV + "%\" " + mainClass + " %*\r\n";
    }

    @Nullable
    private static String getMainClass(@NotNull String name) {
        // Unknown names also yield null, so they get the pass-through script.
        return switch (name) {
            case "askpass" -> "com.miratra.norterex.transport.askpass.SgAskPasswordMain";
            case "smartssh" -> "com.miratra.norterex.transport.ssh.SgSshMain";
            case "credential-helper" -> "com.miratra.norterex.transport.askpass.SgCredentialsHelperMain";
            // the ssh and plink scripts only pass the call on to the client the user has set up
            default -> null;
        };
    }
}
