package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class GraphNode2 extends Commit {
  public abstract long getTime();

  protected static void copyLinks(GraphNode2 source, GraphNode2 target, Map map) {
    copyMapped(source.parents, target.parents, map);
    copyMapped(source.children, target.children, map);
  }

  private final List<GraphNode2> parents;
  private final List<GraphNode2> children;

  protected GraphNode2(@Nullable Object payload) {
    super(payload);

    this.parents = new ArrayList<>(1);
    this.children = new ArrayList<>(1);
  }

  /*_____ layout ________________________________________________*/

  public final List<GraphNode2> getParents() {
    return Collections.unmodifiableList(parents);
  }

  public final List<GraphNode2> getChildren() {
    return Collections.unmodifiableList(children);
  }

  protected void addParent(GraphNode2 parent) {
    if (parents.contains(parent)) {
      throw new GitRuntimeException(getLabel() + " " + parent);
    }
    parents.add(parent);
    parent.children.add(this);
  }

  protected void removeParent(GraphNode2 parent) {
    Assertions.check(parents.contains(parent));
    Assertions.check(parent.children.contains(this));
    parents.remove(parent);
    parent.children.remove(this);
  }

  private static void copyMapped(Collection source, Collection target, Map map) {
    target.clear();
    Iterator iter = source.iterator();
    while (iter.hasNext()) {
      GraphNode2 n = (GraphNode2) iter.next();
      target.add(Assertions.notNull((GraphNode2) map.get(n)));
    }
  }
}
