package norterex;

/**
 * A switch met a value that it has no case for.
 */
public class UnhandledCaseException extends IllegalStateException {
  public UnhandledCaseException() {
    super("Unhandled case");
  }
}
