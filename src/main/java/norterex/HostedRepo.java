/*
 * Describes a hosted remote by an optional clone URL, a branch ref and an optional fetch ref, with
 * subclasses supplying the remote id. findRef matches a local remote against the clone URLs by
 * host and by a normalized last-two-segment repository path, and findRefUrl turns that match into
 * a branch ref.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HostedRepo {
  @Nullable
  private final CloneUrls url;

  @NotNull
  private final Branch ref;

  @Nullable
  private final Branch fetchRef;

  @Nullable
  public static RefStorage findRef(@NotNull HostedRepo hostedRemote, @NotNull RemoteInfo searchRemote) {
    CloneUrls hostedRemoteUrl = hostedRemote.url;
    // Without a clone URL nothing can match, so the search ends with null.
    if (hostedRemoteUrl == null) return null;

    // locate the remote
    for (ApiPair<RefStorage, Location> apiPair : CloneUrls.matchRefs(hostedRemoteUrl, searchRemote)) {
      RefStorage ref = apiPair.first;
      Location location = ref.getLocation();
      Location url = apiPair.second;
      // Pairs whose ref has no location, or whose URL differs by SiteIndex.isSameUrl, are skipped;
      // the first pair that also matches by normalized name wins.
      if (location == null || !SiteIndex.isSameUrl(location, url)) {
        continue;
      }
      // compare the normalized repository names
      String remoteName0 = normalizeName(location);
      String remoteName1 = normalizeName(url);
      if (Objects.equals(remoteName0, remoteName1)) {
        return ref;
      }
    }
    return null;
  }

  @Nullable
  public static Branch findRefUrl(@NotNull HostedRepo hostedRemote, @NotNull RemoteInfo searchRemote) {
    RefStorage ref = HostedRepo.findRef(hostedRemote, searchRemote);
    if (ref == null) return null;

    return Branch.create(ref, hostedRemote.getRef());
  }

  @Nullable
  protected abstract RepoId findRemote();

  protected HostedRepo(@Nullable CloneUrls url, @NotNull Branch ref, @Nullable Branch fetchRef) {
    Checks.verify(ref.isBranch(), String.valueOf(ref));
    this.url = url;
    this.ref = ref;
    this.fetchRef = fetchRef;
  }

  @Override
  public String toString() {
    return findRemote() + " (url=" + url + ";ref=" + ref + ";fetchRef=" + fetchRef + ')';
  }

  @Override
  public int hashCode() {
    // XOR of the four parts stays consistent with equals, which compares the same values;
    // findRemote is evaluated on each call.
    return java.util.Objects.hash(findRemote()) ^
           (url != null ? url.hashCode() : 0) ^
           ref.hashCode() ^
           (fetchRef != null ? fetchRef.hashCode() : 0);
  }

  @Override
  public boolean equals(Object o) {
    // Exact class comparison makes instances of different subclasses unequal even with equal
    // fields.
    if (o == null || o.getClass() != getClass()) return false;
    HostedRepo that = (HostedRepo)o;

    return java.util.Objects.equals(this.findRemote(), that.findRemote()) &&
           java.util.Objects.equals(this.url, that.url) &&
           java.util.Objects.equals(this.ref, that.ref) &&
           java.util.Objects.equals(this.fetchRef, that.fetchRef);
  }

  @Nullable
  public final CloneUrls getUrl() {
    return url;
  }

  @NotNull
  public final Branch getRef() {
    return ref;
  }

  @Nullable
  public final Branch getFetchRef() {
    return fetchRef;
  }

  /**
   * Builds simplified name for comparisons.
   * <ul>
   *   <li>Lowercase name without leading slash and ".git" suffix.</li>
   *   <li>Use the last two segments to check (e.g. "a/r/b/c" -> "b/c"; "a/b" -> "a/b").</li>
   * </ul>
   */
  @NotNull
  private static String normalizeName(@NotNull Location location) {
    String name = location.getPath(false).toLowerCase();
    if (name.startsWith("/")) {
      name = name.substring(1);
    }
    // Keeps the last two segments: "a/r/b/c.git" has slashes before "c" and "b", so it becomes
    // "b/c.git"; "a/b" has no earlier slash and stays whole.
    int lastSlash = name.lastIndexOf('/');
    if (lastSlash >= 0) {
      int prevSlash = name.lastIndexOf('/', lastSlash - 1);
      if (prevSlash >= 0) {
        name = name.substring(prevSlash + 1);
      }
    }
    // The suffix is cut after the segment cut, so "b/c.git" ends as "b/c"; lowercasing first makes
    // ".GIT" match too.
    if (name.endsWith(".git")) {
      name = name.substring(0, name.length() - 4);
    }
    return name;
  }

}
