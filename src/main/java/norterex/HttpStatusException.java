package norterex;

import java.io.IOException;

public final class HttpStatusException extends IOException {
  private final int statusCode;

  HttpStatusException(IOException original, int responseCode) {
    super(original.getMessage(), original);
    statusCode = responseCode;
  }

  protected int getStatusCode() {
    return statusCode;
  }
}
