package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigException2 extends ConfigException
{
	public static ConfigException2 create(@NotNull String s, @Nullable Integer i, @NotNull String message)
	{
		return new ConfigException2(formatMessage(s, i, message));
	}

	public static ConfigException2 create(@NotNull String s, @Nullable Integer i, @NotNull Throwable e)
	{
		return new ConfigException2(formatMessage(s, i, e.getMessage()), e);
	}

	public static ConfigException2 create(@NotNull String message)
	{
		return new ConfigException2(message);
	}

	public static ConfigException2 create(@NotNull String message, @NotNull String s, @NotNull Throwable e)
	{
		return new ConfigException2(message, s, e);
	}

	public static ConfigException2 create(@NotNull Throwable e)
	{
		return new ConfigException2(e.getMessage(), e);
	}

	private ConfigException2(String e, Throwable err)
	{
		super(e, err);
	}

	private ConfigException2(String message)
	{
		super(message);
	}

	private ConfigException2(String message, String postfix, Throwable err)
	{
		super(message, postfix, err);
	}

	private static @NotNull String formatMessage(@NotNull String s, @Nullable Integer i, @Nullable String message)
	{
		return "Error in " + s.toString() + (i != null ? ", line " + ((i + 1)) : "")
				+ (message != null ? ": " + message : "");
	}
}
