package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ObjectSource2 {
	/**
	 * Reads an object.
	 * 
	 * @param expectedType
	 *            If non-null, the object must be of this type.
	 * @return The object.
	 */
	@NotNull
	GitObject readObject(@NotNull ObjectId id, @Nullable ObjectType2 expectedType) throws CorruptObjectException, MissingObjectException, TypeMismatchException;
}
