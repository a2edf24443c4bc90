/*
 * Holds one parsed commit as a value that does not change, built only through three static
 * factories that all call the private constructor. The constructor turns a null message into the
 * empty string and copies the parent list, so each getter just returns a field or a value drawn
 * from one. Most getters are aliases over the same few fields: id, tree, author and committer
 * identities, commit time, message, signature and parents. getSubject works out a trimmed first
 * line, while the encoding and the extra headers are fixed values.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A parsed commit object: tree, parents, author, committer and message.
public final class CommitInfo4 {
    @NotNull
    private final ObjectId id;
    @NotNull
    private final ObjectId treeId;
    @NotNull
    private final PersonIdent author;
    @NotNull
    private final PersonIdent committer;
    private final long commitTime;
    @NotNull
    private final String message;
    @Nullable
    private final GpgSignature signature;
    @NotNull
    private final List<ObjectId> parents;
    @Nullable
    private final ObjectId peeledId;

    private CommitInfo4(@NotNull ObjectId id, @NotNull ObjectId treeId, @NotNull PersonIdent author, @NotNull PersonIdent committer,
                        long commitTime, @Nullable String message, @Nullable GpgSignature signature, @NotNull List<ObjectId> parents,
                        @Nullable ObjectId peeledId) {
        this.id = id;
        this.treeId = treeId;
        this.author = author;
        this.committer = committer;
        this.commitTime = commitTime;
        // A null message becomes "", so the message getters and getSubject never see null.
        this.message = message != null ? message : "";
        this.signature = signature;
        // List.copyOf gives an unmodifiable list and throws a NullPointerException on null
        // elements.
        this.parents = List.copyOf(parents);
        this.peeledId = peeledId;
    }

    // commitTime: the committer time in seconds since the epoch; peeledId: the ref the commit was resolved from, if any
    @NotNull
    public static CommitInfo4 create(@NotNull ObjectId id, @NotNull ObjectId treeId, @NotNull PersonIdent author, @NotNull PersonIdent committer,
                                     long commitTime, @Nullable String message, @Nullable GpgSignature signature, @NotNull List<ObjectId> parents,
                                     @Nullable ObjectId peeledId) {
        // Passes every value through unchanged, so commitTime is taken as given and is not checked
        // against the committer's date.
        return new CommitInfo4(id, treeId, author, committer, commitTime, message, signature, parents, peeledId);
    }

    // a commit with the same identities, but other times
    @NotNull
    public static CommitInfo4 create(@NotNull ObjectId id, @NotNull ObjectId treeId, @NotNull PersonIdent author, @NotNull Date authorTime,
                                     @NotNull PersonIdent committer, @Nullable String message, @Nullable GpgSignature signature,
                                     @NotNull List<ObjectId> parents, long commitTime) {
        // Rebuilds the author with the given date but keeps the original name, email and time-zone
        // offset.
        final PersonIdent newAuthor = PersonIdent.create(author.getName(), author.getEmail(), authorTime, author.getTimeZoneOffset());
        // commitTime is in seconds and Date takes milliseconds, so 1700000000 becomes
        // 1700000000000 ms; the stored commitTime and the committer date therefore agree.
        final PersonIdent newCommitter = PersonIdent.create(committer.getName(), committer.getEmail(), new Date(commitTime * 1000), committer.getTimeZoneOffset());
        // No peeled id is passed, so getRef returns null for the result.
        return new CommitInfo4(id, treeId, newAuthor, newCommitter, commitTime, message, signature, parents, null);
    }

    // a commit yet to be written with the tree of the tree-ish, as Git writes commits: UTF-8 and without extra headers
    @NotNull
    public static CommitInfo4 create(@NotNull ObjectId treeish, @NotNull PersonIdent author, @Nullable String message, @NotNull PersonIdent committer,
                                     @NotNull String encoding, @NotNull List<?> extra, @Nullable GpgSignature signature,
                                     @NotNull List<ObjectId> parents, @Nullable ObjectId peeledId) {
        // The tree-ish is used as both the id and the tree id. The commit time is the committer's
        // date in milliseconds cut down to whole seconds, so 1999 ms gives 1. The encoding and
        // extra arguments are not stored.
        return new CommitInfo4(treeish, treeish, author, committer, committer.getWhen().getTime() / 1000, message, signature, parents, peeledId);
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }

    @NotNull
    public ObjectId getCommitId() {
        return id;
    }

    // the name of the ref the commit was resolved from, if any
    @Nullable
    public String getRef() {
        // Returns the peeled id's name(), or null when the commit was built without one.
        return peeledId != null ? peeledId.name() : null;
    }

    @NotNull
    public ObjectId getTreeId() {
        return treeId;
    }

    @NotNull
    public ObjectId getTree() {
        return treeId;
    }

    @NotNull
    public List<ObjectId> getParents() {
        return parents;
    }

    @NotNull
    public List<ObjectId> getParentIds() {
        return parents;
    }

    /**
     * Same list as getParents: only the direct parents.
     */
    @NotNull
    public List<ObjectId> getReachable() {
        return parents;
    }

    public int getParentCount() {
        return parents.size();
    }

    @NotNull
    public PersonIdent getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return author.getName();
    }

    public String getAuthorEmail() {
        return author.getEmail();
    }

    @NotNull
    public Date getAuthorDate() {
        return author.getWhen();
    }

    @NotNull
    public Date getAuthorTime() {
        return author.getWhen();
    }

    /**
     * The author's date, not the committer's.
     */
    @NotNull
    public Date getDate() {
        return author.getWhen();
    }

    @NotNull
    public PersonIdent getCommitter() {
        return committer;
    }

    public String getCommitterName() {
        return committer.getName();
    }

    public String getCommitterEmail() {
        return committer.getEmail();
    }

    @NotNull
    public Date getCommitterDate() {
        return committer.getWhen();
    }

    /**
     * The committer's date, unlike getDate, which gives the author's.
     */
    @NotNull
    public Date getTimestamp() {
        return committer.getWhen();
    }

    public long getCommitTime() {
        return commitTime;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public String getFullMessage() {
        return message;
    }

    /** The message, e.g. the description of a stash. */
    @NotNull
    public String getText() {
        return message;
    }

    @NotNull
    public String getRawMessage() {
        return message;
    }

    @NotNull
    public String getDisplayName() {
        return getSubject();
    }

    @NotNull
    public String getSubject() {
        // Cuts at the first newline and then trims, so "  Fix bug \nBody" gives "Fix bug"; unlike
        // CommitInfo.getSubject, surrounding whitespace is removed.
        final int end = message.indexOf('\n');
        return (end < 0 ? message : message.substring(0, end)).trim();
    }

    /** The encoding of the message; commits are read as UTF-8. */
    @NotNull
    public String getEncoding() {
        // Fixed, whatever encoding was passed to the tree-ish factory.
        return "UTF-8";
    }

    /** The extra headers of the commit besides the signature; none are kept. */
    @NotNull
    public List<?> getExtra() {
        // An empty immutable list each time; the extra list passed to the tree-ish factory is
        // dropped.
        return List.of();
    }

    /**
     * Null when the commit was created without a signature.
     */
    @Nullable
    public GpgSignature getGpgSig() {
        return signature;
    }

    @Nullable
    public GpgSignature getSignature() {
        return signature;
    }
}
