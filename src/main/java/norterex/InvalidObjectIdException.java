/*
 * Signals a bad object id. The message is either the generic text or, through invalidNullId, a
 * variant for a null id.
 */
package norterex;

public final class InvalidObjectIdException extends RefException {
    public static InvalidObjectIdException invalidNullId() {
        return new InvalidObjectIdException("Invalid object ID (null)");
    }

    public InvalidObjectIdException() {
        this("Invalid object ID");
    }

    private InvalidObjectIdException(String message) {
        super(message);
    }
}
