package norterex;

/** AI configuration availability derived from config sources. */
public enum AiAvailability {
	/**
	 * No section starting with norterex-ai- exists.
	 */
	missing,
	present,
	/**
	 * Every norterex-ai- entry comes from a source ending in norterex-ai.
	 */
	generated
}
