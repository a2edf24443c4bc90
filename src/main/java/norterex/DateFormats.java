/*
 * Funnels every format request to the one DateFormat of getDateFormatSettings. The long, date,
 * date-time and short getters all return that same format, and the other defaults return this
 * object itself, so only getDateFormatSettings needs implementing.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

// Gives access to the date formats the user has chosen.
public interface DateFormats {
    @NotNull
    DateFormatSettingsApi getDateFormatSettings();

    @NotNull
    default DateFormats getCurrent() {
        return this;
    }

    @NotNull
    default DateFormats getFormats() {
        return this;
    }

    @NotNull
    default DateFormats getLongFormat() {
        return this;
    }

    @NotNull
    default DateFormat getFormat() {
        return getDateFormatSettings().getFormat();
    }

    @NotNull
    default DateFormat getDateFormat() {
        return getFormat();
    }

    @NotNull
    default DateFormat getDateTimeFormat() {
        return getFormat();
    }

    @NotNull
    default DateFormat getShortFormat() {
        return getFormat();
    }
}
