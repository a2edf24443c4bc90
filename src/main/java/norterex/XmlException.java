package norterex;

/**
 * Thrown when an XML document can't be read or lacks an expected element.
 */
public class XmlException extends Exception {
  public XmlException(String message) {
    super(message);
  }

  public XmlException(String message, Throwable cause) {
    super(message, cause);
  }
}
