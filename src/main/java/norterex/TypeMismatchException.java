package norterex;

/**
 * Ref exception that reports the type found, the type expected and the object id.
 */
public final class TypeMismatchException extends RefException {

	public TypeMismatchException(ObjectId id, GitObjectType obtained, GitObjectType expected) {
		super("Unexpected type '" + obtained + "' instead of '" + expected + "' for '" + id.name() + "'");
	}

}
