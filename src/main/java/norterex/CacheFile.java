package norterex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class to read and write files starting with a byte format version.
 */
abstract class CacheFile {

  /**
   * Same logger name as NodeCache, so read and write timings appear alongside the cache's own
   * messages.
   */
  private final static Logger log = LoggerFactory.getLogger("git.node.cache");

  private final Path directory;
  private final int maxVersion;
  /**
   * Stored as UTF-8 bytes: written first on every write and compared byte for byte on every read.
   */
  private final byte[] header;
  /**
   * Read takes the first of these names that exists. Write always targets the first name. Delete
   * removes all of them.
   */
  private final String[] fileNames;

  /**
   * Set only by markDirty and cleared only after writeFile has moved the new file into place.
   */
  private boolean dirty;

  /**
   * Size and timestamp as of the last read or write. Both zero means none has happened yet (see
   * isNew).
   */
  private long savedLength;
  private long savedTimestamp;

  protected CacheFile(Path cacheDirectory, String header, int maxVersion, String... fileNames) {
    this.directory = cacheDirectory;
    this.maxVersion = maxVersion;
    this.header = header.getBytes(StandardCharsets.UTF_8);
    this.fileNames = fileNames;
  }


  /**
   * Reads the in-memory data from disk. Must be implemented by sub-classes.
   *
   * @param version
   *     the file version to handle
   * @param is
   *     the input stream which should be decoded
   * @throws IOException
   *     if an I/O error occurs
   */
  protected abstract CacheReadResult readBody(int version, DataReader is, Path file) throws IOException;

  /**
   * Writes the in-memory data to disk. Must be implemented by sub-classes.
   *
   * @param os
   *     the output stream where the data should be encoded
   * @throws IOException
   *     if an I/O error occurs
   */
  protected abstract String writeBody(DataOutputStream os, Path file) throws IOException;

  /**
   * Called after the file has been read or written. Must be implemented by sub-classes.
   */
  protected abstract void resetState();

  /**
   * Reads the file into memory.
   *
   * @throws IOException
   *     if an I/O error occurs
   */
  public final void read() throws IOException {

    // Names are tried in order and the first regular file wins, so an earlier name hides later
    // ones.
    Path file = findExistingFile();
    if (file == null) {
      return; // File does not exist yet.
    }

    long readStart = System.currentTimeMillis();

    CacheReadResult result;
    try (ReadableByteChannel sourceChannel = Files.newByteChannel(file)) {
      DataReader is = new DataReader(sourceChannel, 65536);
      try {
        // The header is checked before the version byte. A file whose leading bytes differ is
        // rejected before readBody runs.
        byte[] magic = new byte[this.header.length];
        is.readFully(magic);
        if (!Arrays.equals(magic, this.header)) {
          throw new IOException("Invalid cache file '" + file + "'");
        }
        // The version is one byte and must be 1..maxVersion. Writes always use maxVersion, so
        // readBody is what accepts older versions.
        int version = is.readByte();
        if (version < 1 || version > this.maxVersion) {
          throw new IOException("Invalid cache file version for '" + file + "'");
        }
        result = readBody(version, is, file);
      } catch (BufferUnderflowException e) {
        throw new IOException(e);
      }
    }

    // Recorded after the channel is closed. write() later compares against these values to detect
    // outside changes.
    recordStamp(file);

    // Runs before logging and onLoaded, so the callback sees the reset state.
    resetState();

    long readEnd = System.currentTimeMillis();

    // log at warning level if the reader asks for it
    String logMessage = "Reading node cache '" + file + "' took " + (readEnd - readStart) + "ms: " + result.description;
    if (result.verbose) {
      log.warn(logMessage);
    } else {
      log.debug(logMessage);
    }

    // Runs last. If it throws, the stamp has already been recorded, and read() still fails.
    if (result.onLoaded != null) {
      result.onLoaded.run();
    }
  }

  /**
   * Writes the in-memory data into the file.
   *
   * @throws IOException
   *     if an I/O error occurs
   */
  public final void write() throws IOException {
    // Nothing is written unless markDirty was called since the last successful write.
    if (!dirty) {
      return;
    }

    // Always the first name, even when read() loaded a later one.
    Path cachePath = directory.resolve(fileNames[0]);

    long lastModified = NioFiles.lastModified(cachePath);
    long fileSize = NioFiles.size(cachePath);
    // Any size or timestamp change since the last read or write aborts the write and leaves the
    // file untouched.
    if (lastModified != savedTimestamp || fileSize != savedLength) {
      throw new CacheConcurrentModificationException("Concurrent modification to '" + cachePath + "' detected.");
    }

    long writeStart = System.currentTimeMillis();
    String logMessage = writeFile(cachePath);
    long writeEnd = System.currentTimeMillis();

    log.debug("Writing node cache '" + cachePath + "' took " + (writeEnd - writeStart) + "ms: " + logMessage);
  }

  /**
   * Delete the file.
   *
   * The data is still in memory though.
   */
  public final void delete() throws IOException {
    // Only the files are removed. dirty and the recorded stamp stay as they were.
    for (String fileName : fileNames) {
      Streams.delete(directory.resolve(fileName));
    }
  }

  /**
   * True when no file exists. Otherwise true only if size and timestamp both equal the recorded
   * ones.
   */
  public boolean isUpToDate() {
    Path file = findExistingFile();
    if (file == null) {
      return true;
    }

    long fileSize = NioFiles.size(file);
    long timeStamp = NioFiles.lastModified(file);

    return fileSize == savedLength && timeStamp == savedTimestamp;
  }

  protected final void markDirty() {
    dirty = true;
  }

  /**
   * True until a read or write has recorded a stamp.
   */
  protected final boolean isNew() {
    return savedLength == 0 && savedTimestamp == 0;
  }

  /**
   * Allows sub-classes to write to their files directly.
   *
   * @param file
   *     the file
   * @throws IOException
   *     if an I/O error occurs
   */
  protected final String writeFile(Path file) throws IOException {
    // Skips the dirty flag and the concurrency check that write() performs.
    Path parentDirectory = file.getParent();
    Files.createDirectories(parentDirectory);

    // The temporary file sits beside the target, so the final move stays within one directory.
    Path temporaryFile = Files.createTempFile(parentDirectory, NioFiles.fileNamePrefix(file), "");
    String result;
    try {
      // Every file is header, then the maxVersion byte, then the body.
      try (DataOutputStream os = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temporaryFile)))) {
        os.write(this.header);
        os.writeByte(this.maxVersion);

        result = writeBody(os, temporaryFile);
      }
      // The old target is removed before the move, so a move failure leaves no file under that
      // name.
      Files.deleteIfExists(file);
      Streams.move(temporaryFile, file);
    } finally {
      // Removes a partial temporary file when writing or moving fails.
      NioFiles.deleteQuietly(temporaryFile);
    }

    // Reached only after the move succeeded. On an exception, dirty stays true and the old stamp
    // is kept.
    dirty = false;
    recordStamp(file);
    resetState();

    return result;
  }

  @Nullable
  private Path findExistingFile() {
    Path result = null;
    for (String fileName : fileNames) {
      Path candidate = directory.resolve(fileName);
      if (Files.isRegularFile(candidate)) {
        result = candidate;
        break;
      }
    }
    return result;
  }

  private void recordStamp(Path path) {
    savedLength = NioFiles.size(path);
    savedTimestamp = NioFiles.lastModified(path);
  }

}
