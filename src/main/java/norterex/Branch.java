package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a Git ref: a local or remote branch, a tag, a note ref or a special ref like {@code HEAD}.
 * Instances are equal when their full names are equal.
 */
public final class Branch implements NamedObject, RefName, BranchRef {
    public static final String R_REFS = "refs/";
    public static final String R_HEADS = "refs/heads/";
    public static final String R_REMOTES = "refs/remotes/";
    public static final String R_TAGS = "refs/tags/";
    public static final String R_NOTES = "refs/notes/";

    public static final Branch HEAD = new Branch("HEAD");
    public static final Branch DETACHED = HEAD;
    public static final Branch NONE = new Branch("");
    public static final Branch EMPTY = NONE;
    public static final Branch DEFAULT = new Branch(R_HEADS + "main");
    public static final Branch REMOTE_HEAD = new Branch(R_REMOTES + "origin/HEAD");

    @NotNull
    private final String name;

    private Branch(@NotNull String name) {
        this.name = name;
    }

    // ---- creation ----

    /** A ref of the given full name, e.g. {@code refs/heads/main} or {@code HEAD}. */
    @NotNull
    public static Branch of(@NotNull String fullName) {
        return fullName.equals(HEAD.name) ? HEAD : new Branch(fullName);
    }

    @NotNull
    public static Branch create(@NotNull String fullName) {
        return of(fullName);
    }

    @NotNull
    public static Branch fromRef(@NotNull String fullName) {
        return of(fullName);
    }

    @NotNull
    public static Branch parseRef(@NotNull String fullName) {
        return parse(fullName);
    }

    /** Bitbucket names refs by their full name, its "id". */
    @NotNull
    public static Branch fromId(@NotNull String id) {
        return parse(id);
    }

    /** A full ref name stays as it is, a short one names a local branch. */
    @NotNull
    public static Branch parse(@NotNull String name) {
        return name.startsWith(R_REFS) || name.equals(HEAD.name) ? of(name) : local(name);
    }

    @NotNull
    public static Branch local(@NotNull String shortName) {
        return of(R_HEADS + shortName);
    }

    @NotNull
    public static Branch fromName(@NotNull String shortName) {
        return parse(shortName);
    }

    @NotNull
    public static Branch named(@NotNull String shortName) {
        return parse(shortName);
    }

    @NotNull
    public static Branch forTag(@NotNull String tagName) {
        return of(R_TAGS + tagName);
    }

    /** The remote-tracking branch {@code refs/remotes/REMOTE/NAME}. */
    @NotNull
    public static Branch remoteBranch(@NotNull String remoteName, @NotNull String branchName) {
        return of(R_REMOTES + remoteName + "/" + branchName);
    }

    @NotNull
    public static Branch remoteBranch(@NotNull String remoteName, @NotNull Branch branch) {
        return remoteBranch(remoteName, branch.getLocalName());
    }

    @NotNull
    public static Branch remote(@NotNull String remoteName, @NotNull String branchName) {
        return remoteBranch(remoteName, branchName);
    }

    @NotNull
    public static Branch remote(@NotNull RefStorage remote, @NotNull Branch branch) {
        return remoteBranch(remote.getName(), branch);
    }

    @NotNull
    public static Branch create(@NotNull String remoteName, @NotNull Branch branch) {
        return remoteBranch(remoteName, branch);
    }

    @NotNull
    public static Branch create(@NotNull RefStorage remote, @NotNull Branch branch) {
        return remote(remote, branch);
    }

    @NotNull
    public static Branch createRemote(@NotNull String remoteName, @NotNull String branchName) {
        return remoteBranch(remoteName, branchName);
    }

    @NotNull
    public static Branch createRemote(@NotNull String remoteName, @NotNull Branch branch) {
        return remoteBranch(remoteName, branch);
    }

    @NotNull
    public static Branch remoteTracking(@NotNull RefStorage remote, @NotNull Branch branch) {
        return remote(remote, branch);
    }

    @NotNull
    public static Branch toRemote(@NotNull RefStorage remote, @NotNull Branch local) {
        return remote(remote, local);
    }

    @NotNull
    public static Branch forRemote(@NotNull UserIdentity remote, @NotNull Branch branch) {
        return remoteBranch(remote.getName(), branch);
    }

    @NotNull
    public static Branch forRemote(@NotNull LocationSource remote, @NotNull Branch branch) {
        return remoteBranch(remote.getLocationString(), branch);
    }

    @NotNull
    public static Branch forRemote(@NotNull String remoteName, @NotNull Branch branch) {
        return remoteBranch(remoteName, branch);
    }

    @NotNull
    public static Branch of(@NotNull RefStorage remote, @NotNull Branch branch) {
        return remoteBranch(remote.getName(), branch);
    }

