/*
 * Tracks one AI rewording flow as an immutable MessageState, which each mutator replaces with a
 * modified copy, plus the current MatchSession. Every accessor except getState first checks the
 * calling thread through the injected checker. start clears the previous response, error and
 * failure, then opens a session that uses the DOTALL-compiled pattern. complete makes the new
 * message both current and initial, clears the edited message and ends loading.
 */
package norterex;

import com.miratra.q.core.prop.StringProperty;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiRewordingState {

	private static final StringProperty regexProperty = new AiRegexProperty();

	/**
	 * This compares the raw stored value, not the resolved one, against the same literal the
	 * property declares as its default.
	 */
	public static boolean isDefaultRegex() {
		return Objects.equals (regexProperty.getRawValue(), "(?<=^|\\s)@ai(?=$|\\s)");
	}

	public static Pattern defaultPattern() {
		return compile("(?<=^|\\s)@ai(?=$|\\s)");
	}

	public static Pattern configuredPattern() {
		return compile(regexProperty.getValue());
	}

	private final Pattern pattern;

	@NotNull
	MessageState state;

	@Nullable
	MatchSession session;

	private final ThreadChecker threadAsserter;

	public AiRewordingState(@NotNull ThreadChecker asserter) {
		this (configuredPattern(), asserter);
	}

	public AiRewordingState(
			@NotNull Pattern pattern,
			@NotNull ThreadChecker asserter) {
		this.state = MessageState.initial();
		this.pattern = pattern;
		this.threadAsserter = asserter;

	}

	/**
	 * Remembers the initial commit message; later calls keep the first one.
	 */
	public void initMessage(@NotNull EditorText currentMessage) {
		assertOnThread();
		// The first message wins: later calls keep it until complete replaces it.
		if (state.initialMessage != null) {
			return;
		}
		state = state.withInitialMessage(currentMessage);
	}

	@Nullable
	public EditorText getMessage() {
		assertOnThread();
		return state.message;
	}

	@Nullable
	public TextSpan getResult() {
		assertOnThread();
		return state.result;
	}

	@Nullable
	public EditorText getEdited() {
		assertOnThread();
		return state.editedMessage;
	}

	@Nullable
	public Object getSource() {
		assertOnThread();
		return state.source;
	}

	@Nullable
	public IOException getError() {
		assertOnThread();

		return state.error;
	}

	@Nullable
	public ConfigException getFailure() {
		assertOnThread();

		return state.failure;
	}

	public void setFailure (@Nullable ConfigException failure) {
		assertOnThread();

		// Recording a failure discards the edited message, the response and the result, so only
		// the failure remains; passing null clears all four.
		state = state
				.withEditedMessage(null)
				.withResponse(null, null)
				.withResult(null)
				.withFailure(failure);
	}

	public boolean isLoading() {
		assertOnThread();

		return state.loading;
	}

	public MatchSession start(
			@NotNull EditorText text,
			@NotNull Object src,
			@NotNull AiConcurrency commit,
			@NotNull AiMergeMode mode,
			@NotNull AiRewordMode rewordMode) {
		assertOnThread();

		state = state
				.withResponse(null, null)
				.withError(null)
				.withFailure(null);
		// Each call replaces the session held in the field.
		session = new MatchSession(text, src, this, commit, mode, pattern, rewordMode);
		return session;
	}

	public void clearResult() {
		assertOnThread();

		state = state.withResponse(null, null);
	}

	public void clearFailure() {
		assertOnThread();

		state = state.withFailure(null);
	}

	public void updateMessage(EditorText newMessage) {
		assertOnThread();

		state = state.withMessage(newMessage);
	}

	public void complete(EditorText newMessage) {
		assertOnThread();

		state = state
				.withMessage(newMessage)
				.withInitialMessage(newMessage)
				.withEditedMessage(null)
				.withLoading(false);
	}

	@NotNull
	MessageState getState() {
		return state;
	}

	final void assertOnThread() {
		threadAsserter.assertThread();
	}

	private static Pattern compile (@NotNull String string) {
		// DOTALL lets "." in a configured regex match line breaks, so a marker pattern can span
		// several lines of the message.
		return Pattern.compile (string, Pattern.DOTALL);
	}

	/**
	 * Converts the line separators of the message to the line delimiter of the given text.
	 */
	static String swapSeparator(@NotNull EditorText text, @NotNull String message) {
		String delim = text.getLineDelimiter();
		// Normalising to \n first avoids doubling existing delimiters. With delimiter \r\n,
		// "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc".
		return message.replace(delim, "\n").replace("\n", delim);
	}
}
