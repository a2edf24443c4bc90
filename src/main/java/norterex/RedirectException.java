/*
 * Asks the caller to retry at location; null means no target was given.
 */
package norterex;

import java.io.IOException;

final class RedirectException extends IOException {
  final String location;

  RedirectException(String location) {
    this.location = location;
  }
}
