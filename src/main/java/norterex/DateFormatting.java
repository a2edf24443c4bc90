package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateFormatting {
    private DateFormatting() {
    }

    /**
     * Formats the date as yyyy-MM-dd, or returns the default for no date.
     */
    @NotNull
    public static String format(@Nullable Date date, @NotNull String defaultValue) {
        if (date == null) {
            return defaultValue;
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
