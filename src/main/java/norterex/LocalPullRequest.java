/*
 * Builds a pull request out of review records. parse accepts only a top-level record without file
 * whose trimmed first line matches HEADER, gathers its direct replies without file and sorts them
 * by author date. The constructor then folds those replies in that order: status words set the
 * state, other replies add versions, and every reply can mark the user as involved and advance the
 * update date. Last, it matches the head and base refs against the given ref pairs to decide
 * whether the request is watched and which commits it targets.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request kept with the review records of a repository: a record without parent and file whose first line names
 * its head and base ref ({@code refs/heads/topic -> refs/heads/main}). Replies without a file are its updates: a new
 * version on the commit the head ref then pointed to, or, with the text {@code open}, {@code closed} or {@code merged},
 * a change of its state.
 */
final class LocalPullRequest implements PullRequest {
    /**
     * Two whitespace-free names under refs/ joined by " -> " must make up the whole line:
     * "refs/heads/topic -> refs/heads/main" gives head and base, while "topic -> main" matches
     * nothing.
     */
    private static final Pattern HEADER = Pattern.compile("(refs/\\S+) -> (refs/\\S+)");

    @NotNull
    private final ReviewAuthorRecord source;
    @NotNull
    private final Branch headRef;
    @NotNull
    private final Branch baseRef;
    @NotNull
    private final PullRequestStatus state;
    @NotNull
    private final List<VersionKey> versions = new ArrayList<>();
    @NotNull
    private final List<ObjectId> sourceIds = new ArrayList<>();
    @NotNull
    private final List<ObjectId> targetIds = new ArrayList<>();
    private final boolean involved;
    private final boolean watched;
    @NotNull
    private final Date updateDate;

    /** The pull request that {@code record} opens, with its updates among {@code records}; null when it opens none. */
    @Nullable
    static LocalPullRequest parse(@NotNull ReviewAuthorRecord record, @NotNull Collection<ReviewAuthorRecord> records, @Nullable PersonIdent identity,
                                  @NotNull Collection<RefPair> refs, @NotNull ObjectIdFactory ids) {
        // Limit 2 keeps the description whole after the first line; text without a newline gives
        // one element and thus an empty description.
        final String[] lines = record.getText().split("\n", 2);
        final Matcher matcher = HEADER.matcher(lines[0].trim());
        // Replies and file comments never open a pull request.
        if (record.getParentId() != null || record.getPath() != null || !matcher.matches()) {
            return null;
        }
        final List<ReviewAuthorRecord> updates = new ArrayList<>();
        // Only direct replies count; replies to replies are not updates.
        for (ReviewAuthorRecord other : records) {
            if (record.getId().equals(other.getParentId()) && other.getPath() == null) {
                updates.add(other);
            }
        }
        // The order matters: the last status reply by date wins and versions are numbered in this
        // order.
        updates.sort(Comparator.comparing(update -> update.getAuthor().getDate()));
        return new LocalPullRequest(record, lines.length > 1 ? lines[1] : "", Branch.of(matcher.group(1)), Branch.of(matcher.group(2)), updates,
                                    identity, refs, ids);
    }

    /** The name of the pull request's head ref if {@code record} opens one. */
    @Nullable
    static String getHeadRefName(@NotNull ReviewAuthorRecord record) {
        // The same test as parse, without collecting updates.
        final Matcher matcher = HEADER.matcher(record.getText().split("\n", 2)[0].trim());
        return record.getParentId() == null && record.getPath() == null && matcher.matches() ? matcher.group(1) : null;
    }

