/*
 * Lets other processes find and command a running instance through a local socket whose port is
 * stored in a file in the license directory. startServer binds a channel, takes the prelock file,
 * writes the port file, then takes the postlock and lock files before starting a ServerThread. The
 * client methods read that port and send a named command with its string arguments.
 * writeStartupMarker records a timestamp once the instance answers requests.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstanceServer {
    @NotNull
    public static Path getPostLockFile(@NotNull Path portFile) {
        return NioFiles.appendSuffix(portFile, ".postlock");
    }

    /**
     * Log with a path sends "log" with the path and the anchor commit; log without a path sends
     * "log-window" if supported; blame and deepGit need a path. Any other case sends "open-frame"
     * with the path, which may be null. An IOException yields false.
     */
    public static boolean forwardCommand(@NotNull com.miratra.norterex.StartRequest cmd, @NotNull LicenseInfo licenseInfo) {
        final StartMode command = cmd.getMode();
        final String path = cmd.getPath();
        final String anchorCommit = cmd.getAnchorCommit();

        try {
            int port = readPort(licenseInfo);
            if (command == StartMode.log) {
                if (path != null) {
                    return InstanceSocket.send(port, "log", new String[]{StringUtil.encode(path), StringUtil.encode(anchorCommit)});
                } else if (WtIndexController.SUPPORTED) {
                    return InstanceSocket.send(port, "log-window");
                }
            } else if (command == StartMode.blame) {
                if (path != null) {
                    return InstanceSocket.send(port, "blame", new String[]{StringUtil.encode(path)});
                }
            } else if (command == StartMode.deepGit) {
                if (path != null) {
                    return InstanceSocket.send(port, "deepgit", new String[]{StringUtil.encode(path)});
                }
            }

            return InstanceSocket.send(port, "open-frame", new String[]{StringUtil.encode(path)});
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean sendAddTool(List toolPaths, LicenseInfo licenseInfo) {
        try {
            int port = readPort(licenseInfo);
            // The raw list is copied into a String array and each entry is sent as an argument.
            return InstanceSocket.send(port, "add-tool", (String[]) toolPaths.toArray(new String[0]));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If sending "exit" fails, a ping is tried, and any error from that is swallowed.
     */
    public static void shutdownServer(LicenseInfo licenseInfo) {
        try {
            int port = readPort(licenseInfo);
            InstanceSocket.send(port, "exit", 0, new String[]{""});
        } catch (IOException e) {
            try {
                pingServer(licenseInfo);
            } catch (Exception ignored) {
            }
        }
    }

    public static Path getLockFile(LicenseInfo licenseInfo) {
        return getDirectory(licenseInfo).resolve("_lock_");
    }

    @Nullable
    public static ServerThread startServer(@NotNull LicenseInfo info, @NotNull Executor executor) throws IOException {
        Logger logger = getLogger();

        Path portFile = getPortFile(info);

        ServerSocketChannel socketChannel = bindSocket(portFile);
        if (socketChannel != null) {
            logger.info("Server is connected to " + socketChannel.socket().getLocalPort() + ".");
        } else {
            logger.warn("Couldn't create socket, probably another process is already running?");
            return null;
        }

        Path lockFile = NioFiles.appendSuffix(portFile, ".lock");
        // The result of this lock attempt is not checked; the server starts either way.
        new FileLock(lockFile).tryLock(false);

        ServerThread newServer = new ServerThread(socketChannel, executor, logger);
        newServer.start();
        return newServer;
    }

    /**
     * Writes the marker that the credential helper waits for: the instance has started and answers requests.
     */
    public static void writeStartupMarker(@NotNull LicenseInfo licenseInfo) throws IOException {
        // Writes the current time in milliseconds to a "startup" file.
        Files.writeString(getDirectory(licenseInfo).resolve("startup"), String.valueOf(System.currentTimeMillis()));
    }

    public static int readPort(LicenseInfo licenseInfo) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(getPortFile(licenseInfo))) {
            // Only the first line is read; text that is not an integer throws
            // NumberFormatException, not IOException.
            return Integer.parseInt(reader.readLine());
        }
    }

    public static Path getPortFile(LicenseInfo licenseInfo) {
        // On Windows the port file is named after the user, so users sharing the directory get
        // separate files.
        if (OsUtil.isWindows()) {
            return NioFiles.resolveSafe(getDirectory(licenseInfo), SystemUser.getUserName() + ".port");
        }

        return getDirectory(licenseInfo).resolve("port");
    }

    private static void pingServer(LicenseInfo licenseInfo) {
        try {
            int port = readPort(licenseInfo);
            InstanceSocket.send(port, "ping", new String[]{""});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory when it is missing and asserts that this worked.
     */
    private static Path getDirectory(LicenseInfo licenseInfo) {
        Path result = licenseInfo.getDirectory();

        if (!Files.isDirectory(result)) {
            boolean success = NioFiles.createDirectories(result);
            Asserts.check(success);
        }

        return result;
    }

    @Nullable
    private static ServerSocketChannel bindSocket(Path portFile) throws IOException {
        ServerSocketChannel socketChannel = InstanceSocket.openServerChannel(4332);

        // A failed prelock returns null before the port file is touched.
        if (!new FileLock(NioFiles.appendSuffix(portFile, ".prelock")).tryLock(false)) {
            return null;
        }

        // The port actually bound by the channel is written, and a write error returns null.
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(portFile))) {
            writer.println(socketChannel.socket().getLocalPort());
        } catch (IOException e) {
            getLogger().error(e.getMessage(), e);
            return null;
        }

        // The postlock must also be free before the channel is handed back.
        if (!new FileLock(getPostLockFile(portFile)).tryLock(false)) {
            return null;
        }

        return socketChannel;
    }

    private static Logger getLogger() {
        return LoggerFactory.getLogger("norterex.server");
    }
}
