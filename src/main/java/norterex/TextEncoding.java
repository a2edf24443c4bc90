package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * The encoding in which a repository stores its commit messages.
 */
final class TextEncoding {
	@NotNull
	private final Charset charset;

	TextEncoding(@NotNull Charset charset) {
		this.charset = charset;
	}

	/** The text as it reads once stored in this encoding: characters it cannot hold become '?'. */
	@NotNull
	String roundTrip(@NotNull String text) {
		return new String(text.getBytes(charset), charset);
	}
}
