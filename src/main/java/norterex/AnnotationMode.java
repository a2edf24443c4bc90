/*
 * Lists whether annotations run interactively or in the background; parse accepts only the exact
 * lowercase config spelling and throws ConfigException otherwise, including for null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AnnotationMode {
	INTERACTIVE("interactive"),
	BACKGROUND("background");

	private final String value;

	public static AnnotationMode parse(@Nullable String s)
		throws ConfigException
	{
		for(final var value: values()) {
			if(!value.value.equals(s)) continue;
			return value;
		}
		throw new ConfigException("Invalid mode '" + s + "'");
	}

	private AnnotationMode(String value) { this.value = value; }

	public String getValue() { return value; }
}
