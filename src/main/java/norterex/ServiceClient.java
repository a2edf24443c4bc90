package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sends a command to the running application (as {@link InstanceSocket} does, the protocol version being the first
 * argument) and returns its answer: the lines until the application closes the connection, the first one being the
 * status ("ok" on success).
 */
public final class ServiceClient {
    // the user may take a while to answer a credentials dialog
    private static final int TIMEOUT_MILLIS = 10 * 60 * 1000;

    private ServiceClient() {
    }

    @NotNull
    public static List<String> invoke(int port, @NotNull String command, int version, @NotNull String... args) throws IOException {
        try (Socket socket = SocketIO.connect(port)) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            final OutputStream out = socket.getOutputStream();
            SocketIO.writeLine(command, out);
            SocketIO.writeLine(String.valueOf(args.length + 1), out);
            SocketIO.writeLine(String.valueOf(version), out);
            for (String arg : args) {
                SocketIO.writeLine(arg, out);
            }
            out.flush();
            socket.shutdownOutput();

            final List<String> result = new ArrayList<>();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                result.add(line);
            }
            if (result.isEmpty()) {
                throw new IOException("No answer to '" + command + "'");
            }
            return result;
        }
    }
}