    private LocalPullRequest(@NotNull ReviewAuthorRecord source, @NotNull String description, @NotNull Branch headRef, @NotNull Branch baseRef,
                             @NotNull List<ReviewAuthorRecord> updates, @Nullable PersonIdent identity, @NotNull Collection<RefPair> refs,
                             @NotNull ObjectIdFactory ids) {
        this.source = source;
        this.headRef = headRef;
        this.baseRef = baseRef;

        // Starts open; a closed reply followed by an open one leaves it open again.
        PullRequestStatus state = PullRequestStatus.open;
        boolean involved = isSamePerson(source.getAuthor(), identity);
        Date updateDate = source.getAuthor().getDate();
        // The opening record is always version 1.
        addVersion(source, description, ids);
        for (ReviewAuthorRecord update : updates) {
            final String text = update.getText().trim();
            // Exact, case-sensitive words after trimming, so "Closed" becomes a new version
            // instead of a state change.
            if (text.equals("open") || text.equals("closed") || text.equals("merged")) {
                state = PullRequestStatus.valueOf(text);
            } else {
                // Only the update's first line becomes the version description.
                addVersion(update, text.split("\n", 2)[0], ids);
            }
            involved |= isSamePerson(update.getAuthor(), identity);
            updateDate = latest(updateDate, update.getAuthor().getDate());
            // An edited reply can push the update date past its own author date.
            if (update.getLastUpdate() != null) {
                updateDate = latest(updateDate, update.getLastUpdate().getDate());
            }
        }
        this.state = state;
        this.involved = involved;
        this.updateDate = updateDate;

        boolean watched = false;
        // Watched if any ref pair's branch is the head ref; each pair on the base ref adds its
        // remote id, so several pairs give several target ids.
        for (RefPair ref : refs) {
            watched |= ref.getBranch().equals(headRef);
            if (ref.getBranch().equals(baseRef)) {
                targetIds.add(ref.getRemote());
            }
        }
        this.watched = watched;
    }

    private void addVersion(@NotNull ReviewAuthorRecord record, @NotNull String description, @NotNull ObjectIdFactory ids) {
        // Numbered from 1 by position, so the numbers follow the sorted update order.
        versions.add(new VersionKey(versions.size() + 1, description));
        final ObjectId commit = ids.fromStringOrNull(record.getCommit());
        if (commit != null) {
            // Prepended, so the latest version's commit comes first, the reverse of versions; a
            // record whose commit does not parse adds a version but no id.
            sourceIds.addFirst(commit);
        }
    }

    private static boolean isSamePerson(@NotNull PersonIdent person, @Nullable PersonIdent identity) {
        // Emails compare case-insensitively; false when there is no identity or the author has no
        // email.
        return identity != null && person.getEmail() != null && person.getEmail().equalsIgnoreCase(identity.getEmail());
    }

    @NotNull
    private static Date latest(@NotNull Date date, @NotNull Date other) {
        // On equal dates the first is kept.
        return other.after(date) ? other : date;
    }

    @Override
    public boolean isClosed() {
        // Both closed and merged count as closed.
        return state != PullRequestStatus.open;
    }

    @NotNull
    @Override
    public CommentLocation getKey() {
        return source.getKey();
    }

    @Override
    public boolean isInvolved() {
        return involved;
    }

    @Override
    public boolean isWatched() {
        return watched;
    }

    @NotNull
    @Override
    public Date getUpdateDate() {
        return updateDate;
    }

    @NotNull
    @Override
    public Date getCreationDate() {
        return source.getAuthor().getDate();
    }

    @NotNull
    @Override
    public Branch getHeadRef() {
        return headRef;
    }

    @NotNull
    @Override
    public Branch getBaseRef() {
        return baseRef;
    }

    @NotNull
    @Override
    public ReviewAuthorRecord getSource() {
        return source;
    }

    @NotNull
    @Override
    public PullRequestStatus getState() {
        return state;
    }

    @NotNull
    @Override
    public List<VersionKey> getVersions() {
        return versions;
    }

    @NotNull
    @Override
    public List<ObjectId> getSourceIds() {
        return sourceIds;
    }

    @NotNull
    @Override
    public List<ObjectId> getTargetIds() {
        return targetIds;
    }
}
