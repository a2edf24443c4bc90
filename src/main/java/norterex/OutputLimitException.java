/*
 * Signals that a command's output went over the allowed byte limit.
 */
package norterex;

public class OutputLimitException extends GitException {
	public OutputLimitException() {
		super();
	}

	public OutputLimitException(Throwable cause) {
		super(cause);
	}
}
