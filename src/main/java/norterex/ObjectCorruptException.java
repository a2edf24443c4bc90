package norterex;

/**
 * An object of the repository's database that can't be parsed.
 */
public class ObjectCorruptException extends RefException {

	public ObjectCorruptException(String message) {
		super(message);
	}

}
