/*
 * Caches notes per notes ref, indexed three ways: by commit id, by a DiffKey built from the
 * commit, and by the note's "diff-hash" attribute. update loads a notes index given the previously
 * stored state, evicts entries whose ids are gone and reindexes the ids it selects. Lookups return
 * null for a config without a notes ref or for a ref never updated. Every public method is
 * synchronized on this cache, so updates and lookups do not interleave.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffResultCache {
    /**
     * Maps a notes ref to its RepoCache; entries are created lazily by update and removed only by
     * clear.
     */
    private final Map repoCaches = new HashMap();

    @Nullable
    public synchronized Note getOutputByKey(@NotNull AnnotationConfig repoPath, @NotNull ObjectId key) {
        RepoCache repoCache = this.getRepoCache(repoPath);
        return repoCache == null ? null : (Note)repoCache.byKey.get(key);
    }

    @Nullable
    public synchronized Note getOutputByDiffKey(@NotNull AnnotationConfig repoPath, @NotNull DiffKey key) {
        RepoCache repoCache = this.getRepoCache(repoPath);
        return repoCache == null ? null : (Note)repoCache.byDiffKey.get(key);
    }

    @Nullable
    public synchronized Note getOutputByHash(@NotNull AnnotationConfig repoPath, @NotNull String diffHash) {
        RepoCache repoCache = this.getRepoCache(repoPath);
        return repoCache == null ? null : (Note)repoCache.byHash.get(diffHash);
    }

    public synchronized void update(@NotNull List repoPaths, @NotNull Repository2 api) throws GitException {
        for (AnnotationConfig repoPath : (List<AnnotationConfig>)repoPaths) {
            ContextRef repoId = repoPath.getNotesRef();
            // Configs without a notes ref are skipped and never get a cache.
            if (repoId == null) {
                continue;
            }

            RepoCache repoCache = (RepoCache)this.repoCaches.computeIfAbsent(repoId, repoCacheKey -> new RepoCache());
            RepoView lastDiffState = repoCache.diffState;
            // The previous state is passed in, and the returned table replaces it as the stored
            // state before any eviction or reindexing.
            NoteIndex notesIndex = NoteIndex.loadNotesIfChanged(api, Set.of(repoId), lastDiffState);
            RepoView currentDiffState = notesIndex.getNoteTable();
            repoCache.diffState = currentDiffState;
            Set currentNotes = currentDiffState.intersect(RepoView.DEFAULT);
            // drop cached entries whose keys are no longer present
            for (ObjectId oldKey : new HashSet<ObjectId>(repoCache.byKey.keySet())) {
                if (!currentNotes.contains(oldKey)) {
                    dropNote(repoCache, repoCache.byKey.remove(oldKey));
                }
            }

            // Ids to reindex are those returned by intersecting the new table with the previous
            // one. An empty result leaves this ref's indexes as they are after eviction.
            Set changedKeys = currentDiffState.intersect(lastDiffState);
            if (changedKeys.isEmpty()) {
                continue;
            }

            for (ObjectId noteForA : (Set<ObjectId>)changedKeys) {
                // The DiffKey is built before the notes are checked, so a GitException from
                // reading any commit ends the whole update.
                DiffKey diffKey = createDiffKey(noteForA, api, repoPath);
                List notesList = notesIndex.getNotes(noteForA);
                if (notesList != null && !notesList.isEmpty()) {
                    // Each id is expected to carry exactly one note.
                    Assertions.assertTrue(notesList.size() == 1);
                    Note notesForA = (Note)notesList.getFirst();
                    // put returns the note previously stored for this id, and its entries in the
                    // other two maps are removed before the new note is added there.
                    dropNote(repoCache, repoCache.byKey.put(noteForA, notesForA));
                    repoCache.byDiffKey.put(diffKey, notesForA);
                    // Notes without a diff-hash attribute are reachable only by id and DiffKey.
                    String diffHash = NoteAttributes.from(notesForA.getAttributes()).getAttribute("diff-hash");
                    if (diffHash != null) {
                        repoCache.byHash.put(diffHash, notesForA);
                    }
                }
            }
        }
    }

    public synchronized void clear() {
        this.repoCaches.clear();
    }

    /**
     * Removes by identity (==), not equals, so only that exact note instance leaves the diff-key
     * and hash maps. Null means there was no previous note and nothing changes.
     */
    private static void dropNote(@NotNull RepoCache repoCache, @Nullable Object oldNote) {
        if (oldNote != null) {
            repoCache.byDiffKey.values().removeIf(v -> v == oldNote);
            repoCache.byHash.values().removeIf(v -> v == oldNote);
        }
    }

    @Nullable
    private RepoCache getRepoCache(@NotNull AnnotationConfig repoPath) {
        ContextRef repoId = repoPath.getNotesRef();
        return repoId == null ? null : (RepoCache)this.repoCaches.get(repoId);
    }

    @NotNull
    static DiffKey createDiffKey(@NotNull ObjectId id, @NotNull Repository2 api, @NotNull AnnotationConfig config) throws GitException {
        return DiffKey.of(id, api, config.isIncludeParent(), config.isIncludeRef());
    }
}
