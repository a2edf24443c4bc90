package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of the commit being parsed; the tree and parent lines are read by {@link CommitParser},
 * the author and committer lines here.
 */
class CommitFields extends CommitBodyParser {
    @Nullable
    ObjectId tree;
    @Nullable
    ObjectId[] parents;
    @Nullable
    PersonIdent authorTime;
    @Nullable
    PersonIdent committer;
    /** The commit time in seconds, negative while it is unknown. */
    long time;

    CommitFields(@NotNull Mapper mapper, @NotNull RawBuffer gpgHeader) {
        super(mapper, gpgHeader);
    }

    void setCommit(@NotNull GitObject commit, @NotNull ObjectId treeId) {
        setObject(commit);
        this.tree = treeId;
        this.parents = CommitParser.NO_PARENTS;
        this.authorTime = null;
        this.committer = null;
        this.time = -1L;
    }

    @Override
    protected int parseHeader(byte c, byte[] data, int start, ObjectId id) throws CorruptObjectException, InvalidObjectIdException {
        int p;
        // 'a' may start the "author" line
        if (c == 97) {
            p = RawParser.matchPrefix(data, start, CommitParser.AUTHOR_PREFIX);
            if (p >= 0) {
                this.authorTime = mapPerson(data, p);
                return RawParser.lineEnd(data, p);
            }
        }

        // 'c' may start the "committer" line
        if (c == 99) {
            p = RawParser.matchPrefix(data, start, CommitParser.COMMITTER_PREFIX);
            if (p >= 0) {
                this.committer = mapPerson(data, p);
                this.time = this.committer.getWhen().getTime() / 1000L;
                return RawParser.lineEnd(data, p);
            }
        }

        return super.parseHeader(c, data, start, id);
    }
}
