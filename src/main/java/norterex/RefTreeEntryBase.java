/*
 * Holds one ref tree entry: a version, its own and remote repository ids, an author, parents, a
 * hosting type and ref storage. Each is a final field, set once in the constructor and returned by
 * a plain getter.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable reference entry with its repository identifiers and metadata.
 *
 * @see RepoId
 */
abstract class RefTreeEntryBase {

  protected final long version;
  /**
   * In buildResult, this id is compared with the current id of the base snapshot's map.
   */
  @NotNull
  protected final RepoId repoId;
  /**
   * When that comparison matches, buildResult rebases the map onto this id.
   */
  @NotNull
  protected final RepoId remoteId;
  @NotNull
  protected final AuthorIdentity author;
  /**
   * The list is stored and returned as given, with no copy, so later changes by the caller show
   * through the getter.
   */
  @NotNull
  protected final List parents;
  @NotNull
  protected final HostingType hostingType;
  @NotNull
  protected final RefStorage refStorage;

  protected RefTreeEntryBase(long version, @NotNull RepoId repoId, @NotNull RepoId remoteId, @NotNull AuthorIdentity author, @NotNull List parents, @NotNull HostingType hostingType, @NotNull RefStorage refStorage) {
    this.version = version;
    this.repoId = repoId;
    this.remoteId = remoteId;
    this.author = author;
    this.parents = parents;
    this.hostingType = hostingType;
    this.refStorage = refStorage;
  }

  public long getVersion() {
    return version;
  }

  @NotNull
  public RepoId getRepoId() {
    return repoId;
  }

  @NotNull
  public RepoId getRemoteId() {
    return remoteId;
  }

  @NotNull
  public AuthorIdentity getAuthor() {
    return author;
  }

  @NotNull
  public List getParents() {
    return parents;
  }

  @NotNull
  public HostingType getHostingType() {
    return hostingType;
  }

  @NotNull
  public RefStorage getRefStorage() {
    return refStorage;
  }
}
