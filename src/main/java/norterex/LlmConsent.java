package norterex;

/**
 * @term LLM Consent: the user's decision about an LLM being allowed to access a repository.
 */
public enum LlmConsent {
	
	/**
	 * @term Granted LLM Consent: LLM access to a given repository is allowed
	 */
	granted,
	
	/**
	 * @term Denied LLM Consent: LLM access to a given repository is forbidden
	 */
	denied,
	
	/**
	 * @term Undecided LLM Consent: access has neither been {@link #granted granted} nor {@link #denied denied}
	 */
	undecided

}
