/*
 * Ref exception whose message names the id of an object that was not found.
 */
package norterex;

public class MissingObjectException extends RefException {

	public MissingObjectException(ObjectId id) {
		super("Missing object '" + id.name() + "'");
	}

}