    @NotNull
    public static Branch of(@NotNull RemoteLocation location, @NotNull Branch branch) {
        return remoteBranch(location.getRemote().getLocalName(), branch);
    }

    /** The remote-tracking branch of the given branch of the given remote, where a remote is known. */
    @NotNull
    public static Branch qualify(@Nullable UserIdentity remote, @NotNull Branch branch) {
        return remote != null && !branch.isRemote() ? forRemote(remote, branch) : branch;
    }

    @NotNull
    public static Branch qualify(@Nullable String remoteName, @NotNull Branch branch) {
        return remoteName != null && !branch.isRemote() ? remoteBranch(remoteName, branch) : branch;
    }

    @NotNull
    public static Branch withPrefix(@Nullable String remoteName, @NotNull Branch branch) {
        return qualify(remoteName, branch);
    }

    /** The local branch of a remote-tracking branch; other refs stay as they are. */
    @NotNull
    public static Branch toLocal(@NotNull Branch branch) {
        return branch.isRemote() ? local(branch.getLocalName()) : branch;
    }

    @NotNull
    public static Branch toLocal(@NotNull Branch branch, boolean keepOthers) {
        if (branch.isRemote() || branch.isLocal()) {
            return toLocal(branch);
        }
        return keepOthers ? branch : local(branch.getShortName());
    }

    @NotNull
    public static Branch toLocal(@NotNull LocationSource remote, @NotNull Branch branch) {
        return toLocal(branch);
    }

    @NotNull
    public static Branch fromBranch(@NotNull Branch branch, boolean remote) {
        return remote ? toRemote(branch) : toLocal(branch);
    }

    /** The branch of the remote {@code origin} for a local branch; other refs stay as they are. */
    @NotNull
    public static Branch toRemote(@NotNull Branch branch) {
        return branch.isLocal() ? remoteBranch("origin", branch) : branch;
    }

    @NotNull
    public static Branch toRemoteSide(@NotNull Branch branch) {
        return toRemote(branch);
    }

    @NotNull
    public static Branch remoteCounterpart(@NotNull Branch branch) {
        return branch.isRemote() ? toLocal(branch) : toRemote(branch);
    }

    @NotNull
    public static Branch normalize(@NotNull Branch branch) {
        return branch.isQualified() || branch == HEAD ? branch : local(branch.name);
    }

    /** The ref of the branch in the repository it lives in: a remote-tracking branch is a local branch of its remote. */
    @NotNull
    public static Branch toRefName(@NotNull Branch branch) {
        return toLocal(branch);
    }

    @NotNull
    public static String nameOf(@NotNull NamedRef ref) {
        // git checks a local branch out by its short name; by its full name it would detach HEAD
        return ref instanceof Branch branch && branch.isLocal() ? branch.getShortName() : ref.getName();
    }

    @Nullable
    public static String remoteNameOf(@NotNull Branch branch) {
        return branch.getRemoteName();
    }

    public static boolean isHidden(@NotNull Branch branch) {
        return branch.isHidden();
    }

    /** Whether the name is a valid ref name according to git check-ref-format. */
    public static boolean isValidName(@NotNull String name) {
        if (name.isEmpty() || name.startsWith("/") || name.endsWith("/") || name.endsWith(".") || name.endsWith(".lock")
            || name.contains("..") || name.contains("//") || name.contains("@{") || name.equals("@")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (c < 32 || c == 127 || " ~^:?*[\\".indexOf(c) >= 0) {
                return false;
            }
        }
        for (String part : name.split("/")) {
            if (part.startsWith(".")) {
                return false;
            }
        }
        return true;
    }

    // ---- names ----

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public String name() {
        return name;
    }

    @NotNull
    public String getFullName() {
        return name;
    }

    @NotNull
    public String getRefName() {
        return name;
    }

    @NotNull
    public String refName() {
        return name;
    }

    @NotNull
    public String getId() {
        return name;
    }

    @NotNull
    public String getPath() {
        return name;
    }

    /** The name without {@code refs/}. */
    @NotNull
    public String getRelativeName() {
        return name.startsWith(R_REFS) ? name.substring(R_REFS.length()) : name;
    }

    /** The name without {@code refs/heads/}, {@code refs/remotes/}, {@code refs/tags/} or {@code refs/}. */
    @NotNull
    @Override
    public String getShortName() {
        for (String prefix : new String[]{R_HEADS, R_REMOTES, R_TAGS}) {
            if (name.startsWith(prefix)) {
                return name.substring(prefix.length());
            }
        }
        return getRelativeName();
    }

    @NotNull
    public String shortName() {
        return getShortName();
    }

