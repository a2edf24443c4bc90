package norterex;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dates and date formats that read and write the UTC times of servers and build files.
 */
public final class DateFactory {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private DateFactory() {
    }

    public static DateFormat prepare(@NotNull DateFormat format) {
        format.setTimeZone(UTC);
        format.setLenient(false);
        return format;
    }

    public static DateFormat create(@NotNull DateFormat format) {
        return prepare(format);
    }

    public static DateFormat wrap(@NotNull DateFormat format) {
        return prepare(format);
    }

    public static DateFormat configure(@NotNull DateFormat format) {
        return prepare(format);
    }

    /**
     * @param month 1-based
     */
    public static Date create(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(UTC);
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * Parses a build date like {@code 2026-05-18}; {@code fallback} when it is missing or malformed.
     */
    public static Date parse(@Nullable String text, @NotNull Date fallback) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        try {
            return prepare(new SimpleDateFormat("yyyy-MM-dd")).parse(text.trim());
        } catch (ParseException e) {
            return fallback;
        }
    }
}
