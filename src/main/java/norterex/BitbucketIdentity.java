package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Who signs in to a Bitbucket server and where: accounts with equal identities share their connection parameters.
 */
public interface BitbucketIdentity {
  @Nullable
  String getOwner();

  @Nullable
  Location getLocation();
}
