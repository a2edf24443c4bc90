/*
 * Supplies SHA-256 object ids by turning hex strings, 32-byte raw buffers and reader input into
 * Sha256Id values, and it also creates SHA-256 digests. It holds the two ids returned by
 * getEmptyBlob and getEmptyTree. Most methods delegate to the static parsers of Sha256Id. They
 * differ mainly in how they report bad input or the all-zero id: a checked exception, an unchecked
 * one, or a null result.
 */
package norterex;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Sha256Hash implements ObjectIdFactory {
    /**
     * These are parsed once at class initialization, so getEmptyBlob and getEmptyTree return the
     * same instances on every call.
     */
    private static final ObjectId firstConstantId = parseConstant("473a0f4c3be8a93681a267e3b1e9a7dcda1185436fe141f7749120a303721813");
    private static final ObjectId secondConstantId = parseConstant("6ef19b41225c5369f1c104d45d8d85efa9b057b53b14b4b9b939dd74decc5321");

    /**
     * Returns true for any 64-character hex string that parses, including all-zero text, for which
     * parse returns null.
     */
    @Override
    public boolean isValid(@NotNull String s) {
        try {
            Sha256Id.parse(s);
            return true;
        } catch(InvalidObjectIdException ignored) {
            return false;
        }
    }

    /**
     * A failure comes out of parseConstant as an unchecked GitRuntimeException, not as
     * InvalidObjectIdException.
     */
    @Override
    public @NotNull ObjectId fromString(@NotNull String s) {
        return parseConstant(s);
    }

    @Override
    public @NotNull ObjectId fromRawStrict(byte[] buf, int offset) throws InvalidObjectIdException {
        return Sha256Id.readRawOrThrow(buf, offset);
    }

    @Override
    public @NotNull ObjectId fromStringStrict(@NotNull String s) throws InvalidObjectIdException {
        Sha256Id id = Sha256Id.parse(s);
        if(id == null) {
            throw InvalidObjectIdException.invalidNullId();
        }
        return id;
    }

    @Override
    @SneakyThrows
    public @NotNull ObjectId fromStringChecked(@NotNull String s) {
        if(!isValid(s)) {
            throw new IOException("Invalid SHA '" + s + "'");
        }
        return fromString(s);
    }

    /**
     * A null s is not guarded, so parse calls s.length() and throws NullPointerException, which is
     * not caught here.
     */
    @Override
    public @Nullable ObjectId fromStringOrNull(String s) {
        try {
            return Sha256Id.parse(s);
        } catch(InvalidObjectIdException ex) {
            return null;
        }
    }

    /**
     * Unlike fromStringStrict, this returns null for the all-zero id instead of throwing.
     */
    @Override
    public @Nullable ObjectId fromStringOrThrow(@NotNull String s) throws InvalidObjectIdException {
        return Sha256Id.parse(s);
    }

    /**
     * Calls fromRawChecked, so it reads hex text at offset and not raw bytes.
     */
    @Override
    public @Nullable ObjectId fromRawOrNull(byte[] buf, int offset) throws InvalidObjectIdException {
        return Sha256Id.fromRawChecked(buf, offset);
    }

    @Override
    public @NotNull ObjectId fromRawNonNull(@NotNull byte[] buf) {
        return (ObjectId) Checks.checkNotNull(Sha256Id.fromRaw(buf, 0));
    }

    @Override
    public @Nullable ObjectId fromRaw(byte[] buf) {
        return Sha256Id.fromRaw(buf, 0);
    }

    @Override
    public @Nullable ObjectId fromRawAt(byte[] buf, int offset) {
        return Sha256Id.fromRaw(buf, offset);
    }

    @Override
    public @NotNull ObjectId getEmptyTree() {
        return secondConstantId;
    }

    @Override
    public @NotNull ObjectId getEmptyBlob() {
        return firstConstantId;
    }

    @Override
    public int getRawLength() {
        return 32;
    }

    // Pads the given raw bytes with zero bytes to a full id.
    @Override
    public @Nullable ObjectId fromRawPadded(@NotNull byte[] buf) {
        if(buf.length > 32) {
            return Sha256Id.ofWords(Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE);
        }

        // For buf {0x12, 0x34} the id is 1234 followed by 60 zero digits. An empty or all-zero buf
        // makes fromRaw return null, and then the id with only its lowest bit set is returned
        // instead.
        byte[] dest = new byte[32];
        System.arraycopy(buf, 0, dest, 0, buf.length);
        Sha256Id id = Sha256Id.fromRaw(dest, 0);
        return id != null ? id : Sha256Id.ofWords(0, 0, 0, 1);
    }

    // Pads the given raw bytes with 0xFF bytes to a full id.
    @Override
    public @Nullable ObjectId fromRawPaddedFF(@NotNull byte[] buf) {
        if(buf.length > 32) {
            return Sha256Id.ofWords(0, 0, 0, 1);
        }

        // Bytes past buf.length stay 0xFF, so {0x12} yields 12 followed by 62 f digits. Only a
        // 32-byte all-zero buf makes fromRaw return null and reach the fallback.
        byte[] dest = new byte[32];
        Arrays.fill(dest, (byte) 0xFF);
        System.arraycopy(buf, 0, dest, 0, buf.length);
        Sha256Id id = Sha256Id.fromRaw(dest, 0);
        return id != null ? id : Sha256Id.ofWords(0, 0, 0, 1);
    }

    @Override
    public int compareRaw(byte[] buf, int offset, byte[] buf2, int offset2) {
        return Sha256Id.compareRaw(buf, offset, buf2, offset2);
    }

    @Override
    public @Nullable ObjectId readId(@NotNull DataReader reader) throws IOException {
        // Reads four longs in order as word0 to word3 and returns null when all four are zero.
        return Sha256Id.ofWords(reader.readLong(), reader.readLong(), reader.readLong(), reader.readLong());
    }

    /**
     * Java SE requires every platform to provide SHA-256 as a MessageDigest algorithm.
     */
    @Override
    public MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch(NoSuchAlgorithmException ex) {
            throw new GitRuntimeException(ex);
        }
    }

    @Override
    public @NotNull String getGpgSigHeader() {
        // The trailing space is part of the header text.
        return "gpgsig-sha256 ";
    }

    /**
     * A parse failure becomes GitRuntimeException, and the null result for all-zero text goes to
     * Checks.checkNotNull.
     */
    private static @NotNull ObjectId parseConstant(@NotNull String s) {
        try {
            return (ObjectId) Checks.checkNotNull(Sha256Id.parse(s));
        } catch(InvalidObjectIdException ex) {
            throw new GitRuntimeException(ex);
        }
    }
}