    @NotNull
    public String getDisplayName() {
        return usesFullName() ? name : getShortName();
    }

    /** The branch name without the remote for a remote-tracking branch, else the short name. */
    @NotNull
    public String getLocalName() {
        final String shortName = getShortName();
        if (isRemote()) {
            final int slash = shortName.indexOf('/');
            return slash >= 0 ? shortName.substring(slash + 1) : shortName;
        }
        return shortName;
    }

    // ---- the remote of a remote-tracking branch ----

    @Nullable
    public String getRemoteName() {
        if (!isRemote()) {
            return null;
        }
        final String shortName = getShortName();
        final int slash = shortName.indexOf('/');
        return slash >= 0 ? shortName.substring(0, slash) : shortName;
    }

    @Nullable
    public UserIdentity getRemoteIdentity() {
        final String remoteName = getRemoteName();
        return remoteName != null ? new UserIdentity(remoteName) : null;
    }

    @Nullable
    public UserIdentity getRemote() {
        return getRemoteIdentity();
    }

    @Nullable
    public UserIdentity getIdentity() {
        return getRemoteIdentity();
    }

    @Nullable
    public UserIdentity getUserIdentity() {
        return getRemoteIdentity();
    }

    @Nullable
    public UserIdentity getOwner() {
        return getRemoteIdentity();
    }

    @Nullable
    public UserIdentity getTracking() {
        return getRemoteIdentity();
    }

    @Nullable
    public UserIdentity getUpstreamIdentity() {
        return getRemoteIdentity();
    }

    // ---- kinds ----

    /** The commit the ref points to in the ref state, null if it is not there. */
    @Nullable
    public ObjectId resolve(@NotNull RepoRefState refState) {
        return refState.objectIdOf(this);
    }

    public boolean isLocal() {
        return name.startsWith(R_HEADS);
    }

    public boolean isLocalBranch() {
        return isLocal();
    }

    public boolean isLocalOnly() {
        return isLocal();
    }

    public boolean isRemote() {
        return name.startsWith(R_REMOTES);
    }

    public boolean isRemoteBranch() {
        return isRemote();
    }

    public boolean isRemoteRef() {
        return isRemote();
    }

    public boolean isRemoteTracking() {
        return isRemote();
    }

    /** Whether this is a remote-tracking branch which a local branch may track. */
    public boolean isTracking() {
        return isRemote() && !isRemoteHead();
    }

    /** Whether this is a local branch which may track a remote-tracking branch. */
    public boolean isTracked() {
        return isLocal();
    }

    public boolean hasUpstream() {
        return isLocal();
    }

    public boolean isRemoteHead() {
        return isRemote() && name.endsWith("/HEAD");
    }

    public boolean isBranch() {
        return isLocal() || isRemote();
    }

    public boolean isTag() {
        return name.startsWith(R_TAGS);
    }

    public boolean isNote() {
        return name.startsWith(R_NOTES);
    }

    public boolean isHead() {
        return this == HEAD || name.equals(HEAD.name);
    }

    /** HEAD can neither be deleted nor renamed. */
    public boolean isLocked() {
        return isHead();
    }

    public boolean isQualified() {
        return name.startsWith(R_REFS);
    }

    /** A ref outside of {@code refs/}, like {@code HEAD} or {@code FETCH_HEAD}. */
    public boolean isSpecial() {
        return !name.isEmpty() && !isQualified();
    }

    /** A ref in {@code refs/} which is no branch, tag or note, e.g. {@code refs/stash}. */
    public boolean isOtherRef() {
        return isQualified() && !isBranch() && !isTag() && !isNote();
    }

    /** Peeled tags and refs that git keeps for itself are not shown. */
    public boolean isHidden() {
        return name.endsWith("^{}") || name.startsWith("refs/prefetch/") || name.startsWith("refs/original/");
    }

    public boolean isValid() {
        return isHead() || isValidName(name);
    }

    /** The conventional name of the main branch. */
    public boolean isMain() {
        final String localName = getLocalName();
        return isBranch() && (localName.equals("main") || localName.equals("master"));
    }

    /** HEAD itself, shown at its commit only when no branch there is checked out. */
    public boolean isDefault() {
        return isHead();
    }

    /** Local branches are preferred over other refs to name a commit. */
    public boolean isPreferred() {
        return isLocal();
    }

    /** Only local branches may be moved to another commit, e.g. to the newest version of a pull request. */
    public boolean isReplaceable() {
        return isLocal();
    }

    public boolean usesFullName() {
        return !isBranch() && !isTag();
    }

    /** Only tags are signed: their label tells a signed tag from a plain one. */
    public boolean supportsSignatures() {
        return isTag();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Branch && name.equals(((Branch) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
