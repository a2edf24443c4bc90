/*
 * Drives an external long-running filter over Git's pkt-line filter protocol. start launches the
 * process and may point LFS storage at a temporary directory. It then performs the version-2
 * handshake and capability negotiation, and any failure there kills the process and removes that
 * directory. After that, the package-level write and read helpers exchange packets over the
 * process's stdin and stdout. FilterContent objects from openContent all share this instance and
 * its buffers, so exchanges through one instance must not interleave. close destroys the process,
 * waits briefly for it to exit and deletes the temporary storage.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilterProcess {
  /**
   * Package-visible so that LogOutputStream writes trace lines to the same logger.
   */
  static final Logger LOG = LoggerFactory.getLogger("norterex.status.filterProcess");
  /**
   * The constructor reads this once per instance, so a change affects only filters started
   * afterwards.
   */
  private static final BooleanProperty protocolLoggingProperty = new FilterProtocolLoggingProperty();
  private static final BooleanProperty tempLfsStorageProperty = new FilterTemporaryLfsStorageProperty();


  private final byte[] lengthBuffer = new byte[4]; // 4-byte ASCII-encoded hex digits
  /**
   * Chunk size for writeStream: 65516 payload bytes plus the 4-byte header make 65520, the largest
   * pkt-line packet.
   */
  private final byte[] dataBuffer = new byte[65516];
  private final OutputStream output;
  private final InputStream input;

  final boolean strict;
  @NotNull
  private final String filterName;
  /**
   * Non-null only when temporary LFS storage was configured. The instance owns it and deletes it
   * in close, or in start when the handshake fails.
   */
  @Nullable
  private final Path tempDir;
  @Nullable
  Process process; // set to null for closed filter

  /**
   * Starts the long-running filter process and performs the protocol handshake.
   */
  public static FilterProcess start(Path workDir, List<String> command, @Nullable Path gitHome, boolean strict, String filterName)
      throws FilterException {
    Process process;
    Path tempDir;
    try {
      ProcessBuilder builder = new ProcessBuilder();
      // The exec path is applied only when one can be built from gitHome.
      String execPath = GitClient.buildExecPath(gitHome);
      if (execPath != null) {
        Streams.setExecPath(execPath, builder);
      }

      // Must run before builder.start, because the child's environment is fixed at start. Returns
      // null when the option is off.
      tempDir = configureLfsStorage(workDir, builder);

      builder.directory(workDir.toFile());
      ProcessCommands.setCommand(command.toArray(new String[0]), builder);

      Streams.logErrors(builder, LOG);
      process = builder.start();
    } catch (IOException | ProcessException e) {
      throw new FilterException("Failed to invoke filter '" + filterName + "'", e);
    }
    // The instance is built before the handshake so the handshake uses the same packet helpers,
    // and so wrapFailure can name the filter.
    FilterProcess result = new FilterProcess(process, strict, filterName, tempDir);

    try {
      // Handshake
      result.writeLine("git-filter-client");
      result.writeLine("version=2");
      result.writeFlush();
      try {
        // End of stream before any header byte means the process never spoke the protocol, so this
        // is reported as "not supported" rather than as a protocol error.
        result.expectLine("git-filter-server");
      } catch (FilterProtocolEofException eof) {
        throw new FilterNotSupportedException(filterName);
      }
      result.expectLine("version=2");
      result.expectFlush();

      // Negotiate capabilities
      // Only 'clean' is required:
      result.writeLine("capability=clean");
      // smudge and delay are offered too but are optional; a server that omits them is still
      // accepted.
      result.writeLine("capability=smudge");
      result.writeLine("capability=delay");
      result.writeFlush();
      // Get reply:
      Set<String> capabilities = new HashSet<>();
      // The server lists its capabilities one per line and ends with a flush, at which readLine
      // returns null.
      String capability = result.readLine();
      while (capability != null) {
        capabilities.add(capability);
        capability = result.readLine();
      }
      if (!capabilities.contains("capability=clean")) {
        throw new IOException("Filter '" + command.getFirst() + " does not support 'clean'");
      }
    } catch (IOException e) {
      // A partially started filter is killed and its temporary storage removed before the failure
      // is wrapped with the filter name.
      process.destroy(); // abort the filter process
      if (tempDir != null) {
        Streams.deleteRecursively(tempDir, false);
      }
      throw result.wrapFailure(e);
    }
    return result;
  }

  private FilterProcess(@NotNull Process process, boolean strict, @NotNull String filterName, @Nullable Path tempDir) {
    this.process = process;
    // The process's stdin is what we write to and its stdout is what we read from.
    OutputStream rawOutput = process.getOutputStream();
    InputStream rawInput = process.getInputStream();
    // Enable protocol tracing for diagnostic purposes (-> log file). Beware that
    // huge amounts of data will be written, this should be done for debugging
    // purposes only:
    boolean tracing = protocolLoggingProperty.getValue();
    this.output = tracing ? new TracingOutputStream(rawOutput, new LogOutputStream("OUT")) : rawOutput;
    this.input = tracing ? new TracingInputStream(rawInput, new LogOutputStream("IN ")) : rawInput;
    this.strict = strict;
    this.filterName = filterName;
    this.tempDir = tempDir;
  }

  public ContentSource openContent(@NotNull ContextRef contextRef, @NotNull Path path) {
    return new FilterContent(this, contextRef, path);
  }

  public void close() {
    // process is null after the first close, so a second call skips the destroy but still attempts
    // the temporary-storage deletion.
    if (process != null) {
      process.destroy();
      // Just to be on the safe side, wait up to about 1 second for process exit:
      int t = 0;
      // Each pass sleeps 10 ms, and the warning comes on the 101st pass, so the wait lasts about
      // one second.
      while (process.isAlive()) {
        Threads.sleep(10);
        if (t >= 100) {
          LOG.warn("Process did not terminate after forcing to exit -- stop waiting.");
          break;
        }
        t += 1;
      }
      process = null;
    }
    if (tempDir != null) {
      // Delete temporary cached LFS files:
      Path tempCache = tempDir.resolve("tmp");
      if (Files.isDirectory(tempCache)) {
        Streams.deleteRecursively(tempCache, true);
      }
      // Delete temporary LFS storage directory
      Streams.deleteRecursively(tempDir, true, (Predicate<String>) name -> {
        if (!isTemporaryCacheName(name)) {
          LOG.warn("Won't delete unexpected temporary cache file '" + name + "'");
          return false;
        }
        return true;
      }, (Predicate<String>) (name -> true));
    }
  }

  /** Checks whether the file name looks like a temporary LFS cache entry (64 hex digits). */
  private static boolean isTemporaryCacheName(@NotNull String name) {
    // A cache name is exactly 64 characters, each accepted by hexDigit.
    if (name.length() != 64) {
      return false;
    }
    try {
      for (int i = 0; i < name.length(); ++i) {
        // Each char is narrowed to a byte. A char for which hexDigit throws
        // ArrayIndexOutOfBoundsException rejects the name, and any other exception propagates.
        RawParser.hexDigit((byte) name.charAt(i));
      }
      return true;
    } catch (ArrayIndexOutOfBoundsException e) {
      return false;
    }
  }

  //---------------------------------------------------------------------------
  // Transmission
  //---------------------------------------------------------------------------

  final void writeFlush() throws IOException {
    // A flush packet is the bare header "0000". The stream flush then pushes all buffered packets
    // to the process.
    writePacket(null, 0);
    output.flush();
  }

  final void writeLine(String line) throws IOException {
    // The newline is appended here and stripped again by readLine on the other side.
    writeText(line + "\n");
  }

  private void writeText(String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    writePacket(bytes, bytes.length);
  }

  void writeStream(InputStream input) throws IOException {
    // Copies the input in packets of at most 65516 bytes until read returns -1, skipping
    // zero-length reads. No flush packet is written, so the caller must end the data with
    // writeFlush.
    int length = input.read(dataBuffer);
    while (length >= 0) {
      if (length != 0) {
        writePacket(dataBuffer, length);
      }
      length = input.read(dataBuffer);
    }
  }

  private void writePacket(@Nullable byte[] buffer, int length) throws IOException {
    // Either a flush (null buffer, zero length) or a payload that fits the buffer and the pkt-line
    // maximum.
    Assertions.check(buffer == null && length == 0 || buffer != null && length <= buffer.length);
    Assertions.check(length <= 65516);
    // The header is the hex of payload plus 4, padded to four digits. A 10-byte "version=2\n"
    // gives 14, hex "e". The maximum, 65520, is "fff0", which still fits four digits.
    String lengthHex = buffer != null ? Integer.toHexString(4 + length) : "0000";
    String prefix = StringUtil.pad(lengthHex, 4, 0, '0');
    output.write(prefix.getBytes(StandardCharsets.UTF_8));
    if (buffer != null) {
      output.write(buffer, 0, length);
    }
  }

  // returns null if flush packet received
  @Nullable
  private String readLine() throws IOException {
    byte[] line = readPacket();
    if (line == null) {
      return null;
    } else {
      // Only one trailing LF is removed; a payload without one is returned whole.
      int length = line[line.length - 1] == '\n' ? line.length - 1 : line.length;
      return new String(line, 0, length, StandardCharsets.UTF_8);
    }
  }

  // lazy implementation, calls readPacket() repeatedly
  @NotNull
  final byte[] readAllPackets() throws IOException {
    // The whole response, up to the next flush, is held in memory.
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    byte[] buffer = readPacket();
    while (buffer != null) {
      result.write(buffer);
      buffer = readPacket();
    }
    return result.toByteArray();
  }

  // returns null if flush packet received
  @Nullable
  private byte[] readPacket() throws IOException {
    // readNBytes blocks until 4 bytes arrive or the stream ends. Zero bytes means the stream ended
    // cleanly between packets, which start tells apart from a truncated header.
    int numBytesRead = input.readNBytes(lengthBuffer, 0, lengthBuffer.length);
    if (numBytesRead == 0) {
      throw new FilterProtocolEofException();
    }
    if (numBytesRead != lengthBuffer.length) {
      throw new IOException("protocol error: bad line length (expected 4 bytes, received " + numBytesRead + " bytes)");
    }
    String lengthHex = new String(lengthBuffer, StandardCharsets.UTF_8);
    int length;
    try {
      // Example: header "000e" parses to 14, leaving 10 payload bytes to read.
      length = Integer.parseInt(lengthHex, 16);
    } catch (NumberFormatException e) {
      throw new IOException("protocol error: bad line length '" + lengthHex + "'");
    }
    // "0000" is a flush packet, signalled to callers as null.
    if (length == 0) {
      return null;
    }
    // Lengths 1 to 3 are too short to cover even the header itself.
    if (length < 4) {
      throw new IOException("protocol error: bad line length " + length);
    }
    length -= 4;
    byte[] buffer = new byte[length];
    // a pipe may deliver the packet in several chunks
    if (input.readNBytes(buffer, 0, length) != length) {
      throw new IOException("protocol error: line could not be read completely");
    }
    return buffer;
  }

  private void expectLine(@NotNull String expected) throws IOException {
    String line = readLine();
    // A flush (null) also mismatches, and the message then shows 'null'.
    if (!Objects.equals(line, expected)) {
      throw new IOException("Unexpected line '" + line + "', expected '" + expected + "'");
    }
  }

  void readStatus(boolean failIfMissing) throws IOException {
    // Reads lines up to the flush. Lines not starting with "status=" are ignored. Checking
    // continues after success, so success followed by error still throws.
    boolean isSuccess = false;
    String line = readLine();
    while (line != null) {
      if (Objects.equals(line, "status=success")) {
        isSuccess = true;
      } else if (Objects.equals(line, "status=error")) {
        throw new IOException("filter failed");
      } else if (Objects.equals(line, "status=abort")) {
        throw new IOException("filter aborted");
      } else if (line.startsWith("status=")) {
        throw new IOException("filter returned unexpected status '" + line.substring("status=".length()) + "'");
      }
      line = readLine();
    }
    // When failIfMissing is false, a response with no status line passes silently.
    if (!isSuccess && failIfMissing) {
      throw new IOException("filter returned with unspecified 'status'");
    }
  }

  private void expectFlush() throws IOException {
    // Any packet, even one with an empty payload, is a violation here.
    byte[] response = readPacket();
    if (response != null) {
      throw new IOException("unexpected bytes, expected flush");
    }
  }

  /**
   * Returns the exception rather than throwing it, so the caller must throw.
   */
  final FilterException failure(String reason) {
    return new FilterException("Filter '" + filterName + "' failed: " + reason);
  }

  private FilterException wrapFailure(Throwable t) {
    return new FilterException("Filter '" + filterName + "' failed: " + t.getMessage(), t);
  }

  @Nullable
  private static Path configureLfsStorage(@NotNull Path workDir, @NotNull ProcessBuilder builder) throws FilterException {
    // With the option off, the environment is left untouched and no directory is created.
    if (!tempLfsStorageProperty.getValue()) {
      return null;
    }
    Path gitDir = workDir.resolve(".git");
    // Both .git and .git/lfs must be directories directly under workDir; otherwise the final throw
    // makes start fail.
    if (Files.isDirectory(gitDir) && Files.isDirectory(gitDir.resolve("lfs"))) {
      Path tempDir;
      try {
        tempDir = Files.createTempDirectory(gitDir, "lfs-norterex-");
      } catch (IOException e) {
        throw new FilterException(e.getMessage(), e);
      }
      // builder.environment() starts as a copy of this JVM's environment, so inherited
      // GIT_CONFIG_COUNT entries are kept and extended.
      Map<String, String> env = builder.environment();
      int cfgCount = 0;
      String value = env.get("GIT_CONFIG_COUNT");
      if (value != null) {
        try {
          cfgCount = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          throw new FilterException("Failed to parse GIT_CONFIG_COUNT '" + value + "'.");
        }
        for (int i = 0; i < cfgCount; ++i) {
          final String hasKey = "GIT_CONFIG_KEY_" + i;
          if ("lfs.storage".equals(env.get(hasKey))) {
            throw new FilterException(hasKey + " already defines 'lfs.storage'.");
          }
        }
      }
      // Uses Git's environment config mechanism. Example: an inherited count of 2 (keys 0 and 1)
      // adds KEY_2/VALUE_2 and sets the count to 3.
      env.put("GIT_CONFIG_COUNT", String.valueOf(cfgCount + 1));
      env.put("GIT_CONFIG_KEY_" + cfgCount, "lfs.storage");
      // Separators become '/', so the value reads the same on Windows.
      env.put("GIT_CONFIG_VALUE_" + cfgCount, tempDir.toString().replace(File.separatorChar, '/'));
      return tempDir;
    }
    throw new FilterException("Repository at '" + workDir + "' doesn't seem to contain a valid LFS storage.");
  }
}
