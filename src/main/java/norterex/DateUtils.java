package norterex;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class DateUtils {
	private DateUtils() {
	}

	/** Whether the date lies no more than the given number of days before now (a date in the future counts too). */
	public static boolean isWithinDays(@NotNull Date date, int days) {
		return System.currentTimeMillis() - date.getTime() <= TimeUnit.DAYS.toMillis(days);
	}
}
