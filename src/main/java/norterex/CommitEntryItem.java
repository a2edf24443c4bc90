package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitEntryItem extends CommitItem implements AnchorSpec {
  final private ObjectId commit;


  public CommitEntryItem(@NotNull ObjectId commit, @NotNull CommitInfo4 commitInfo) {
    super(commitInfo);
    this.commit = commit;
  }

  @Override
  public String getKey() {
    return "commit" + '\u0000' + this.commit.name();
  }

  @Override
  public boolean isTransient() {
    return false;
  }

  @Override
  public String toString() {
    return this.commit.toString();
  }

  @Override
  public synchronized void writeCommitTo(@NotNull CommitSink sink, @NotNull LogEntry entry, @NotNull DateFormats formats) {
    entry.append(ObjectIdFactory.abbreviate(this.commit));
  }

  @Override
  @Nullable
  public synchronized String getCommitId() {
    StringBuilder tmpStringBuilder = new StringBuilder();
    tmpStringBuilder.append(this.commit.name());
    return tmpStringBuilder.toString();
  }

  @NotNull
  public ObjectId getCommit() {
    return commit;
  }
}
