package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ref exception raised when following an object's replacements goes past the allowed depth.
 */
public class ReplaceDepthException extends RefException {

	public ReplaceDepthException(@NotNull ObjectId id) {
		super("replace depth too high for object " + id.name());
	}

}
