package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The category of a ref among the roots of the log: git-flow branches, other local branches, tags, remote refs.
 */
public enum FlowRefKind {
  BRANCH, FEATURE, HOTFIX, RELEASE, SUPPORT, LOCAL_BRANCH, SUBTREE, LOCAL_TAG, META, OTHER, REMOTE;

  /**
   * @param depthLimit local branches whose names have more levels are grouped as {@link #SUBTREE}
   * @return the kind and, for a remote ref, its remote; null if the filter rejects the ref
   */
  @Nullable
  public static BaseInfo resolve(@NotNull Branch ref, @NotNull RefNameFilter filter, @Nullable BranchPrefixes prefixes,
                                 @NotNull RemoteInfo remoteInfo, int depthLimit) {
    if (!filter.accept(ref)) {
      return null;
    }
    if (ref.isRemote()) {
      return new BaseInfo(REMOTE, ref.getRemote());
    }
    if (ref.isTag()) {
      return new BaseInfo(LOCAL_TAG, null);
    }
    if (!ref.isLocal()) {
      return new BaseInfo(ref.isNote() ? META : OTHER, null);
    }
    final String name = ref.getShortName();
    if (prefixes != null) {
      if (ref.equals(prefixes.getMasterBranch()) || ref.equals(prefixes.getDevelopBranch())) {
        return new BaseInfo(BRANCH, null);
      }
      if (startsWith(name, prefixes.getFeaturePrefix())) {
        return new BaseInfo(FEATURE, null);
      }
      if (startsWith(name, prefixes.getHotfixPrefix())) {
        return new BaseInfo(HOTFIX, null);
      }
      if (startsWith(name, prefixes.getReleasePrefix())) {
        return new BaseInfo(RELEASE, null);
      }
      if (startsWith(name, prefixes.getSupportPrefix())) {
        return new BaseInfo(SUPPORT, null);
      }
    }
    if (depthLimit > 0 && name.split("/").length > depthLimit) {
      return new BaseInfo(SUBTREE, null);
    }
    return new BaseInfo(LOCAL_BRANCH, null);
  }

  private static boolean startsWith(@NotNull String name, @Nullable String prefix) {
    return prefix != null && !prefix.isEmpty() && name.startsWith(prefix);
  }
}
