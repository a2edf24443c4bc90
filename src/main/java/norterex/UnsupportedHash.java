/*
 * Implements the object id factory for a hash kind that cannot be used. Every method throws
 * GitRuntimeException without a message instead of returning a value, so any use fails at its
 * first call.
 */
package norterex;

import java.security.MessageDigest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UnsupportedHash implements ObjectIdFactory {
    /**
     * Throws instead of returning false, so this cannot be used to test whether a string is an id
     * of this kind.
     */
    @Override
    public boolean isValid(@NotNull String s) {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId fromString(@NotNull String s) {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId fromRawStrict(byte[] buf, int offset) {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId fromStringStrict(@NotNull String s) {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId fromStringChecked(@NotNull String s) {
        throw new GitRuntimeException();
    }

    /**
     * Throws rather than returning null, so code that treats a null result as bad input still
     * receives an exception here.
     */
    @Override
    public @Nullable ObjectId fromStringOrNull(String s) {
        throw new GitRuntimeException();
    }

    @Override
    public @Nullable ObjectId fromStringOrThrow(@NotNull String s) {
        throw new GitRuntimeException();
    }

    @Override
    public @Nullable ObjectId fromRawOrNull(byte[] buf, int offset) {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId fromRawNonNull(@NotNull byte[] buf) {
        throw new GitRuntimeException();
    }

    @Override
    public @Nullable ObjectId fromRaw(byte[] buf) {
        throw new GitRuntimeException();
    }

    @Override
    public @Nullable ObjectId fromRawAt(byte[] buf, int offset) {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId getEmptyTree() {
        throw new GitRuntimeException();
    }

    @Override
    public @NotNull ObjectId getEmptyBlob() {
        throw new GitRuntimeException();
    }

    /**
     * Throws instead of reporting a length, so any buffer sizing that depends on it stops here.
     */
    @Override
    public int getRawLength() {
        throw new GitRuntimeException();
    }

    @Override
    public @Nullable ObjectId fromRawPadded(@NotNull byte[] buf) {
        throw new GitRuntimeException();
    }

    @Override
    public @Nullable ObjectId fromRawPaddedFF(@NotNull byte[] buf) {
        throw new GitRuntimeException();
    }

    @Override
    public int compareRaw(byte[] buf, int offset, byte[] buf2, int offset2) {
        throw new GitRuntimeException();
    }

    /**
     * No digest is created, so hashing content through this factory fails at this call.
     */
    @Override
    public MessageDigest newDigest() {
        throw new GitRuntimeException();
    }

    @Override
    public ObjectId readId(@NotNull DataReader reader) {
        throw new GitRuntimeException();
    }

    /**
     * Also throws, so no signature header is available for this kind.
     */
    @Override
    public @NotNull String getGpgSigHeader() {
        throw new GitRuntimeException();
    }
}
