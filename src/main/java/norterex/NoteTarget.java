/*
 * A value object holding an optional branch and four optional ref targets: branch, tag, note and
 * remote. Equality and hashing cover all five fields, and toString joins them with semicolons.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class NoteTarget {
  @Nullable private final Branch commit;
  @Nullable private final RefTarget branch;
  @Nullable private final RefTarget tag;
  @Nullable private final RefTarget note;
  @Nullable private final RefTarget remote;

  public NoteTarget(@Nullable Branch commit, @Nullable RefTarget branch, @Nullable RefTarget tag, @Nullable RefTarget note, @Nullable RefTarget remote) {
    this.commit = commit;
    this.branch = branch;
    this.tag = tag;
    this.note = note;
    this.remote = remote;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    // XOR makes the hash independent of field order, so moving a value from one field to another
    // keeps the hash; equals still tells them apart. Equal values in two fields cancel each other.
    hash ^= (commit != null) ? commit.hashCode() : 0;
    hash ^= (branch != null) ? branch.hashCode() : 0;
    hash ^= (tag != null) ? tag.hashCode() : 0;
    hash ^= (note != null) ? note.hashCode() : 0;
    hash ^= (remote != null) ? remote.hashCode() : 0;
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null)
      return false;
    // Requires the exact same class, so a subclass instance never equals a NoteTarget.
    if (o.getClass() != this.getClass())
      return false;
    NoteTarget target = (NoteTarget)o;
    return (Objects.equals(commit, target.commit) && Objects.equals(branch, target.branch) &&
          Objects.equals(tag, target.tag) && Objects.equals(note, target.note) && Objects.equals(remote, target.remote));
  }

  @Override
  public String toString() {
    // Null parts print as "null", e.g. only a tag set gives "null;null;<tag>;null;null".
    return commit + ";" + branch + ";" + tag + ";" + note + ";" + remote;
  }

  @Nullable
  public Branch getCommit() {
    return commit;
  }

  @Nullable
  public RefTarget getTag() {
    return tag;
  }

  @Nullable
  public RefTarget getNote() {
    return note;
  }

  @Nullable
  public RefTarget getRemote() {
    return remote;
  }
}
