package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A single config file that is changed in memory and written with {@link #save()}.
 */
public final class EditableConfig extends GitConfig
{
	/**
	 * @param context resolves the {@code ~/} of includes
	 */
	public static @NotNull EditableConfig open(@NotNull Path file, @NotNull ConfigContext context)
	{
		return new EditableConfig(ConfigFile.create(file, context.getIncludeBase(), null, null));
	}

	private EditableConfig(@NotNull ConfigFile file)
	{
		super(file);
	}
}
