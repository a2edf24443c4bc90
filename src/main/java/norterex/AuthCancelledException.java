package norterex;

public class AuthCancelledException extends CancelledException {

  public AuthCancelledException() {
    super("Authentication cancelled");
  }
}
