package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The date format the user has chosen.
 */
public interface DateFormatSettingsApi {
    @NotNull
    DateFormat getFormat();
}
