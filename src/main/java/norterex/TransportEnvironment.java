/*
 * Builds the environment of a client's Git process. Only a listener that is a RemoteUrl with a
 * location gets extra extensions: its own ones, a GitTransportInjector for the askpass program and
 * credential helper, and a SmartSshEnvironment when the SSH settings are enabled. Any other
 * listener gets the default environment. The injector is bound to a host made per call, with a new
 * credentials store and the application's event log and executor.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.transport.askpass.GitTransportInjector;
import com.miratra.norterex.transport.ssh.SmartSshEnvironment;
import com.miratra.norterex.transport.ssh.SshSessionManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment of the Git processes of a client: a command that talks to a remote gets the askpass program and the
 * credential helper, which ask the application for the credentials, and, with the own SSH client, the SSH program.
 */
public final class TransportEnvironment implements EnvironmentFactory {
    private static final Logger log = LoggerFactory.getLogger("norterex.transport.injector");

    @NotNull
    private final AppContext context;
    @NotNull
    private final GitConfigLocations config;
    @Nullable
    private final UiContext uiContext;

    public TransportEnvironment(@NotNull AppContext context, @NotNull GitConfigLocations config, @Nullable UiContext uiContext) {
        this.context = context;
        this.config = config;
        this.uiContext = uiContext;
    }

    @NotNull
    @Override
    public ProcessEnvironment create(@NotNull Path directory, @Nullable ProcessListener listener, boolean verbose) {
        // A listener that is no RemoteUrl, or one without a location, leads to the default
        // environment.
        final Location location = listener instanceof RemoteUrl url ? url.getLocation() : null;
        if (location == null) {
            return EnvMode.DEFAULT.create(directory, listener, verbose);
        }
        // A new list, so adding the transport extensions leaves the listener's own list as it is.
        final List<GitEnvironmentExtension> extensions = new ArrayList<>(listener.getExtensions());
        // A new store per process keeps the credentials handed out for this command apart from
        // those of other commands.
        final TransportHost.Store store = new TransportHost.Store();
        final TransportHost host = new TransportHost() {
            @NotNull
            @Override
            public Store getStore() {
                return store;
            }

            @NotNull
            @Override
            public UsageStats getEventLog() {
                return context.getEventLog();
            }

            @NotNull
            @Override
            public Executor getCertificateStore() {
                return context.getExecutor();
            }
        };
        // The remote is described only by its location, with the location's text as its first
        // argument and empty lists for the others.
        final RefStorage remote = new RefStorage(location.toString(), location, null, List.of(), List.of(), false, null, null);
        try {
            extensions.add(new GitTransportInjector(directory, remote, host, new TransportContext() {
            }, context.getHostingProviders(), config, context.getLicenseInfo(), context.getHttpSettings(), uiContext, false));
        } catch (ConfigFileException e) {
            // When the configuration cannot be read, the process still starts, only without the
            // credential extension; the warning names the location.
            log.warn("no credentials for " + location + ": " + e.getMessage());
        }
        if (context.getSshSettings().isEnabled()) {
            // The SSH program uses the application's session manager with new session info and
            // settings.
            extensions.add(new SmartSshEnvironment(context.getLicenseInfo(), SshSessionManager.APPLICATION, new SessionInfo(), new SessionSettings(), uiContext));
        }
        return new ProcessEnvironment(extensions);
    }
}
