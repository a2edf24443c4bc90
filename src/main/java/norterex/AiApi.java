/*
 * Enumerates the LLM API styles and maps a configured string to a constant by exact,
 * case-sensitive match; anything else, null included, raises ConfigException.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AiApi {
	completions("completions"),
	responses("responses");

	public static AiApi DEFAULT_API = completions;

	private final String value;

	public static AiApi parse(@Nullable String string)
		throws ConfigException
	{
		for(final var value: values()) {
			if(!value.value.equals(string)) continue;
			return value;
		}
		throw new ConfigException("Invalid norterex-ai-llm api '" + string + "'");
	}

	private AiApi(String value) { this.value = value; }
}
