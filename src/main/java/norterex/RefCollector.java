/*
 * Sorts visited items into three caller-owned lists: peeled object refs, symbolic refs and comment
 * lines.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class RefCollector implements StoredRefVisitor {
  final List refs;
  final List symbolicRefs;
  final List comments;

  RefCollector(FileRefDatabase database, List refs, List symbolicRefs, List comments) {
    super();
    this.refs = refs;
    this.symbolicRefs = symbolicRefs;
    this.comments = comments;
  }

  @Override
  public void visitRef(@NotNull ObjectRef ref) {
    // Unpeeled refs are rejected with GitRuntimeException, so this collector only fits a source
    // whose object refs all arrive through visitPeeledRef.
    throw new GitRuntimeException();
  }

  @Override
  public void visitPeeledRef(@NotNull ObjectRef ref) {
    refs.add(ref);
  }

  @Override
  public void visitSymbolicRef(@NotNull SymbolicRef symbolicRef) {
    symbolicRefs.add(symbolicRef);
  }

  @Override
  public void visitComment(@NotNull String comment) {
    comments.add(comment);
  }
}
