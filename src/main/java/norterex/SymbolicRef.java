/*
 * A ref that points at another ref by name. update, or the four-argument constructor, can later
 * resolve it to a concrete target ref and object id. Until then getLeaf returns the ref itself.
 * equals compares the target name, the resolved target and the object id.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SymbolicRef extends StoredRef {
  /**
   * Holds the target's name; this ref's own name is passed to the superclass and read through
   * getRefName.
   */
  @NotNull
  private final String name;
  @Nullable
  private StoredRef target;
  /**
   * Null until update or the four-argument constructor supplies it.
   */
  private ObjectId objectId;

  public SymbolicRef(@NotNull String refName, @NotNull String targetName) {
    this(refName, targetName, null, null);
  }

  SymbolicRef(@NotNull String refName, @NotNull String targetName, @Nullable StoredRef target, @Nullable ObjectId objectId) {
    super(refName);
    this.name = targetName;
    this.target = target;
    this.objectId = objectId;
  }

  @Override
  public int hashCode() {
    // Only the target name is mixed in, not target or objectId, so refs that are equal still hash
    // alike, and update does not change the hash.
    return super.hashCode() ^ this.name.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) {
      return false;
    }
    SymbolicRef other = (SymbolicRef)o;
    return Objects.equals(this.name, other.name)
        && Objects.equals(this.objectId, other.objectId)
        && Objects.equals(this.target, other.target);
  }

  @Override
  public String toString() {
    // Unresolved HEAD to refs/heads/main prints "HEAD -> refs/heads/main". Once resolved, the
    // target's text is shown, followed by "[refs/heads/main]" when that text differs from the name
    // and by "[id]" when objectId differs from the target's id.
    return this.getRefName() + " -> " + (this.target != null ? this.target.toString() : this.name)
        + (this.target != null && !Objects.equals(this.name, this.target.toString()) ? " [" + this.name + "]" : "")
        + (this.target != null && !Objects.equals(this.objectId, this.target.getObjectId()) ? " [" + this.objectId + "]" : "");
  }

  @NotNull
  @Override
  public ObjectId getObjectId() {
    return this.objectId;
  }

  @Override
  public boolean isSymbolic() {
    return true;
  }

  @Override
  public boolean isPeeled() {
    return false;
  }

  @Nullable
  @Override
  public ObjectId getPeeledId() {
    return null;
  }

  @NotNull
  @Override
  public StoredRef getLeaf() {
    // The stored target is returned as is, without following it further.
    return this.target != null ? this.target : this;
  }

  @NotNull
  String getName() {
    return this.name;
  }

  /**
   * Resolves in place, so equals results can change after this call.
   */
  void update(@Nullable StoredRef target, @NotNull ObjectId objectId) {
    this.target = target;
    this.objectId = objectId;
  }
}
