package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A server has answered a request with an error status.
 */
public class ResponseException extends RuntimeException {
	private final int statusCode;

	public ResponseException(@NotNull String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
