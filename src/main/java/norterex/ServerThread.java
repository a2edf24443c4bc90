/*
 * Runs a daemon thread that accepts connections on a server socket channel and serves each one on
 * the executor. The first line of a connection is read byte by byte and offered to the listeners
 * in registration order, so one of them can take over the raw connection. Otherwise the line is
 * put back in front of the stream, the command is parsed, and the first listener that answers
 * supplies the reply. The accept loop stops once the channel is closed.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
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
    private final Executor executor;
    private final Logger logger;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ServerThread(@NotNull ServerSocketChannel channel, @NotNull Executor executor, @NotNull Logger logger) {
        super("instance server");
        setDaemon(true);
        this.channel = channel;
        this.executor = executor;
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
            final SocketChannel client;
            try {
                // Blocks until a client connects; closing the channel from another thread ends the
                // loop through ClosedChannelException.
                client = channel.accept();
            } catch (ClosedChannelException e) {
                return;
            } catch (IOException e) {
                logger.error("could not accept a connection", e);
                // A failed accept is logged, and accepting goes on while the channel stays open.
                continue;
            }
            // a command may wait for the user (a password dialog): the next connections are served meanwhile
            executor.execute(() -> serve(client));
        }
    }

    private void serve(@NotNull SocketChannel client) {
        boolean taken = false;
        try {
            final InputStream in = client.socket().getInputStream();
            final String first = readLine(in);
            // An empty connection, or one a listener took, ends here; taken keeps the finally
            // block from closing a channel that the listener now owns.
            if (first == null || (taken = takeConnection(first, in, client))) {
                return;
            }
            // Puts the consumed first line and its newline back in front of the stream, so the
            // command reader sees the whole message.
            final List<String> command = InstanceSocket.readCommand(new BufferedReader(new InputStreamReader(new SequenceInputStream(new ByteArrayInputStream((first + "\n").getBytes(StandardCharsets.UTF_8)), in), StandardCharsets.UTF_8)));
            if (command == null) {
                return;
            }
            logger.info("received command " + command.getFirst());
            // When no listener answers, dispatch gives null, and that null goes to answer
            // unchanged.
            InstanceSocket.answer(client.socket().getOutputStream(), dispatch(command.getFirst(), command.subList(1, command.size())));
        } catch (IOException | RuntimeException e) {
            logger.error("could not process a command", e);
        } finally {
            if (!taken) {
                try {
                    client.close();
                } catch (IOException e) {
                    logger.error("could not close a connection", e);
                }
            }
        }
    }

    private boolean takeConnection(@NotNull String command, @NotNull InputStream in, @NotNull SocketChannel client) throws IOException {
        for (Listener listener : listeners) {
            if (listener.takeConnection(command, in, client)) {
                return true;
            }
        }
        return false;
    }

    /** Reads a line without reading ahead: what follows may belong to the listener that takes the connection. */
    @Nullable
    static String readLine(@NotNull InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Tells end of stream before any byte (null) apart from an empty line (empty string).
        int b = in.read();
        if (b < 0) {
            return null;
        }
        // Reads one byte per call with no buffer, so nothing past the newline is consumed; the
        // newline is dropped, and end of stream also ends the line.
        for (; b >= 0 && b != '\n'; b = in.read()) {
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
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
