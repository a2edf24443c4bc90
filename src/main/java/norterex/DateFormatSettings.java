package norterex;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * The date format the user has chosen, stored as its pattern; it formats dates itself.
 */
public final class DateFormatSettings extends DateFormat implements DateFormatSettingsApi
{
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

	@NotNull
	private final StringSetting pattern;

	public DateFormatSettings(@NotNull final SettingsStore store)
	{
		pattern = new StringSetting("pattern", DEFAULT_PATTERN, store);
		setCalendar(getPatternFormat().getCalendar());
		setNumberFormat(getPatternFormat().getNumberFormat());
	}

	@NotNull
	@Override
	public DateFormat getFormat()
	{
		return this;
	}

	@Override
	public StringBuffer format(final Date date, final StringBuffer toAppendTo, final FieldPosition fieldPosition)
	{
		return getPatternFormat().format(date, toAppendTo, fieldPosition);
	}

	@Override
	public Date parse(final String source, final ParsePosition pos)
	{
		return getPatternFormat().parse(source, pos);
	}

	// a stored pattern that is no valid one falls back to the default
	@NotNull
	private SimpleDateFormat getPatternFormat()
	{
		try
		{
			return new SimpleDateFormat(pattern.get());
		}
		catch (IllegalArgumentException e)
		{
			return new SimpleDateFormat(DEFAULT_PATTERN);
		}
	}
}
