package norterex;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

/**
 * The root element of an XML document that a server answered with.
 */
public class XmlElement extends XmlNode {
  XmlElement(@NotNull Element element) {
    super(element);
  }

  /** This element, which is the root of the document it was parsed from. */
  @NotNull
  public XmlElement getRootElement() {
    return this;
  }
}
