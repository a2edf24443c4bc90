/*
 * Receives stored ref data piece by piece: plain, peeled and symbolic refs, and comments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface StoredRefVisitor {
  void visitRef(@NotNull ObjectRef ref);

  void visitPeeledRef(@NotNull ObjectRef ref);

  void visitSymbolicRef(@NotNull SymbolicRef symbolicRef);

  void visitComment(@NotNull String comment);
}
