package norterex;

/**
 * What kind of problem an error points at, so that the user can be sent to where it is set up.
 */
public enum ErrorKind {
  /** The Git executable or the credentials it runs with. */
  EXECUTABLE
}
