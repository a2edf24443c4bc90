/*
 * Lists how annotation diffs are taken, per commit or as a pair; parse maps the exact config
 * spelling and rejects any other value, null included.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AnnotationDiffMode {
	PER_COMMIT("perCommit"),
	PAIR("pair");

	private final String value;

	public static AnnotationDiffMode parse(@Nullable String s)
		throws ConfigException
	{
		for(final var value: values()) {
			if(!value.value.equals(s)) continue;
			return value;
		}
		throw new ConfigException("Invalid diff '" + s + "'");
	}

	private AnnotationDiffMode(String value) { this.value = value; }

	public String getValue() { return value; }
}
