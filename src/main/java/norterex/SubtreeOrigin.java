/*
 * Value describing one subtree merge: the merge commit, an optional mainline commit, the split
 * subtree commit and the directory prefix. parse builds one from the trailer lines of a commit
 * message, and create rebuilds one from cached fields. Equality and hashing cover all four fields.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeOrigin {
  private final ObjectId merge;
  private final ObjectId mainline;
  private final ObjectId subtree;
  private final ContextRef prefix;

  @Nullable
  public static SubtreeOrigin parse(@NotNull ObjectId merge, @NotNull String message, @NotNull ObjectIdFactory refs) {
    // Only text from the first git-subtree-dir marker onward is scanned; a message without that
    // marker yields null.
    int subtreeIndexStart = message.indexOf("git-subtree-dir: ");
    if (subtreeIndexStart < 0) {
      return null;
    }

    String subtreeBlock = message.substring(subtreeIndexStart);
    // CRLF is normalized so that splitting on newline leaves no trailing carriage return to break
    // the key and id matches.
    String subtreeBlockFixed = subtreeBlock.replace("\r\n", "\n");
    List lines = StringUtil.split(subtreeBlockFixed, "\n", false);
    ContextRef prefix = null;
    ObjectId mainline = null;
    ObjectId subtree = null;
    Iterator iterator = lines.iterator();

    // A repeated key overrides its earlier value, and ids that refs rejects become null. Example:
    // a dir line of lib, a valid split id and no mainline line give an origin with prefix lib and
    // a null mainline.
    while(iterator.hasNext()) {
      String line = (String)iterator.next();
      if (line.startsWith("git-subtree-dir: ")) {
        prefix = ContextRef.fromString(line.substring("git-subtree-dir: ".length()));
      } else if (line.startsWith("git-subtree-mainline: ")) {
        String idString = line.substring("git-subtree-mainline: ".length());
        mainline = refs.isValid(idString) ? refs.fromStringOrNull(idString) : null;
      } else if (line.startsWith("git-subtree-split: ")) {
        String idString = line.substring("git-subtree-split: ".length());
        subtree = refs.isValid(idString) ? refs.fromStringOrNull(idString) : null;
      }
    }

    // Mainline may be null, but a missing prefix or split id yields null.
    return prefix != null && subtree != null ? new SubtreeOrigin(merge, mainline, subtree, prefix) : null;
  }

  static SubtreeOrigin create(@NotNull ObjectId merge, @Nullable ObjectId mainline, @NotNull ObjectId subtree, @NotNull ContextRef prefix) {
    return new SubtreeOrigin(merge, mainline, subtree, prefix);
  }

  private SubtreeOrigin(@NotNull ObjectId merge, @Nullable ObjectId mainline, @NotNull ObjectId subtree, @NotNull ContextRef prefix) {
    this.merge = merge;
    this.mainline = mainline;
    this.subtree = subtree;
    this.prefix = prefix;
  }

  @Override
  public boolean equals(Object o) {
    // Requires an exact class match, so a subclass instance is never equal.
    if (o != null && o.getClass() == SubtreeOrigin.class) {
      SubtreeOrigin that = (SubtreeOrigin)o;
      return Objects.equals(this.prefix, that.prefix) && Objects.equals(this.merge, that.merge) && Objects.equals(this.mainline, that.mainline) && Objects.equals(this.subtree, that.subtree);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Objects.hashCode lets a null mainline hash as 0.
    return this.prefix.hashCode() ^ this.merge.hashCode() ^ Objects.hashCode(this.mainline) ^ this.subtree.hashCode();
  }

  @Override
  public String toString() {
    return "prefix=" + this.prefix + ";merge=" + this.merge + ";mainline=" + this.mainline + ";subtree=" + this.subtree;
  }

  public ObjectId getMerge() {
    return this.merge;
  }

  @Nullable
  public ObjectId getMainline() {
    return this.mainline;
  }

  public ObjectId getSubtree() {
    return this.subtree;
  }

  public ContextRef getPrefix() {
    return this.prefix;
  }
}
