package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the text of a Git configuration comes from; resolves the files it includes.
 */
public interface ConfigSource
{
	/**
	 * Used as the file name in parse errors.
	 */
	@NotNull String describe();

	/**
	 * The caller closes the stream. A NoSuchFileException thrown here makes the parser treat the
	 * file as empty.
	 */
	@NotNull InputStream openStream() throws IOException;

	/**
	 * @return the source of an {@code include.path}, or null if there is no such file
	 */
	@Nullable ConfigSource include(@NotNull String path, int depth);

	/**
	 * @return the parsed condition of an {@code includeIf} section
	 */
	@Nullable IncludeSettings readSettings(@NotNull String path, int depth) throws ConfigFileException;
}
