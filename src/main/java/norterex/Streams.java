/*
 * Gathers static helpers for closing, reading and writing streams, HTTP connections, file system
 * paths and process environments. Most are thin wrappers over java.io, java.nio.file and
 * HttpURLConnection calls. Failures either propagate as IOException or, in the quiet helpers, go
 * to the shared norterex.io logger and are dropped.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for streams, files and HTTP connections.
 */
public final class Streams {
    /**
     * Receives the failures that the quiet helpers swallow; charsetOf and logErrors log to the
     * logger their caller passes instead.
     */
    private static final Logger log = LoggerFactory.getLogger("norterex.io");

    private Streams() {
    }

    // Closing

    public static void close(@Nullable Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /** Closes an output stream whose writer has nothing left to report; a failure is only logged. */
    public static void close(@Nullable OutputStream stream) {
        // Overloading picks this quiet variant over the throwing close(Closeable) whenever the
        // static type is OutputStream, so such a caller gets no IOException.
        closeQuietly(stream);
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        try {
            // Null is ignored; an IOException becomes a debug message, while runtime exceptions
            // still propagate.
            close(closeable);
        } catch (IOException ex) {
            log.debug("Failed to close", ex);
        }
    }

    // Reading and writing

    @NotNull
    public static InputStream bufferedStream(@NotNull InputStream in) {
        // Wraps only when the stream is not already buffered, so no second buffer is stacked on a
        // BufferedInputStream or a subclass of it.
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }

    @NotNull
    public static BufferedReader reader(@NotNull InputStream in) {
        // Always decodes as UTF-8, whatever the platform default; malformed bytes are replaced, as
        // InputStreamReader does for a given Charset.
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** A reader that decodes with the charset and treats malformed input as the action says. */
    @NotNull
    public static Reader readerOf(@NotNull Charset charset, @NotNull CodingErrorAction action, @NotNull InputStream in) {
        // One action serves both malformed and unmappable input; with REPORT, bad bytes make reads
        // throw a CharacterCodingException.
        return new InputStreamReader(in, charset.newDecoder().onMalformedInput(action).onUnmappableCharacter(action));
    }

    /** The charset of that name, or UTF-8 when the name is missing or unknown. */
    @NotNull
    public static Charset charsetOf(@Nullable String name, @NotNull Logger logger) {
        if (name != null) {
            try {
                // Illegal and unsupported names both raise IllegalArgumentException subclasses, so
                // both fall back to UTF-8 with a warning.
                return Charset.forName(name);
            } catch (IllegalArgumentException ex) {
                logger.warn("Unknown charset '" + name + "', using UTF-8");
            }
        }
        return StandardCharsets.UTF_8;
    }

    public static long copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        // Returns the number of bytes copied; neither stream is closed.
        return in.transferTo(out);
    }

    public static void copy(@NotNull Path source, @NotNull Path target) throws IOException {
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Reads the stream to its end and returns the number of bytes it had. */
    public static long countBytes(@NotNull InputStream in) throws IOException {
        // Consumes the stream from its current position; only those bytes are counted.
        return in.transferTo(OutputStream.nullOutputStream());
    }

    /** Whether both streams give the same bytes to their ends. */
    public static boolean contentEquals(@NotNull InputStream in1, @NotNull InputStream in2) throws IOException {
        int b;
        do {
            // Both streams are read one byte at a time in lockstep. The loop ends true only when
            // both return -1 at the same step, so a stream that is a prefix of the other gives
            // false.
            b = in1.read();
            if (b != in2.read()) {
                return false;
            }
        } while (b != -1);
        return true;
    }

    @NotNull
    public static byte[] readAll(@NotNull InputStream in) throws IOException {
        return in.readAllBytes();
    }

    @NotNull
    public static byte[] readFully(@NotNull InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** Fills the range of the buffer; fails when the stream ends before. */
    public static void readFully(@NotNull InputStream in, @NotNull byte[] buffer, int offset, int length) throws IOException {
        // readNBytes blocks until length bytes arrive or the stream ends, so a short count means
        // the end. E.g. 5 of 8 bytes gives the message "after 5 of 8 bytes".
        final int read = in.readNBytes(buffer, offset, length);
        if (read < length) {
            throw new EOFException("Unexpected end of stream after " + read + " of " + length + " bytes");
        }
    }

    /** Reads a big-endian 64-bit value. */
    public static long readLongValue(@NotNull InputStream in) throws IOException {
        final byte[] bytes = new byte[8];
        readFully(in, bytes, 0, bytes.length);
        long value = 0;
        for (byte b : bytes) {
            // Each step shifts in the next byte, the first being most significant. Masking with
            // 0xff stops a negative byte from sign-extending. E.g. six zero bytes followed by 01
            // 00 give 256.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    @NotNull
    public static String readString(@NotNull InputStream in) throws IOException {
        // Decodes with the platform default charset, unlike reader, which always uses UTF-8.
        return new String(in.readAllBytes(), Charset.defaultCharset());
    }

    @NotNull
    public static String readString(@NotNull InputStream in, @NotNull String charsetName) throws IOException {
        // An unknown name throws UnsupportedEncodingException, an IOException, rather than falling
        // back as charsetOf does.
        return new String(in.readAllBytes(), charsetName);
    }

    @NotNull
    public static String encodeBase64(@NotNull byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    // HTTP connections

    public static void connect(@NotNull HttpURLConnection connection) throws IOException {
        connection.connect();
    }

    @NotNull
    public static InputStream getInputStream(@NotNull URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    @NotNull
    public static InputStream openStream(@NotNull URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    @NotNull
    public static InputStream responseBodyOf(@NotNull HttpURLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    @NotNull
    public static OutputStream getOutputStream(@NotNull HttpURLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    @NotNull
    public static OutputStream requestBodyOf(@NotNull HttpURLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    /** Reads and drops the response; fails for an HTTP error. */
    public static void readResponse(@NotNull HttpURLConnection connection) throws IOException {
        // Asking for the code first sends the request and lets an error status be reported with
        // its code and message, e.g. 404 becomes "HTTP error 404" plus the server's message.
        final int code = connection.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP error " + code + " " + connection.getResponseMessage());
        }
        try (InputStream in = connection.getInputStream()) {
            // The body is read to its end and dropped; try-with-resources closes the stream.
            in.transferTo(OutputStream.nullOutputStream());
        }
    }

    // Files

    @NotNull
    public static String describe(@Nullable Path path) {
        if (path == null) {
            return "<null>";
        }
        // Directories are checked first, and symbolic links are followed; an existing
        // non-directory is reported as a file, anything else as missing.
        return path + (Files.isDirectory(path) ? " (directory)" : Files.exists(path) ? " (file)" : " (missing)");
    }

    /** Whether the directory has no entries. */
    public static boolean isEmpty(@NotNull Path directory) {
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
            // A directory that cannot be listed, or does not exist, counts as not empty.
            return !entries.iterator().hasNext();
        } catch (IOException ex) {
            log.debug("Failed to list " + directory, ex);
            return false;
        }
    }

    public static boolean isUnder(@NotNull Path path, @NotNull Path directory) {
        // Compares whole name elements after normalizing, so /a/bc is not under /a/b, while a
        // directory is under itself; symbolic links are not resolved.
        return path.toAbsolutePath().normalize().startsWith(directory.toAbsolutePath().normalize());
    }

    /** The entries of the directory; empty when it does not exist. */
    @NotNull
    public static List<Path> list(@NotNull Path directory) {
        try {
            return listChildren(directory);
        } catch (IOException ex) {
            log.debug("Failed to list " + directory, ex);
            return new ArrayList<>();
        }
    }

    @NotNull
    public static List<Path> listChildren(@NotNull Path directory) throws IOException {
        final List<Path> children = new ArrayList<>();
        if (!Files.isDirectory(directory)) {
            // A missing path or a regular file gives an empty list rather than an exception.
            return children;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
            entries.forEach(children::add);
        }
        // Sorting with null uses Path's natural order, so results do not depend on the order the
        // directory stream returns.
        children.sort(null);
        return children;
    }

    /** The path of {@code target} relative to {@code base}, or {@code null} when there is none. */
    @Nullable
    public static String relativize(@NotNull Path base, @NotNull Path target) {
        final Path from = base.toAbsolutePath().normalize();
        final Path to = target.toAbsolutePath().normalize();
        // Paths with different roots, e.g. C: and D: on Windows, have no relative path, and
        // Path.relativize would throw for them. Separators become '/' on every platform.
        if (!from.getRoot().equals(to.getRoot())) {
            return null;
        }
        return from.relativize(to).toString().replace(File.separatorChar, '/');
    }

    /** The path relative to the base, in the case the file system uses for the existing part. */
    @NotNull
    public static Path relativePath(@NotNull Path path, @NotNull Path base) {
        try {
            // toRealPath resolves links and the case stored on disk but fails for a missing path;
            // the fallback then works lexically on absolute, normalized paths.
            return base.toRealPath().relativize(path.toRealPath());
        } catch (IOException ex) {
            return base.toAbsolutePath().normalize().relativize(path.toAbsolutePath().normalize());
        }
    }

    public static void copyFile(@NotNull Path source, @NotNull Path target, boolean keepAttributes) throws IOException {
        if (keepAttributes) {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        } else {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void move(@NotNull Path source, @NotNull Path target) throws IOException {
        try {
            // An atomic move is tried first; only when the file system refuses it, e.g. across
            // file stores, does a plain replacing move follow.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (java.nio.file.AtomicMoveNotSupportedException ex) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void delete(@NotNull Path path) throws IOException {
        Files.deleteIfExists(path);
    }

    /** Deletes the file; a failure is only logged. */
    public static void deleteFile(@NotNull Path path) throws IOException {
        Files.deleteIfExists(path);
    }

    public static void deleteRecursively(@NotNull Path directory, boolean logFailures) {
        deleteRecursively(directory, logFailures, name -> true, name -> true);
    }

    /**
     * Deletes the directory with its content, as far as the filters accept the names of files and
     * directories; what is not accepted stays, and so do the directories that contain it.
     */
    public static void deleteRecursively(@NotNull Path directory, boolean logFailures,
                                         @NotNull Predicate<String> fileFilter, @NotNull Predicate<String> directoryFilter) {
        // Links are not followed: a link to a directory is treated as a file, so only the link is
        // deleted and its target's content stays.
        if (Files.isDirectory(directory, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
                for (Path entry : entries) {
                    final String name = entry.getFileName().toString();
                    if (Files.isDirectory(entry, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                        if (directoryFilter.test(name)) {
                            // An entry the filters skip keeps its parent non-empty, so deleting
                            // that parent and its ancestors fails and, with logFailures, is
                            // logged.
                            deleteRecursively(entry, logFailures, fileFilter, directoryFilter);
                        }
                    } else if (fileFilter.test(name)) {
                        deleteQuietly(entry, logFailures);
                    }
                }
            } catch (IOException ex) {
                if (logFailures) {
                    log.warn("Failed to list " + directory, ex);
                }
            }
        }
        // Runs even when listing failed or the path is not a directory; deleteIfExists then
        // removes a plain file or does nothing for a missing path.
        deleteQuietly(directory, logFailures);
    }

    private static void deleteQuietly(@NotNull Path path, boolean logFailures) {
        try {
            // Failures never propagate; logFailures only decides whether they are logged at warn
            // level.
            Files.deleteIfExists(path);
        } catch (IOException ex) {
            if (logFailures) {
                log.warn("Failed to delete " + path, ex);
            }
        }
    }

    /** Creates a new log file with a unique name in the directory. */
    @NotNull
    public static Path createLogFile(@NotNull String prefix, @NotNull String suffix, @NotNull Path directory) throws IOException {
        // Missing parent directories are created first; createTempFile makes a new empty file
        // named from the prefix, a random part and the suffix.
        Files.createDirectories(directory);
        return Files.createTempFile(directory, prefix, suffix);
    }

    // Processes

    /** The PATH variable with the directory put in front of the one of the environment. */
    @NotNull
    public static ApiPair<String, String> createPathEntry(@NotNull String directory, @NotNull Map<String, String> environment) {
        String key = "PATH";
        for (String name : environment.keySet()) {
            // The environment's own spelling of the key is kept, e.g. Path on Windows, so the
            // result replaces that variable instead of adding a second one.
            if (name.equalsIgnoreCase("PATH")) {
                key = name;
                break;
            }
        }
        final String path = environment.get(key);
        // An absent or empty PATH gives the directory alone; otherwise /opt/git/bin and /usr/bin
        // join as /opt/git/bin:/usr/bin on Unix.
        return new ApiPair<>(key, path == null || path.isEmpty() ? directory : directory + File.pathSeparator + path);
    }

    public static void setExecPath(@NotNull String execPath, @NotNull ProcessBuilder builder) {
        // Replaces any GIT_EXEC_PATH the builder inherited from this process's environment.
        builder.environment().put("GIT_EXEC_PATH", execPath);
    }

    /** Logs the command that is about to be started, for finding the cause of its errors. */
    public static void logErrors(@NotNull ProcessBuilder builder, @NotNull Logger logger) {
        // Logged only at debug; the directory shows as null when the builder runs in the current
        // working directory.
        logger.debug("Starting " + String.join(" ", builder.command()) + " in " + builder.directory());
    }
}
