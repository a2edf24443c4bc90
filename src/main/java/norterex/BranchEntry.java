/*
 * Immutable record of the build result chosen for one branch or pull request. It holds the
 * branch's name and status, the commit the result applies to (head), a full name, a date and a
 * hash. It also keeps lists of the underlying build entries, both all of them and grouped by
 * outcome.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchEntry {

  @NotNull
  private final String name;
  @NotNull
  private final BranchStatus status;
  @Nullable
  private final ObjectId head;
  @NotNull
  private final String fullName;
  @Nullable
  private final Date date;
  @NotNull
  private final String hash;
  /**
   * Required list, copied on construction; List.copyOf also rejects null elements.
   */
  @NotNull
  private final List all;
  /**
   * The three grouped lists are null rather than empty when the caller had no entries of that
   * kind.
   */
  @Nullable
  private final List failures;
  @Nullable
  private final List others;
  @Nullable
  private final List successes;

  public BranchEntry(@NotNull String name, @NotNull BranchStatus status, @Nullable ObjectId head, @NotNull String fullName, @Nullable Date date, @NotNull String hash, @NotNull List all, @Nullable List failures, @Nullable List others, @Nullable List successes) {
    this.name = name;
    this.status = status;
    this.head = head;
    this.fullName = fullName;
    this.date = date;
    this.hash = hash;
    this.all = List.copyOf(all);
    this.failures = failures != null ? List.copyOf(failures) : null;
    this.others = others != null ? List.copyOf(others) : null;
    this.successes = successes != null ? List.copyOf(successes) : null;
  }

  @NotNull
  public String getName() {
    return this.name;
  }

  @NotNull
  public BranchStatus getStatus() {
    return this.status;
  }

  @NotNull
  public String getFullName() {
    return this.fullName;
  }

  @Nullable
  public Date getDate() {
    return this.date;
  }

  @NotNull
  public String getHash() {
    return this.hash;
  }

  @NotNull
  public List getAll() {
    return this.all;
  }

  @Nullable
  public List getFailures() {
    return this.failures;
  }

  @Nullable
  public List getOthers() {
    return this.others;
  }

  @Nullable
  public List getSuccesses() {
    return this.successes;
  }

  /**
   * Package-private access to the commit id the result refers to; BranchState compares it with the
   * repository's actual head to detect stale results.
   */
  @Nullable
  ObjectId getRef() {
    return this.head;
  }
}
