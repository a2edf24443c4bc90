package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes commit messages into table cells as the repository's commit encoding stores them.
 */
final class MessageConverter {
	private final Map<String, TextEncoding> encodings = new HashMap<>();

	/** The encoding of that name; UTF-8, Git's default, for a name Java does not know. */
	@NotNull
	TextEncoding getCharset(@NotNull String name) {
		return encodings.computeIfAbsent(name, key -> {
			try {
				return new TextEncoding(Charset.forName(key));
			} catch (IllegalArgumentException e) {
				return new TextEncoding(StandardCharsets.UTF_8);
			}
		});
	}

	/** Writes the subject line of the message into the cell. */
	static void write(@Nullable String message, @NotNull TextEncoding encoding, @NotNull CellText cell) {
		final String subject = message == null ? "" : message.strip().lines().findFirst().orElse("");
		cell.setText(encoding.roundTrip(subject));
	}
}
