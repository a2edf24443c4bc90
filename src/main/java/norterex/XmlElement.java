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
}
