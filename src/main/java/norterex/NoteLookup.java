/*
 * Looks up one note for a commit in one context. It resolves the context's notes ref, then
 * descends the resulting tree by the commit's hex id, following fan-out directories whose names
 * prefix the remaining path. The resolved tree per context and every loaded tree are cached for
 * the lifetime of the instance. Neither cache is cleared anywhere in the shown code.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteLookup {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.core.notes");
    @NotNull
    private final Repository2 repository;
    /**
     * Values are Optional, so a ref that does not resolve is cached as empty and never resolved
     * again.
     */
    private final Map notesCommitCache;
    private final Map treeCache;

    @NotNull
    public static Branch getNotesRef(@NotNull ContextRef contextName) {
        Branch ref = Branch.of("refs/notes" + contextName.getRefSuffix());
        return ref;
    }

    public NoteLookup(@NotNull Repository2 repository) {
        this.notesCommitCache = new HashMap();
        this.treeCache = new HashMap();
        this.repository = repository;
    }

    @Nullable
    public Note getNote(@NotNull ObjectId commit, @NotNull ContextRef context) throws GitException {
        ObjectId notesCommit = this.findNotesCommit(context);
        if (notesCommit == null) {
            return null;
        } else {
            // The path to search is the commit's hex id encoded as UTF-8 bytes.
            ObjectId noteId = this.lookupPath(notesCommit, commit.toHex().getBytes(StandardCharsets.UTF_8));
            if (noteId == null) {
                return null;
            } else {
                String text = (String)this.repository.readBlobWith(noteId, (stream) -> {
                    try {
                        return new String(Streams.readFully(stream), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new RefException(e);
                    }
                });
                return text == null ? null : new Note(context, text);
            }
        }
    }

    @Nullable
    private ObjectId findNotesCommit(@NotNull ContextRef context) throws InvalidObjectIdException {
        Optional cached = (Optional)this.notesCommitCache.get(context);
        if (cached != null) {
            return (ObjectId)cached.orElse(null);
        } else {
            ObjectId commit = this.repository.resolve(getNotesRef(context));
            CommitInfo4 info = commit != null ? this.repository.readTree(commit) : null;
            ObjectId notesCommit = info != null ? info.getTreeId() : null;
            this.notesCommitCache.put(context, Optional.ofNullable(notesCommit));
            return notesCommit;
        }
    }

    @Nullable
    private ObjectId lookupPath(@NotNull ObjectId commitId, byte[] path) throws GitException {
        int pathOffset = 0;

        // descend through the fan-out directories whose names prefix the remaining path
        while(true) {
            NotesTree tree = this.getNotesTree(commitId);
            int position = tree.indexOf(path, pathOffset);
            // An exact match on the remaining path is the note only if it is a regular file. Any
            // other type ends the lookup with null.
            if (position >= 0) {
                ObjectType nodeType = tree.getTypes()[position];
                if (nodeType == ObjectType.REGULAR_FILE) {
                    return tree.getIds()[position];
                }

                LOG.debug("Object '" + nodeType + "' encountered for path '" + new String(path, pathOffset, path.length - pathOffset, StandardCharsets.UTF_8) + "'");
                return null;
            }

            // A miss encodes the insertion point as -(point + 1), as a binary search does. The
            // entry just before it is the largest name below the remaining path. Example: path
            // "abcdef" with names ["ab", "ac"] gives insertion point 1 and index 0. "ab" matches
            // the first two bytes, so the offset becomes 2 and the search continues in that
            // subtree for "cdef".
            int insertionPoint = -(position + 1);
            int index = insertionPoint - 1;
            // No name sorts below the remaining path, so there is no note.
            if (index < 0) {
                return null;
            }

            if (index < tree.getNames().length - 1) {
                byte[] nextName = tree.getNames()[index + 1];

                Assertions.check(Arrays.compareUnsigned(nextName, 0, nextName.length, path, pathOffset, pathOffset + nextName.length) > 0);
            }

            byte[] name = tree.getNames()[index];
            int cmp = Arrays.compareUnsigned(name, 0, name.length, path, pathOffset, pathOffset + name.length);
            if (cmp == 0) {
                pathOffset += name.length;
                commitId = tree.getIds()[index];
            } else {
                // A name that sorts below the path prefix means no note. A name above it throws
                // GitRuntimeException.
                if (cmp < 0) {
                    return null;
                }

                throw new GitRuntimeException();
            }
        }
    }

    /**
     * Trees are memoized by tree id, so fan-out directories shared between lookups are loaded
     * once.
     */
    private NotesTree getNotesTree(ObjectId treeId) throws GitException {
        NotesTree tree = (NotesTree)this.treeCache.get(treeId);
        if (tree != null) {
            return tree;
        } else {
            NotesTree loaded = NotesTree.load(treeId, this.repository);
            this.treeCache.put(treeId, loaded);
            return loaded;
        }
    }
}
