/*
 * Read-only view of one build: summary, author, status and hash, plus a parent id and date that
 * may be null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BuildEntry {
  @NotNull
  String getSummary();

  @NotNull
  String getAuthor();

  @Nullable
  ObjectId getParentId();

  @NotNull
  BranchStatus getStatus();

  @Nullable
  Date getDate();

  @NotNull
  String getHash();
}
