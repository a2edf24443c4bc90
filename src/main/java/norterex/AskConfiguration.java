/*
 * Carries the settings of one AI prompt run in final fields: prompt text, consent store,
 * background flag, multi-over-diff flag, diff size limit, diff context lines, timeout and debug
 * flag. Most fields are also package-visible, so code in this package can read them directly
 * instead of through the getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AskConfiguration {
	@NotNull final String prompt;
	@NotNull final ConsentStore llm;
	private final boolean runInBackground;
	private final boolean preferMultiOverDiffMode;
	final int diffSizeLimit;
	final int diffContextLines;
	final int timeout;
	final boolean debug;

	public AskConfiguration(@NotNull String prompt, @NotNull ConsentStore llm, boolean runInBackground, boolean preferMultiOverDiffMode,
	                        int diffSizeLimit, int diffContextLines, int timeout, boolean debug) {
		this.prompt = prompt;
		this.llm = llm;
		this.runInBackground = runInBackground;
		this.preferMultiOverDiffMode = preferMultiOverDiffMode;
		this.diffSizeLimit = diffSizeLimit;
		this.diffContextLines = diffContextLines;
		this.timeout = timeout;
		this.debug = debug;
	}

	@NotNull
	public String getPrompt() {
		return prompt;
	}

	@NotNull
	public ConsentStore getModel() {
		// Returns the same store as the package-visible llm field.
		return llm;
	}

	public boolean isRunInBackground() {
		return runInBackground;
	}

	/**
	 * Returns the same flag as isRunInBackground.
	 */
	public boolean isBackground() {
		return runInBackground;
	}

	public boolean isPreferMultiOverDiffMode() {
		return preferMultiOverDiffMode;
	}

	/**
	 * Returns the same flag as isPreferMultiOverDiffMode.
	 */
	public boolean usesSelectionSource() {
		return preferMultiOverDiffMode;
	}

	public int getDiffSizeLimit() {
		return diffSizeLimit;
	}

	public int getDiffContextLines() {
		return diffContextLines;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Reports the debug field.
	 */
	public boolean isWriteDebugLog() {
		return debug;
	}
}
