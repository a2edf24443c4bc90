package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the commit net could not be found in the repository.
 */
public class MissingCommitException extends GitException {
  @NotNull
  private final Commit3 commit;

  public MissingCommitException(@NotNull Commit3 commit) {
    super("Missing commit " + commit.getId().name());
    this.commit = commit;
  }

  @NotNull
  public Commit3 getCommit() {
    return commit;
  }
}
