/*
 * An immutable pull request list for one repository path. Each with or clear method returns a new
 * instance, and only withSnapshot and withFailure raise the version, by one. withSnapshot derives
 * the sorted items and the ref mapping from a snapshot and the current selection. mergeWith
 * reconciles this state with a concurrently updated one by comparing snapshot versions and
 * delegating to a SnapshotMerger.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepoPullRequestState implements PullRequestListState {

    @NotNull
    private final Path path;
    private final long version;
    @Nullable
    private final RefTreeSnapshot snapshot;
    @NotNull
    private final List items;
    private final RefSnapshot selection;
    @NotNull
    private final RefMapping mapping;
    @Nullable
    private final String error;
    private final PullRequestFilter filter;
    @NotNull
    private final Provider status;

    /**
     * Starts at version 0 with no snapshot, items, selection, filter or error.
     */
    public static RepoPullRequestState empty(@NotNull Path path) {
        return new RepoPullRequestState(path, 0, null, Collections.emptyList(), null, RefMapping.DEFAULT, null, null, Provider.DEFAULT);
    }

    private RepoPullRequestState(@NotNull Path path, long version, @Nullable RefTreeSnapshot snapshot, @Nullable List items, @Nullable RefSnapshot selection, @NotNull RefMapping mapping, @Nullable PullRequestFilter filter, @Nullable String error, @NotNull Provider status) {
        this.path = path;
        this.version = version;
        this.snapshot = snapshot;
        // A null list becomes empty. List.copyOf makes an unmodifiable copy and throws on null
        // elements.
        this.items = items != null ? List.copyOf(items) : List.of();
        this.selection = selection;
        this.mapping = mapping;
        this.filter = filter;
        this.error = error;
        this.status = status;
    }

    @Override
    public String toString() {
        return describe();
    }

    @Override
    @NotNull
    public List getItems() {
        return this.items;
    }

    @Override
    @Nullable
    public GitHubPullRequest findItem(@NotNull Branch source) {
        // Returns the first match in list order. For items built by withSnapshot, that is the most
        // recently updated pull request from this source branch; items without a summary are
        // skipped.
        for (GitHubPullRequest item : (List<GitHubPullRequest>) this.items) {
            PullRequestSummary summary = item.getSummary();
            if (summary != null && summary.getSourceBranch().equals(source)) {
                return item;
            }
        }
        return null;
    }

    @Override
    @NotNull
    public RefMapping getRules() {
        return this.mapping;
    }

    @Override
    @Nullable
    public PullRequestFilter getFilter() {
        return filter;
    }

    @Override
    public boolean isLoaded() {
        return snapshot != null && snapshot.isEmpty();
    }

    @Override
    public boolean hasError() {
        return error != null;
    }

    @Override
    @Nullable
    public String getError() {
        return error;
    }

    @Override
    @NotNull
    public Provider getStatus() {
        return this.status;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public String describe() {
        return (this.snapshot != null ? this.snapshot.toString() : "") + "(" + this.items.size() + ")" + DebugFlags.describeFlags(this);
    }

    @Nullable
    public RefTreeSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * @param original is the original version of this state before the changes occurred
     * @param updated  is the new version of the state that is the current value
     */
    @Nullable
    public RepoPullRequestState mergeWith(@Nullable SnapshotMerger merger, @NotNull RepoPullRequestState original, @NotNull RepoPullRequestState updated) {
        // Versions come from getSnapshotVersion. For example, with self 5, original 5 and updated
        // 7, the states are merged; with self 7 and updated 5, this state is kept; with self 6,
        // original 5 and updated 7, this state changed concurrently, so the result is null. With
        // no merger, this state is kept. The updated snapshot is the base and this state's
        // snapshot is the modified one.
        long selfVersion = this.getSnapshotVersion();
        long updatedVersion = updated.getSnapshotVersion();
        if (selfVersion >= updatedVersion) {
            return this;
        } else if (selfVersion != original.getSnapshotVersion()) {
            return null;
        } else if (merger == null) {
            return this;
        }

        RefTreeSnapshot checkedSnapshot = merger.merge(Assertions.nonNull(updated.snapshot), Assertions.nonNull(snapshot));
        Assertions.nonNull(checkedSnapshot);

        // A merged snapshot without data yields null instead of a state, since withSnapshot
        // requires data.
        if (!checkedSnapshot.hasData()) {
            return null;
        } else {
            return this.withSnapshot(checkedSnapshot);
        }
    }

    /**
     * Keeps the snapshot and status but clears items, selection, filter and mapping. With message
     * "x" and no details, the error is the fixed sentence, a blank line, then "x".
     */
    public RepoPullRequestState withFailure(@NotNull Path path, @NotNull GitException error) {
        StringBuilder sb = new StringBuilder();
        String details = error.getDetails();
        String message = error.getMessage();
        sb.append("Refreshing the provider state failed.");
        if (message != null) {
            sb.append("\n\n");
            sb.append(message);
        }
        if (details != null) {
            sb.append("\n\n");
            sb.append(details);
        }
        return new RepoPullRequestState(path, this.version + 1, this.snapshot, Collections.emptyList(), null, RefMapping.DEFAULT, null, sb.toString(), this.status);
    }

    public RepoPullRequestState withSnapshot(@NotNull RefTreeSnapshot snapshot) {
        // Items are listed only when the mapping result keeps state; otherwise the list is empty.
        // The reversed comparator puts the newest updated first and breaks ties by the higher
        // number. For example, (updated 10, #3), (10, #5), (12, #1) sorts to #1, #5, #3.
        Assertions.check(snapshot.hasData());
        MappingResult result = snapshot.createResult(snapshot.getLocation(), this.selection);
        List pullRequestItems = result.keepsState() ? snapshot.listRefs(this.selection).stream()
                .sorted(Comparator.comparing((GitHubPullRequest item) -> item.getSortKey().getUpdated())
                        .thenComparing(item -> item.getSortKey().getNumber())
                        .reversed())
                .toList() : List.of();
        // Filter, error and status carry over, so an earlier failure message survives a successful
        // snapshot until clearError is called.
        return new RepoPullRequestState(this.path, this.version + 1, snapshot, pullRequestItems, selection, result.getMapping(), this.filter, this.error, this.status);
    }

    public RepoPullRequestState withSelection(RefSnapshot selection) {
        // The selection, status and error copies keep the version, so they do not affect
        // mergeWith.
        return new RepoPullRequestState(this.path, this.version, this.snapshot, this.items, selection, this.mapping, this.filter, this.error, this.status);
    }

    public RepoPullRequestState withStatus(Provider status) {
        return new RepoPullRequestState(this.path, this.version, this.snapshot, this.items, this.selection, this.mapping, this.filter, this.error, status);
    }

    public RepoPullRequestState clearError() {
        return new RepoPullRequestState(this.path, this.version, this.snapshot, this.items, this.selection, this.mapping, this.filter, null, this.status);
    }

    private long getSnapshotVersion() {
        // Long.MIN_VALUE marks "no usable snapshot" and compares below any real version.
        return this.snapshot != null && this.snapshot.isEmpty()
                ? this.snapshot.getVersion()
                : Long.MIN_VALUE;
    }
}
