package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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
 * one per line; the server answers "ok" and the lines of the result when a listener has handled the command, then closes.
 */
public final class InstanceSocket {

    private static final String OK = "ok";
    private static final int TIMEOUT_MS = 10000;

    private InstanceSocket() {
    }

    public static boolean send(int port, @NotNull String command) throws IOException {
        return send(port, command, new String[0]);
    }

    public static boolean send(int port, @NotNull String command, @NotNull String[] arguments) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(TIMEOUT_MS);
            final PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            out.print(command + "\n" + arguments.length + "\n");
            for (String argument : arguments) {
                out.print(argument + "\n");
            }
            out.flush();
            final String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return OK.equals(answer);
        }
    }

    /**
     * Sends the command with the version of its protocol as first argument.
     */
    public static boolean send(int port, @NotNull String command, int version, @NotNull String[] arguments) throws IOException {
        final String[] versioned = new String[arguments.length + 1];
        versioned[0] = String.valueOf(version);
        System.arraycopy(arguments, 0, versioned, 1, arguments.length);
        return send(port, command, versioned);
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

    /**
     * @param result the lines of the result, null if no listener has handled the command
     */
    static void answer(@NotNull OutputStream out, @Nullable List<String> result) throws IOException {
        final StringBuilder text = new StringBuilder(result != null ? OK : "unhandled").append('\n');
        if (result != null) {
            result.forEach(line -> text.append(line).append('\n'));
        }
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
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
