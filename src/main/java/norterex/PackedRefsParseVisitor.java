/*
 * Gathers parsed entries into two caller-owned lists, object refs into refs and symbolic refs into
 * symbolicRefs. lastName carries the previous name across calls, so names must arrive in strictly
 * ascending order; a duplicate or out-of-order name fails the assertion.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PackedRefsParseVisitor implements RefEntryListener {
  final List refs;
  final List symbolicRefs;
  private String lastName;

  PackedRefsParseVisitor(PackedRefsParser parser, List refs, List symbolicRefs) {
    this.refs = refs;
    this.symbolicRefs = symbolicRefs;
    this.lastName = "";
  }

  @Override
  public void putRef(@NotNull String name, @NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull Path path) {
    Assertions.assertTrue(this.lastName.compareTo(name) < 0);
    this.lastName = name;
    // ORIG_HEAD still advances lastName for the ordering check but is left out of refs.
    if (name.equals("ORIG_HEAD")) {
      return;
    }
    this.refs.add(ObjectRef.create(name, objectId, peeledId));
  }

  @Override
  public void putSymRef(@NotNull String name, @NotNull String targetName, @NotNull Path path) {
    Assertions.assertTrue(this.lastName.compareTo(name) < 0);
    this.lastName = name;
    this.symbolicRefs.add(new SymbolicRef(name, targetName));
  }
}
