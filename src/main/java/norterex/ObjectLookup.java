package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads git objects by id; a read that fails throws instead of returning null.
 */
public interface ObjectLookup {
	/**
	 * Reads an object.
	 * 
	 * @param expectedType
	 *            If non-null, the object must be of this type.
	 * @return The object.
	 */
	@NotNull
	GitObject readObject(@NotNull ObjectId id, @Nullable GitObjectType expectedType) throws CorruptObjectException, MissingObjectException, TypeMismatchException;
}
