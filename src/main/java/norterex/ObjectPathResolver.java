/*
 * Locates loose object files under an objects directory and tests whether a hex abbreviation could
 * match any id within a range.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectPathResolver {
    @NotNull private final Path objectsDir;

    protected static boolean matchesAbbreviation(
        @Nullable ObjectId lowerBound, @Nullable ObjectId upperBound, String abbrev, @NotNull ObjectIdFactory idFactory
    ) {
        // Both bounds must be given, or both must be null. With no bounds, any all-hex
        // abbreviation matches.
        Assertions.check((lowerBound == null) == (upperBound == null));

        // An abbreviation may only consist of hex digits
        for (int i = 0; i < abbrev.length(); i++) {
            char c = abbrev.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
                return false;
            }
        }

        if (lowerBound == null || upperBound == null) {
            return true;
        } else {
            byte[] raw;

            try {
                raw = RawParser.fromHexString(abbrev);
            } catch (RefException e) {
                // A RefException from parsing the hex is rethrown unchecked as
                // GitRuntimeException.
                throw new GitRuntimeException(e);
            }

            // idFrom and idTo are the lowest and highest ids the factory builds from the prefix
            // bytes. The check below is true when idTo is not below lowerBound and idFrom is not
            // above upperBound.
            ObjectId idFrom = idFactory.fromRawPadded(raw);
            ObjectId idTo = idFactory.fromRawPaddedFF(raw);

            // True if the ids covered by the abbreviation overlap the given bounds
            return idTo.compareTo(lowerBound) >= 0 && upperBound.compareTo(idFrom) >= 0;
        }
    }

    public ObjectPathResolver(@NotNull Path objectsDir) {
        this.objectsDir = objectsDir;
    }

    @NotNull
    protected final Path getObjectsDir() {
        return objectsDir;
    }

    @NotNull
    protected final Path resolveObjectPath(@NotNull ObjectId id) {
        String name = id.name();
        // The first two hex characters name a subdirectory and the rest name the file; for
        // example, an id starting ab12 resolves to objectsDir/ab/12 followed by the remaining
        // characters.
        return objectsDir.resolve(name.substring(0, 2)).resolve(name.substring(2));
    }
}
