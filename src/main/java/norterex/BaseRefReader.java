package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the reftable visitors that pass on only the records whose names start with a prefix.
 */
abstract class BaseRefReader {
    @NotNull
    private byte[] prefix = new byte[0];
    private int prefixLength;

    protected void setPrefix(@NotNull byte[] prefix, int length) {
        this.prefix = prefix;
        this.prefixLength = length;
    }

    protected void startRecord(@NotNull byte[] prefix, int length) {
        setPrefix(prefix, length);
    }

    protected boolean matchesPrefix(@NotNull byte[] name, int nameLength) {
        if (nameLength < prefixLength) {
            return false;
        }
        for (int i = 0; i < prefixLength; i++) {
            if (name[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
