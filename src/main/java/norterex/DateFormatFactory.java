package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the formatter of dates for the date format settings.
 */
public final class DateFormatFactory
{
	private DateFormatFactory()
	{
	}

	@NotNull
	public static DateFormatProvider create(@NotNull final DateFormatSettings settings)
	{
		return date -> settings.format(date);
	}
}
