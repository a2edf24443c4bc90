package norterex;

public final class TypeMismatchException extends RefException {

	public TypeMismatchException(ObjectId id, ObjectType2 obtained, ObjectType2 expected) {
		super("Unexpected type '" + obtained + "' instead of '" + expected + "' for '" + id.name() + "'");
	}

}
