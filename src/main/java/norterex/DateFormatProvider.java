package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Formats dates as the user has chosen.
 */
public interface DateFormatProvider {
    @NotNull
    String format(@NotNull Date date);
}
