package norterex;

/**
 * The computation of a diff's blocks failed on inconsistent input.
 */
public class ComputeException extends RuntimeException {
  public ComputeException(String message) {
    super(message);
  }

  public ComputeException(String message, Throwable cause) {
    super(message, cause);
  }
}
