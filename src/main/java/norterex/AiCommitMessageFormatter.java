package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.Arrays;
import java.util.List;

/**
 * Formats AI-generated commit messages.
 * Splits multi-line messages into subject and body, optionally wrapping the description.
 */
class AiCommitMessageFormatter {

	private static final BooleanProperty wrapProperty = new WrapDescriptionProperty();

	private final boolean wrapEnabled;

	/**
	 * Creates a formatter that reads the wrap setting from the application configuration.
	 */
	public AiCommitMessageFormatter() {
		// The setting is read once here. Changing it affects only formatters created afterwards.
		this(wrapProperty.getValue());
	}

	/**
	 * Creates a formatter with explicit wrap setting.
	 */
	AiCommitMessageFormatter(boolean wrapEnabled) {
		this.wrapEnabled = wrapEnabled;
	}

	/**
	 * Trims the commit message. If wrapping is enabled and the message has a subject line,
	 * an empty second line and a description, the description is wrapped at 72 characters.
	 * The result always ends with a newline.
	 *
	 * @param commit the commit message text to format
	 * @return the formatted commit message
	 */
	public String formatMessage(String commit) {
		String message = commit.trim();
		// Example: "Fix\n\nLong text" gives three lines: subject, empty separator and body. Text
		// using CRLF line ends has "\r" as its second line, so it is returned unwrapped.
		List<String> lines = Arrays.asList(message.split("\n"));
		// An empty or single-line message yields just the trimmed text plus "\n"; an empty input
		// gives "\n".
		if (lines.size() < 3 || !lines.get(1).isEmpty() || !wrapEnabled) {
			return message + "\n";
		}
		// Everything after the blank line is wrapped as one body, including any later blank lines.
		String body = String.join("\n", lines.subList(2, lines.size()));
		body = TextWrapper.wrap(body, 72, 72);
		return lines.get(0) + "\n" + lines.get(1) + "\n" + body + "\n";
	}
}
