package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable snapshot of editor text, its selection range and the line delimiter to use. Static
 * factories build new instances instead of changing existing ones. Several of them pass incoming
 * text through normalizeLineDelimiters and then place the selection to suit the operation. The
 * private constructor asserts that the selection starts at or after zero and ends within the text.
 * equals and hashCode cover all three fields.
 */
public final class EditorText {

	public static EditorText create(@NotNull String text, @NotNull TextRange selection, @NotNull String lineDelimiter) {
		return new EditorText(text, selection, lineDelimiter);
	}

	public static EditorText empty() {
		return new EditorText("", new TextRange(0, 0), "\n");
	}

	public static EditorText createNormalized(@NotNull String text, @NotNull TextRange selection, @NotNull String lineDelimiter) {
		String normalized = normalizeLineDelimiters(text, lineDelimiter);
		// If normalizing changed the text, the old offsets may no longer match, so the selection
		// falls back to (0,0). For example, "a\r\nb" with "\n" becomes "a\nb" and the selection is
		// reset.
		if(!Objects.equals(text, normalized)) {
			selection = new TextRange(0, 0);
		}

		return new EditorText(normalized, selection, lineDelimiter);
	}

	public static EditorText createCaretAtFirstLineEnd(@NotNull String text, @NotNull String lineDelimiter) {
		String normalized = normalizeLineDelimiters(text, lineDelimiter);
		// The caret goes where the first "\n" is found, or at the end when there is none. For
		// example, "ab\ncd" with "\n" puts the caret at (2,2), and "abc" puts it at (3,3).
		int index = normalized.indexOf("\n");
		if(index < 0) {
			index = normalized.length();
		}

		return new EditorText(normalized, new TextRange(index, index), lineDelimiter);
	}

	public static EditorText withTextAtStart(@NotNull EditorText text, @NotNull String string) {
		// Replaces the whole text with the normalized string, keeps the delimiter and puts the
		// caret at 0.
		return new EditorText(normalizeLineDelimiters(string, text.lineDelimiter), new TextRange(0, 0), text.lineDelimiter);
	}

	public static EditorText withTextSelectAll(@NotNull EditorText text, @NotNull String string) {
		// The string is used as given, without normalization, and becomes fully selected.
		return new EditorText(string, new TextRange(0, string.length()), text.lineDelimiter);
	}

	public static EditorText replaceSelection(@NotNull EditorText text, @NotNull String string) {
		StringBuilder sb = new StringBuilder();
		sb.append(text.text);

		TextRange range = text.selection;
		String replacement = normalizeLineDelimiters(string, text.lineDelimiter);
		// Splices the normalized replacement over the selected span; the new selection then covers
		// exactly the inserted text. For example, "hello" with selection (1,3) and "abc" gives
		// "habclo" with selection (1,4).
		sb.replace(range.start, range.end, replacement);

		String newText = sb.toString();
		TextRange newSelection = new TextRange(range.start, range.start + replacement.length());

		return new EditorText(newText, newSelection, text.lineDelimiter);
	}

	public static boolean isAllSelected(@NotNull EditorText text) {
		return text.selection.start == 0 && text.selection.end == text.text.length();
	}

	public static boolean isCollapsed(@NotNull EditorText text) {
		return text.selection.start == text.selection.end;
	}

	@NotNull
	private final String text;
	@NotNull
	private final TextRange selection;
	@NotNull
	private final String lineDelimiter;

	private EditorText(@NotNull String text, @NotNull TextRange selection, @NotNull String lineDelimiter) {
		// Only the lower bound of start and the upper bound of end are asserted.
		Assertions.check(selection.start >= 0 && selection.end <= text.length());

		this.text = text;
		this.selection = selection;
		this.lineDelimiter = lineDelimiter;
	}

	@Override
	public String toString() {
		return "text=" + text + ";selection=" + selection + ";lineDelimiter=" + lineDelimiter;
	}

	@Override
	public boolean equals(Object other) {
		if(other == this) {
			return true;
		} else if(other == null || other.getClass() != getClass()) {
			return false;
		}

		EditorText otherText = (EditorText)other;
		return Objects.equals(text, otherText.text) && Objects.equals(selection, otherText.selection) && Objects.equals(lineDelimiter, otherText.lineDelimiter);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, selection, lineDelimiter);
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public TextRange getSelection() {
		return selection;
	}

	@NotNull
	public String getLineDelimiter() {
		return lineDelimiter;
	}

	@NotNull
	private static String normalizeLineDelimiters(@NotNull String text, @NotNull String lineDelimiter) {
		// CRLF is replaced first so each pair becomes one "\n", not two, then lone CRs are
		// replaced, then every "\n" becomes the delimiter. For example, "a\r\nb\rc" with "\r\n"
		// becomes "a\nb\nc" and then "a\r\nb\r\nc".
		return text.replace("\r\n", "\n").replace("\r", "\n").replace("\n", lineDelimiter);
	}
}
