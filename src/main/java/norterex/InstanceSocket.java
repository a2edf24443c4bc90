package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The protocol between NorteRex processes on this machine: a command line, the number of arguments, the arguments,
 * one per line; the server answers "ok" when a listener has handled the command.
 */
public final class InstanceSocket {

    private static final String OK = "ok";
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private InstanceSocket() {
    }

    public static boolean send(int port, @NotNull String command) throws IOException {
        return send(port, command, new String[0]);
    }

    public static boolean send(int port, @NotNull String command, @NotNull String[] arguments) throws IOException {
        return send(port, command, DEFAULT_TIMEOUT_MS, arguments);
    }

    /**
     * @param timeoutMs how long to wait for the answer, 0 for the default
     */
    public static boolean send(int port, @NotNull String command, int timeoutMs, @NotNull String[] arguments) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS);
            final PrintWriter out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8);
            out.println(command);
            out.println(arguments.length);
            for (String argument : arguments) {
                out.println(argument);
            }
            out.flush();
            final String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return OK.equals(answer);
        }
    }

    /**
     * Reads a command as {@link #send} writes it: the command followed by its arguments; null at the end of the stream.
     */
    @Nullable
    static List<String> readCommand(@NotNull BufferedReader in) throws IOException {
        final String command = in.readLine();
        final String count = in.readLine();
        if (command == null || count == null) {
            return null;
        }
        final List<String> result = new ArrayList<>();
        result.add(command);
        for (int i = Integer.parseInt(count.trim()); i > 0; i--) {
            final String argument = in.readLine();
            if (argument == null) {
                return null;
            }
            result.add(argument);
        }
        return result;
    }

    static void answer(@NotNull OutputStream out, boolean handled) throws IOException {
        out.write(((handled ? OK : "unhandled") + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * A server channel on the loopback interface, on the preferred port if it is free, else on any.
     */
    @NotNull
    public static ServerSocketChannel openServerChannel(int preferredPort) throws IOException {
        final ServerSocketChannel channel = ServerSocketChannel.open();
        try {
            channel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), preferredPort));
        } catch (BindException e) {
            channel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        return channel;
    }
}
