package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The server has refused what the user entered.
 */
public class InvalidInputException extends UserException {
	public InvalidInputException(@NotNull String message, @NotNull String details) {
		super(message, details);
	}
}
