package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accepts the commands of other NorteRex processes and passes each to the listeners until one handles it.
 */
public final class ServerThread extends Thread implements ListenerHub {

    private final ServerSocketChannel channel;
    private final Logger logger;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ServerThread(@NotNull ServerSocketChannel channel, @NotNull Executor executor, @NotNull Logger logger) {
        super("instance server");
        setDaemon(true);
        this.channel = channel;
        this.logger = logger;
    }

    @Override
    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPort() {
        return channel.socket().getLocalPort();
    }

    @Override
    public void run() {
        while (channel.isOpen()) {
            try (Socket socket = channel.accept().socket()) {
                final List<String> command = InstanceSocket.readCommand(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
                if (command == null) {
                    continue;
                }
                logger.info("received command " + command.getFirst());
                InstanceSocket.answer(socket.getOutputStream(), dispatch(command.getFirst(), command.subList(1, command.size())));
            } catch (ClosedChannelException e) {
                return;
            } catch (IOException | RuntimeException e) {
                logger.error("could not process a command", e);
            }
        }
    }

    @Nullable
    private List<String> dispatch(@NotNull String command, @NotNull List<String> arguments) {
        for (Listener listener : listeners) {
            final List<String> answer = listener.answer(command, arguments);
            if (answer != null) {
                return answer;
            }
        }
        logger.warn("no listener for command " + command);
        return null;
    }
}
