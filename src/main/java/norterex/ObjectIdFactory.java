/*
 * Defines how each hash algorithm creates object IDs from hex text, raw bytes and streams, with
 * digest and signature-header details, and holds the shared SHA-1, SHA-256 and fallback factories.
 * Static helpers compare and pick IDs and format them for display or copying, using the
 * short-length, copy-full and uppercase settings.
 */
package norterex;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ObjectIdFactory {

  boolean isValid(@NotNull String id);

  @NotNull
  ObjectId fromString(@NotNull String id);

  @NotNull
  ObjectId fromRawStrict(byte[] raw, int offset) throws InvalidObjectIdException;

  @NotNull
  ObjectId fromStringStrict(@NotNull String s) throws InvalidObjectIdException;

  @Nullable
  ObjectId fromStringOrNull(String id);

  @NotNull
  default ObjectId parse(@NotNull String s) throws InvalidObjectIdException {
    return fromStringStrict(s);
  }

  @Nullable
  ObjectId fromStringOrThrow(@NotNull String text) throws InvalidObjectIdException;

  @Nullable
  ObjectId fromRawOrNull(byte[] raw, int offset) throws InvalidObjectIdException;
  
  @Nullable
  ObjectId fromRaw(byte[] raw);

  @Nullable
  ObjectId fromRawAt(byte[] raw, int offset);

  @NotNull
  ObjectId fromStringChecked(@NotNull String id);

  @NotNull
  ObjectId fromRawNonNull(@NotNull byte[] raw);

  @NotNull
  ObjectId getEmptyTree();

  @NotNull
  ObjectId getEmptyBlob();

  int getRawLength();

  @Nullable
  ObjectId fromRawPadded(@NotNull byte[] raw);

  @Nullable
  ObjectId fromRawPaddedFF(@NotNull byte[] raw);

  int compareRaw(byte[] buffer1, int offset1, byte[] buffer2, int offset2);

  MessageDigest newDigest();

  @Nullable ObjectId readId(@NotNull DataReader reader) throws IOException;

  @NotNull
  String getGpgSigHeader();

  /**
   * Returns the first of SHA1 and SHA256 whose isValid accepts the string, or null if neither
   * does.
   */
  @Nullable
  static ObjectIdFactory forName(@NotNull String algorithm) {
    if (SHA1.isValid(algorithm)) {
      return SHA1;
    } else if (SHA256.isValid(algorithm)) {
      return SHA256;
    }
    return null;
  }

  static boolean differs(@Nullable ObjectId a, @Nullable ObjectId b) {
    return !Objects.equals(a, b);
  }

  /**
   * Returns a only when a and b are equal but distinct instances, which keeps the existing
   * instance; otherwise it returns b.
   */
  @Contract("_, null -> null; _, !null -> !null")
  static @Nullable ObjectId pickId(@Nullable ObjectId a, @Nullable ObjectId b) {
    if (a == null || b == null) {
      return b;
    } else if (a == b || !Objects.equals(a, b)) {
      return b;
    } else {
      return a;
    }
  }

  static String abbreviate(@NotNull ObjectId id) {
    return abbreviateString(id.name());
  }

  static String abbreviateString(@NotNull String s) {
    // s must have at least SHORT_LENGTH characters, or substring throws.
    return s.substring(0, SHORT_LENGTH);
  }

  static String formatId(@NotNull ObjectId id) {
    return formatIdString(id.name());
  }

  static String formatIdString(@NotNull String s) {
    return formatWithCase(s, !COPY_FULL.getValue());
  }

  /**
   * With SHORT_LENGTH 8 and uppercase on, "abcdef0123…" becomes "ABCDEF01". Locale.ROOT keeps the
   * case mapping independent of the default locale.
   */
  static String formatWithCase(@NotNull String s, boolean shorted) {
    if (shorted) {
      s = abbreviateString(s);
    }
    if (COPY_UPPERCASE.getValue()) {
      s = s.toUpperCase(Locale.ROOT);
    }
    return s;
  }

  /**
   * Read once from core.shortShaLength when the interface initializes, so later changes to the
   * setting are not seen here.
   */
  int SHORT_LENGTH = new ShortShaLengthProp().getValue();

  com.miratra.q.core.prop.BooleanProp COPY_FULL = new CopyFullIdProp();
  
  com.miratra.q.core.prop.BooleanProp COPY_UPPERCASE = new CopyUppercaseProp();

  ObjectIdFactory SHA1 = new Sha1ObjectIdFactory();

  ObjectIdFactory SHA256 = new Sha256Hash();

  ObjectIdFactory ALTERNATE_FACTORY = new UnsupportedHash();

  default int getHexLength() {
    return getRawLength() * 2;
  }
}
