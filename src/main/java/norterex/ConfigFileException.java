/*
 * Carries a configuration error and is built only through the static create methods, since all
 * constructors are private. The forms that take a source and a line number put where the error is
 * in front of the message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigFileException extends ConfigException
{
	public static ConfigFileException create(@NotNull String s, @Nullable Integer i, @NotNull String message)
	{
		return new ConfigFileException(formatMessage(s, i, message));
	}

	public static ConfigFileException create(@NotNull String s, @Nullable Integer i, @NotNull Throwable e)
	{
		return new ConfigFileException(formatMessage(s, i, e.getMessage()), e);
	}

	public static ConfigFileException create(@NotNull String message)
	{
		return new ConfigFileException(message);
	}

	public static ConfigFileException create(@NotNull String message, @NotNull String s, @NotNull Throwable e)
	{
		return new ConfigFileException(message, s, e);
	}

	public static ConfigFileException create(@NotNull Throwable e)
	{
		return new ConfigFileException(e.getMessage(), e);
	}

	private ConfigFileException(String e, Throwable err)
	{
		super(e, err);
	}

	private ConfigFileException(String message)
	{
		super(message);
	}

	private ConfigFileException(String message, String postfix, Throwable err)
	{
		super(message, postfix, err);
	}

	private static @NotNull String formatMessage(@NotNull String s, @Nullable Integer i, @Nullable String message)
	{
		return "Error in " + s.toString() + (i != null ? ", line " + ((i + 1)) : "")
				+ (message != null ? ": " + message : "");
	}
}
