package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class for filters that use a prefix string.
 */
public abstract class PrefixFilter implements ObjectIdFilter {

	/** The prefix string. */
	private final String prefix;

	/**
	 * Constructor for subclasses.
	 *
	 * @param prefix
	 *            The prefix string.
	 */
	protected PrefixFilter(@NotNull final String prefix) {
		this.prefix = prefix;
	}

	@Override
	public boolean matches(@NotNull final ObjectId id) {
		// Matches on the string form of the id. A shorter prefix therefore matches more ids.
		return id.name().startsWith(prefix);
	}

	@Override
    public String toString() {
		return prefix;
	}

	@Override
	public int hashCode() {
		return prefix.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		//the null pointer exception cannot appear as o==null is checked first
		return o!=null && o.getClass()==getClass() && Objects.equals(prefix,((PrefixFilter)o).prefix);
	}

	@NotNull
	public String getPrefix() {
		return prefix;
	}

}
