package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A commit of a pull request side as Bitbucket names it, possibly by an abbreviated hash; the full id is asked
 * from Bitbucket when first needed.
 */
final class BitbucketCommitRef implements SourceCommit {
  @NotNull
  private final String hash;
  @NotNull
  private final BitbucketRepository repository;
  @NotNull
  private final PullRequestService service;
  @Nullable
  private ObjectId id;

  BitbucketCommitRef(@NotNull String hash, @NotNull BitbucketRepository repository, @NotNull PullRequestService service) {
    this.hash = hash;
    this.repository = repository;
    this.service = service;
  }

  /**
   * The IOException of the lookup passes through undeclared.
   */
  @NotNull
  @Override
  @SneakyThrows(IOException.class)
  public synchronized ObjectId getId() {
    // Resolved once, under the lock. A failed lookup leaves id unset, so the next call tries
    // again.
    if (id == null) {
      String fullHash = hash;
      // A full hash has two hex digits per raw byte, e.g. 40 for 20 bytes; anything shorter is
      // abbreviated and asked from Bitbucket.
      if (hash.length() < service.idFactory.getRawLength() * 2) {
        JSONObject commit = (JSONObject) service.forRepository(repository).getRemote("commit/" + hash, JSONObject.class);
        fullHash = JsonUtil.getRequired(commit, "hash", String.class);
      }
      id = service.idFactory.fromStringChecked(fullHash);
    }
    return id;
  }
}
