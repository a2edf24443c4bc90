package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The status text a graph shows while it is refreshed; closing it clears the text.
 */
public interface LogOutput extends AutoCloseable {
	void setText (@NotNull String text);

	@Override
	void close ();
}
