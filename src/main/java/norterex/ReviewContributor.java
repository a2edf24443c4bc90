/*
 * Review provider that keeps one ReviewEntry per repository, built in prepare when review is
 * licensed and the repository yields a hosting extension. prepare gathers refs, creates a
 * ReviewThread from a query built with empty and null arguments, and stores it with a
 * ReviewLinkResolver. A failed check or a failed thread creation removes the entry instead.
 * collectReviews turns the stored thread into review nodes, and registerReviews forwards
 * ReviewActionItem entries when hasReview holds. The map and each listener list are guarded by
 * their own locks.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewContributor implements ReviewMarkerSource, ReviewProvider {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.review");
    private final ReviewLicenseChecker licenseChecker;
    /**
     * Passed unchanged with every item added in registerReviews.
     */
    private final RefSpec spec = RefSpec.empty();
    /**
     * Filled by addChangeListener and fired after every collectReviews call.
     */
    private final ListenerList pendingListeners = new ListenerList();
    /**
     * Filled by addRepositoryListener.
     */
    private final ListenerList changeListeners = new ListenerList();
    /**
     * Entries are written in prepare, keyed by the pooled repository's path, and read elsewhere by
     * repo.getId(); every access synchronizes on this map.
     */
    private final Map reviewsByPath = new HashMap();

    public ReviewContributor(@NotNull ReviewLicenseChecker licenseChecker) {
        this.licenseChecker = licenseChecker;
    }

    @Override
    @Nullable
    public ReviewProvider forRepository(@NotNull RepoRef repo) {
        synchronized(this.reviewsByPath) {
            return this.reviewsByPath.get(repo.getId()) != null ? this : null;
        }
    }

    @Override
    public boolean canHandle(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory) {
        // Always false; entries in this class are added only in prepare.
        return false;
    }

    @Override
    public boolean prepare(@NotNull RemoteInfo remoteInfo, @NotNull PooledRepository info) throws GitException {
        Path path = info.getPath();
        // Without a review license, any earlier entry is dropped, so hasReview and forRepository
        // stop answering for this repository.
        if (!this.licenseChecker.isReviewLicensed()) {
            synchronized(this.reviewsByPath) {
                this.reviewsByPath.remove(path);
                return false;
            }
        } else {
            Repository2 repository = info.getRepository();
            HostingExtension access = CommentRequest.buildRequest(repository);
            synchronized(this.reviewsByPath) {
                // No hosting extension means nothing to review here, so the entry is cleared.
                if (access == null) {
                    this.reviewsByPath.remove(path);
                    return false;
                }
            }

            PersonIdent ident = info.getIdent();
            ArrayList refs = new ArrayList();
            // The same list is passed for both ref outputs, so all collected refs land in one
            // list.
            BranchListing.collectRefs(null, refs, refs, repository);
            ThreadResolver reviewState = new ReviewLinkResolver(repository.getRefMap());

            ReviewThread thread;
            try {
                thread = ReviewThread.create(CommentRequest.buildQuery(Collections.emptySet(), null, null, Collections.emptySet(), null, repository), ident, refs, repository);
            } catch (GitException e) {
                LOG.error(e.getMessage(), e);
                synchronized(this.reviewsByPath) {
                    this.reviewsByPath.remove(path);
                    return false;
                }
            }

            // The thread is built outside the lock, so concurrent prepare calls for the same path
            // each put their own entry, and the last put wins.
            synchronized(this.reviewsByPath) {
                this.reviewsByPath.put(path, new ReviewEntry(thread, reviewState));
                return true;
            }
        }
    }

    @Override
    @NotNull
    public List collectReviews(@NotNull RepoRef repo, @NotNull Set ids, @NotNull NoteRefs noteRefs, @NotNull Set selected) {
        List reviews;
        try {
            ReviewEntry entry;
            synchronized(this.reviewsByPath) {
                entry = (ReviewEntry) this.reviewsByPath.get(repo.getId());
            }

            // The entry is read under the lock but used outside it, so a concurrent prepare that
            // replaces it does not affect this call.
            if (entry == null) {
                return Collections.emptyList();
            }

            reviews = PullRequestReviewProvider.buildReviewNodes(entry.review, selected, entry.reviewState, false);
        } finally {
            // Listeners are notified whether or not reviews were found
            synchronized(this.pendingListeners) {
                this.pendingListeners.fireChanged(this);
            }
        }

        return reviews;
    }

    @Override
    public void registerReviews(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector) {
        // Nothing is registered when the review is unlicensed or no entry exists for this
        // repository.
        if (this.hasReview(repo)) {
            Iterator iterator = items.iterator();

            while(true) {
                ReviewAction item;
                // The inner loop skips anything that is not a ReviewActionItem, and the method
                // returns once the iterator is exhausted.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    item = (ReviewAction)iterator.next();
                } while(!(item instanceof ReviewActionItem));

                collector.add(this.spec, item);
            }
        }
    }

    @Override
    @Nullable
    public final ReviewSession buildSession(@NotNull RepoRef repo, @NotNull ReviewRequest request, @NotNull Set ids, @NotNull Set selected) {
        return null;
    }

    @Override
    public boolean hasReview(@NotNull RepoRef repo) {
        synchronized(this.reviewsByPath) {
            // The license is rechecked on every call, so a lapsed license hides an existing entry
            // even before prepare removes it.
            return this.licenseChecker.isReviewLicensed() && this.reviewsByPath.get(repo.getId()) != null;
        }
    }

    @Override
    public void addChangeListener(SourceChangeListener listener) {
        synchronized(this.pendingListeners) {
            this.pendingListeners.add(listener);
        }
    }

    @Override
    public void addRepositoryListener(SourceChangeListener listener) {
        synchronized(this.changeListeners) {
            this.changeListeners.add(listener);
        }
    }
}
