/*
 * Builds an index from object ids to notes across a set of contexts by resolving each context's
 * notes ref and walking that commit's tree. loadNotesIfChanged reuses the previous view when the
 * resolved ref commits are unchanged; otherwise it rebuilds a Database mapping annotated ids to
 * NoteIndexEntry values. hasNote and getNotes query that database, and getNotes reads each note
 * blob as UTF-8 text.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteIndex {
    @NotNull
    private final RepoView noteTable;
    @NotNull
    private final Repository2 repository;

    @NotNull
    public static NoteIndex loadNotes(@NotNull Repository2 repository, @NotNull Set contextNames) throws CorruptObjectException, MissingObjectException, InvalidObjectIdException, TypeMismatchException {
        // loadNotes passes RepoView.DEFAULT as the previous view.
        return loadNotesIfChanged(repository, contextNames, RepoView.DEFAULT);
    }

    @NotNull
    public static NoteIndex loadNotesIfChanged(@NotNull Repository2 repository, @NotNull Set contextNames, @NotNull RepoView oldValue) throws CorruptObjectException, MissingObjectException, InvalidObjectIdException, TypeMismatchException {
        Map commits = new HashMap();

        // Contexts are visited in PathNodeOrder. Contexts whose notes ref does not resolve are
        // left out of the map.
        for (ContextRef contextName : (List<ContextRef>) Lists.sorted(contextNames, PathNodeOrder.INSTANCE)) {
            ObjectId notesRefCommit = repository.resolve(notesRefOf(contextName));
            if (notesRefCommit == null) {
                continue;
            }
            commits.put(contextName, notesRefCommit);
        }

        // If every context resolves to the same commit as before, the old view is reused and no
        // trees are walked.
        if (commits.equals(oldValue.entries)) {
            return new NoteIndex(oldValue, repository);
        }

        Database database = Database.create();
        ObjectIdFactory reader = repository.getRefMap();
        Map notesById = null;

        for (ContextRef contextName : (Set<ContextRef>) commits.keySet()) {
            CommitInfo4 info = repository.readTree((ObjectId)commits.get(contextName));
            TreeWalker walker = repository.createRevWalk(false, new ObjectId[]{info.getTreeId()});

            while(walker.next()) {
                // Slashes are stripped from the tree path before it is parsed as an id, so a
                // fan-out path such as "ab/cd…" becomes "abcd…".
                ObjectId objectId = reader.fromStringStrict(walker.getPath().replace("/", ""));
                ObjectId noteCommit = objectId;
                Branch tmp = null;
                try {
                    // When the id resolves to a different commit, the entry records the notes ref
                    // that targets the original id, or "<unknown>". The target map is built at
                    // most once per call. A GitException leaves the note keyed by the path id with
                    // no branch.
                    noteCommit = repository.getCommitObject(objectId, false, false).getId();
                    if (!Objects.equals(objectId, noteCommit)) {
                        if (notesById == null) {
                            notesById = mapNotesByTarget(repository);
                        }

                        Branch branch = (Branch)notesById.get(objectId);
                        tmp = branch != null ? branch : Branch.of("<unknown>");
                    }
                }
                catch (GitException ignored) {
                }
                // The blob id comes from the walker's first object id.
                NoteIndexEntry entry = new NoteIndexEntry(contextName, tmp, Assertions.notNull(walker.getObjectId(0)));
                database.add(noteCommit, entry);
            }
        }

        RepoView view = new RepoView(commits, database);
        return new NoteIndex(view, repository);
    }

    @NotNull
    public static Branch notesRefOf(@NotNull ContextRef context) {
        Branch ref = NoteLookup.getNotesRef(context);
        return ref;
    }

    private NoteIndex(@NotNull RepoView noteTable, @NotNull Repository2 repository) {
        this.noteTable = noteTable;
        this.repository = repository;
    }

    @NotNull
    public RepoView getNoteTable() {
        return this.noteTable;
    }

    public boolean hasNote(@NotNull ContextRef contextName, @NotNull ObjectId commitId) {
        for (NoteIndexEntry entry : (Set<NoteIndexEntry>) this.noteTable.database.getAll(commitId)) {
            if (entry.context.equals(contextName)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    public List getNotes(@NotNull ObjectId commitId) throws GitException {
        Set notesForCommit = this.noteTable.database.getAll(commitId);
        // Returns null when the id has no notes. Blobs that read back as null are skipped, so the
        // returned list can still be empty.
        if (notesForCommit.isEmpty()) {
            return null;
        } else {
            List notes = new ArrayList();

            for (NoteIndexEntry entry : (Set<NoteIndexEntry>) notesForCommit) {
                String message = (String)this.repository.readBlobWith(entry.blobId, (stream) -> {
                    try {
                        return new String(Streams.readFully(stream), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new RefException(e);
                    }
                });
                if (message != null) {
                    notes.add(new Note(entry.context, message));
                }
            }

            return notes;
        }
    }

    /**
     * Maps each notes ref's target id to that ref, skipping refs without a target. When two refs
     * share a target, the later one wins.
     */
    private static Map mapNotesByTarget(Repository2 repository) throws ConfigFileException, RefException {
        Map result = new HashMap();
        NoteRefs refs = NoteRefs.load(repository, false);

        for (Branch notesRef : refs.getRefs()) {
            NoteKey key = refs.getTarget(notesRef);
            if (key != null) {
                result.put(key.getId(), notesRef);
            }
        }

        return result;
    }
}
