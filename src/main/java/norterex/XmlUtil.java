/*
 * Looks up element children by tag name. findChild returns the first match or null, child turns
 * that null into an XmlException naming both tags, and children returns all matches in document
 * order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class XmlUtil {
  private XmlUtil() {
  }

  @NotNull
  static XmlNode child(@NotNull XmlNode parent, @NotNull String name) throws XmlException {
    final XmlNode child = findChild(parent, name);
    if (child == null) {
      throw new XmlException("Element <" + parent.getName() + "> has no child <" + name + ">");
    }
    return child;
  }

  @Nullable
  static XmlNode findChild(@NotNull XmlNode parent, @NotNull String name) {
    // Only direct element children are searched, not deeper descendants.
    for (XmlNode child : parent.getChildren()) {
      if (child.getName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  @NotNull
  static List<XmlNode> children(@NotNull XmlNode parent, @NotNull String name) {
    final List<XmlNode> result = new ArrayList<>();
    for (XmlNode child : parent.getChildren()) {
      if (child.getName().equals(name)) {
        result.add(child);
      }
    }
    return result;
  }
}
