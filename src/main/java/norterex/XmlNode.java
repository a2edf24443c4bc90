/*
 * Wraps a DOM element and reads its tag name, trimmed text, attributes and element children,
 * wrapping each child anew on every call.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a parsed XML document.
 */
public class XmlNode {
  @NotNull
  final Element element;

  XmlNode(@NotNull Element element) {
    this.element = element;
  }

  @NotNull
  public String getName() {
    return element.getTagName();
  }

  @NotNull
  public String getText() {
    // getTextContent joins the text of all descendants, and only leading and trailing whitespace
    // is cut.
    return element.getTextContent().trim();
  }

  @Nullable
  public String getAttribute(@NotNull String name) {
    // hasAttribute tells a missing attribute, returned as null, from an empty one, since DOM
    // getAttribute yields "" for both.
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  @NotNull
  public List<XmlNode> getChildren() {
    final List<XmlNode> children = new ArrayList<>();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element e) {
        children.add(new XmlNode(e));
      }
    }
    return children;
  }

  @NotNull
  public Iterator<XmlNode> childIterator() {
    return getChildren().iterator();
  }
}
