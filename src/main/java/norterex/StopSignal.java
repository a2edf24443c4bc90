package norterex;

/**
 * Thrown by a page handler to stop reading further pages, e.g. when the configured limit has been reached.
 */
public class StopSignal extends RuntimeException {
  public StopSignal() {
    super(null, null, false, false);
  }
}
