/*
 * SHA-1 implementation of ObjectIdFactory with 20 raw bytes per ID. It hands parsing, raw reading
 * and comparison to Sha1Id. The entry points differ mainly in how they report bad input: by
 * throwing InvalidObjectIdException, returning null, asserting, or wrapping the error in an
 * unchecked exception.
 */
package norterex;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Sha1ObjectIdFactory implements ObjectIdFactory {

  /**
   * Parsed once at class load through parseHex, so a parse failure would surface as
   * GitRuntimeException during class initialization.
   */
  private static final ObjectId emptyTree = parseHex("4b825dc642cb6eb9a060e54bf8d69288fbee4904");
  private static final ObjectId emptyBlob = parseHex("e69de29bb2d1d6434b8b29ae775ad8c2e48c5391");

  @Override
  public boolean isValid(@NotNull String id) {
    // Valid means Sha1Id.parse returns without throwing, whatever value it returns.
    try {
      Sha1Id.parse(id);
      return true;
    } catch (InvalidObjectIdException e) {
      return false;
    }
  }

  @NotNull
  @Override
  public ObjectId fromString(@NotNull String id) {
    return parseHex(id);
  }

  @NotNull
  @Override
  public ObjectId fromRawStrict(byte[] raw, int offset) throws InvalidObjectIdException {
    final ObjectId result = Sha1Id.readRawOrThrow(raw, offset);
    return result;
  }

  @NotNull
  @Override
  public ObjectId fromStringStrict(@NotNull String s) throws InvalidObjectIdException {
    final @Nullable ObjectId result = Sha1Id.parse(s);
    // parse may return null without throwing, so null becomes an exception to keep the result
    // non-null.
    if (result == null) {
      throw InvalidObjectIdException.invalidNullId();
    }
    return result;
  }

  @NotNull
  @Override
  public ObjectId fromStringChecked(@NotNull String id) {
    // Parses once to validate and again to build. The IOException escapes undeclared through
    // sneakyThrow, so a catch of RuntimeException does not catch it.
    if (!isValid(id)) {
      throw sneakyThrow(new IOException("Invalid SHA '" + id + "'"));
    }
    final ObjectId result = fromString(id);
    return result;
  }

  @Nullable
  @Override
  public ObjectId fromStringOrNull(String id) {
    try {
      return Sha1Id.parse(id);
    } catch (InvalidObjectIdException e) {
      return null;
    }
  }

  @Nullable
  @Override
  public ObjectId fromStringOrThrow(@NotNull String text) throws InvalidObjectIdException {
    return Sha1Id.parse(text);
  }

  @Nullable
  @Override
  public ObjectId fromRawOrNull(byte[] raw, int offset) throws InvalidObjectIdException {
    return Sha1Id.fromRawChecked(raw, offset);
  }
  
  @Override
  @NotNull
  public ObjectId fromRawNonNull(@NotNull byte[] raw) {
    final ObjectId result = Assertions.assertNotNull(Sha1Id.fromRaw(raw, 0));
    return result;
  }

  @Nullable
  @Override
  public ObjectId fromRaw(byte[] raw) {
    return Sha1Id.fromRaw(raw, 0);
  }

  @Nullable
  @Override
  public ObjectId fromRawAt(byte[] raw, int offset) {
    return Sha1Id.fromRaw(raw, offset);
  }

  @NotNull
  @Override
  public ObjectId getEmptyTree() {
    return Sha1ObjectIdFactory.emptyTree;
  }

  @NotNull
  @Override
  public ObjectId getEmptyBlob() {
    return Sha1ObjectIdFactory.emptyBlob;
  }

  @Override
  public int getRawLength() {
    return 20;
  }

  @Nullable
  @Override
  public ObjectId fromRawPadded(@NotNull byte[] raw) {
    // Input longer than 20 bytes is answered with an ID made of Integer.MAX_VALUE words instead of
    // being truncated.
    if (raw.length > 20) {
      // no chance at all
      return Sha1Id.ofWords(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    // pad the prefix with zero bytes
    final byte[] padded = new byte[20];
    // For example, {0xAB} becomes 0xAB followed by 19 zero bytes. If Sha1Id.fromRaw yields null, a
    // fixed ID whose last word is 1 is returned.
    System.arraycopy(raw, 0, padded, 0, raw.length);
    final ObjectId id = Sha1Id.fromRaw(padded, 0);
    return id != null ? id : Sha1Id.ofWords(0, 0, 0, 0, 0x00000001);
  }
  
  @Nullable
  @Override
  public ObjectId fromRawPaddedFF(@NotNull byte[] raw) {
    if (raw.length > 20) {
      // no chance at all
      return Sha1Id.ofWords(0, 0, 0, 0, 0x00000001);
    }
    // pad the prefix with 0xFF bytes
    final byte[] padded = new byte[20];
    // Filling first and copying over it leaves the bytes after the prefix at 0xFF; for example,
    // {0xAB} becomes 0xAB plus 19 0xFF bytes.
    Arrays.fill(padded, (byte) 0xFF);
    System.arraycopy(raw, 0, padded, 0, raw.length);
    final ObjectId id = Sha1Id.fromRaw(padded, 0);
    return id != null ? id : Sha1Id.ofWords(0, 0, 0, 0, 0x00000001);
  }

  @Override
  public int compareRaw(byte[] buffer1, int offset1, byte[] buffer2, int offset2) {
    return Sha1Id.compareRaw(buffer1, offset1, buffer2, offset2);
  }

  @Nullable
  @Override
  public ObjectId readId(@NotNull DataReader reader) throws IOException {
    // Arguments are evaluated left to right, so the five ints, 20 bytes in all, are taken in
    // stream order.
    final ObjectId ret = Sha1Id.ofWords(
        reader.readInt(), reader.readInt(), reader.readInt(),
        reader.readInt(), reader.readInt()
    );
    return ret;
  }

  @Override
  public MessageDigest newDigest() {
    try {
      // The checked NoSuchAlgorithmException is rethrown unchecked as GitRuntimeException.
      return MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new GitRuntimeException(e);
    }
  }

  @Override
  @NotNull
  public String getGpgSigHeader() {
    return "gpgsig ";
  }

  @NotNull
  private static ObjectId parseHex(@NotNull String text) {
    final ObjectId result;
    try {
      result = Assertions.assertNotNull(Sha1Id.parse(text));
    } catch (InvalidObjectIdException e) {
      throw new GitRuntimeException(e);
    }
    return result;
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
