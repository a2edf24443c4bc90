/*
 * Exception for an object that could not be parsed, whose message names the object id followed by
 * the given details, optionally keeping the underlying cause.
 */
package norterex;

public final class CorruptObjectException extends RefException {
    public CorruptObjectException(ObjectId id, String details) {
        super("Corrupt object '" + id.name() + "': " + details);
    }

    public CorruptObjectException(ObjectId id, String details, Throwable cause) {
        super("Corrupt object '" + id.name() + "': " + details, cause);
    }
}
