/*
 * IOException carrying the HTTP status code of a failed request, keeping the original exception as
 * cause and reusing its message.
 */
package norterex;

import java.io.IOException;

public final class HttpStatusException extends IOException {
  private final int statusCode;

  HttpStatusException(IOException original, int responseCode) {
    super(original.getMessage(), original);
    statusCode = responseCode;
  }

  /**
   * Wraps the original in a new IOException with the given message, so the chain runs message,
   * then original.
   */
  static HttpStatusException create(String message, IOException original, int responseCode) {
    return new HttpStatusException(new IOException(message, original), responseCode);
  }

  protected int getStatusCode() {
    return statusCode;
  }
}
