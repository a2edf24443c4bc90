/*
 * Derives a merge request's commits from a local merge commit, taking its second parent as the
 * request head and the merge base of the two parents as the base. verifyRemoteHeads then compares
 * these ids with the ones a server reports and fails on any mismatch.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeRequestCommits {
  private static final Logger log = LoggerFactory.getLogger( "norterex.gitlab" );

  private final ObjectId headCommit;
  @Nullable
  private final ObjectId baseCommit;

  public static MergeRequestCommits create( @NotNull ObjectId commitId, @NotNull PooledRepository repository, @NotNull CancelToken cancelToken )
    throws GitException
  {
    final List<ObjectId> parents = repository.readCommit( commitId ).getParents();
    // Fewer than two parents is rejected; with three or more, only the first two are used.
    if ( parents.size() < 2 ) {
      throw new GitException( "Commit '" + commitId + "' doesn't seem to be a merge request commit." );
    }

    final ObjectId headCommit = parents.getFirst();
    final ObjectId mergeRequestHeadCommit = parents.get( 1 );
    // Zero merge bases yields a null base, one yields that commit, and two or more throw because
    // the base would be ambiguous.
    final List<ObjectId> mergeBases = CommitCertifier.findMergeBases( mergeRequestHeadCommit, headCommit, repository.getObjectDatabase(), cancelToken );
    if ( mergeBases.size() >= 2 ) {
      throw new GitException( "Could not determine unique merge base for '" + headCommit + "' and '" + mergeRequestHeadCommit + "'" );
    }
    final ObjectId baseCommit = mergeBases.size() == 1
      ? mergeBases.getFirst()
      : null;

    // The stored head is the second parent; the first parent only serves to compute the base.
    return new MergeRequestCommits( mergeRequestHeadCommit, baseCommit );
  }

  private MergeRequestCommits( @NotNull ObjectId headCommit, @Nullable ObjectId baseCommit ) {
    this.headCommit = headCommit;
    this.baseCommit = baseCommit;
  }

  public ObjectId getHeadCommit() {
    return headCommit;
  }

  /**
   * SneakyThrows lets the IOException below escape although the method declares no checked
   * exceptions.
   */
  @SneakyThrows
  public void verifyRemoteHeads( String remoteHeadCommit, @Nullable String remoteBaseCommit ) {
    // Ids are compared as name strings; a null local base matches only a null remote base, e.g.
    // local null against remote abc fails.
    final String baseId = this.baseCommit != null
      ? this.baseCommit.name()
      : null;
    if ( !Objects.equals( this.headCommit.name(), remoteHeadCommit )
      || !Objects.equals( baseId, remoteBaseCommit ) )
    {
      log.error( "Expected remote head: " + this.headCommit.name() + ", got: " + remoteHeadCommit + "; remote base: " + baseId + ", got: " + remoteBaseCommit );
      throw new IOException( "Local merge request commits differ from server-side commits. Drop and refetch the Merge Request again." );
    }
  }
}
