/*
 * Links commits of a graph to their parents and children in both directions, so each link added or
 * removed through one commit also updates the other commit's list. copyLinks rebuilds one commit's
 * links from another's through a map from old commits to new ones. Subclasses supply the commit
 * time.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractLinkedCommit extends Commit {
  public abstract long getTime();

  /**
   * Each commit linked from source needs an entry in map; one without an entry reaches
   * Assertions.notNull as null. Target's own links are cleared before copying.
   */
  protected static void copyLinks(AbstractLinkedCommit source, AbstractLinkedCommit target, Map map) {
    copyMapped(source.parents, target.parents, map);
    copyMapped(source.children, target.children, map);
  }

  private final List<AbstractLinkedCommit> parents;
  private final List<AbstractLinkedCommit> children;

  protected AbstractLinkedCommit(@Nullable Object payload) {
    super(payload);

    this.parents = new ArrayList<>(1);
    this.children = new ArrayList<>(1);
  }

  /*_____ layout ________________________________________________*/

  public final List<AbstractLinkedCommit> getParents() {
    return Collections.unmodifiableList(parents);
  }

  public final List<AbstractLinkedCommit> getChildren() {
    return Collections.unmodifiableList(children);
  }

  protected void addParent(AbstractLinkedCommit parent) {
    // A parent can be linked only once, so a repeat throws and parents holds no duplicates. The
    // parent's children list gains this commit in the same step.
    if (parents.contains(parent)) {
      throw new GitRuntimeException(getLabel() + " " + parent);
    }
    parents.add(parent);
    parent.children.add(this);
  }

  protected void removeParent(AbstractLinkedCommit parent) {
    // Both sides of the link are checked before either list changes, so the two lists stay
    // mirrored.
    Assertions.check(parents.contains(parent));
    Assertions.check(parent.children.contains(this));
    parents.remove(parent);
    parent.children.remove(this);
  }

  private static void copyMapped(Collection source, Collection target, Map map) {
    target.clear();
    Iterator iter = source.iterator();
    while (iter.hasNext()) {
      AbstractLinkedCommit n = (AbstractLinkedCommit) iter.next();
      target.add(Assertions.notNull((AbstractLinkedCommit) map.get(n)));
    }
  }
}
