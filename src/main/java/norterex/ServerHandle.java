package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.StartRequest;

/**
 * Opens what other NorteRex processes ask for ("open-frame", "log", "blame", "deepgit"); requests that arrive before
 * the repository services are there wait for them.
 */
public final class ServerHandle implements ListenerHub.Listener {

    private final List<StartRequest> pending = new ArrayList<>();
    private final Executor executor;
    private RepoServices repoServices;

    public ServerHandle(@NotNull Executor executor) {
        this.executor = executor;
    }

    public void setRepoServices(@NotNull RepoServices repoServices) {
        final List<StartRequest> requests;
        synchronized (this) {
            this.repoServices = repoServices;
            requests = new ArrayList<>(pending);
            pending.clear();
        }
        requests.forEach(repoServices::open);
    }

    @Override
    public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
        final StartRequest request = switch (command) {
            case "open-frame" -> new StartRequest(StartMode.wt, argument(arguments, 0), null);
            case "log" -> new StartRequest(StartMode.log, argument(arguments, 0), argument(arguments, 1));
            case "log-window" -> new StartRequest(StartMode.log, null, null);
            case "blame" -> new StartRequest(StartMode.blame, argument(arguments, 0), null);
            case "deepgit" -> new StartRequest(StartMode.deepGit, argument(arguments, 0), null);
            default -> null;
        };
        if (request == null) {
            return false;
        }

        final RepoServices services;
        synchronized (this) {
            services = repoServices;
            if (services == null) {
                pending.add(request);
                return true;
            }
        }
        // opened apart from the answer, which would wait for a message the opening shows
        executor.execute(() -> services.open(request));
        return true;
    }

    @Nullable
    private static String argument(@NotNull List<String> arguments, int index) {
        // the sender encodes a missing argument as empty text
        return index < arguments.size() && !arguments.get(index).isEmpty() ? StringUtil.unquote(arguments.get(index)) : null;
    }
}
