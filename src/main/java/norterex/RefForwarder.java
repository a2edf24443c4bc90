/*
 * Passes every visited ref, whether unpeeled, peeled or symbolic, to one RefProcessor in visit
 * order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefForwarder implements StoredRefVisitor {
  final RefProcessor processor;

  RefForwarder(FileRefDatabase database, RefProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void visitRef(@NotNull ObjectRef ref) {
    processor.processRef(ref);
  }

  @Override
  public void visitPeeledRef(@NotNull ObjectRef ref) {
    processor.processRef(ref);
  }

  @Override
  public void visitSymbolicRef(@NotNull SymbolicRef symbolicRef) {
    processor.processRef(symbolicRef);
  }

  /**
   * Comments hold no ref, so they are dropped instead of forwarded.
   */
  @Override
  public void visitComment(@NotNull String comment) {
  }
}
