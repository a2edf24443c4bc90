package norterex;

/**
 * An object of the repository's database that could not be read.
 */
public class ObjectLoadException extends RefException {

	public ObjectLoadException(String message, Throwable cause) {
		super(message, cause);
	}

}
