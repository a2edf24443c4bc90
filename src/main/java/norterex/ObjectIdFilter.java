package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether an object id is one that is looked for.
 */
public interface ObjectIdFilter {
	/**
	 * Gets a non-null id; returning true marks it as one that is looked for.
	 */
	boolean matches(@NotNull ObjectId id);
}
