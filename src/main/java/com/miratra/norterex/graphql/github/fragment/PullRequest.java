/*
 * Gives typed access to a pull request from a GraphQL response map. It keeps the raw map and
 * converts on each getter call, so repeated calls build new, distinct wrapper objects. Nested
 * objects are read through map, which returns null for anything but a JSON object. Connections are
 * read through nodes, which turns their nodes list into wrappers. Enum fields go through
 * safeValueOf, so unknown names become UNKNOWN__.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;
import com.miratra.norterex.graphql.github.type.MergeableState;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;
import com.miratra.norterex.graphql.github.type.PullRequestState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL fragment {@code PullRequest on PullRequest}: a pull request with its refs, repositories, assignees and reviews.
 */
public final class PullRequest implements Fragment.Data {
    /**
     * The map is held as given, not copied, so later changes to it show in the getters.
     */
    @NotNull
    private final Map<String, Object> json;

    public PullRequest(@NotNull Map<String, Object> json) {
        this.json = json;
    }

    @NotNull
    public static PullRequest fromJson(@NotNull Map<String, Object> json) {
        return new PullRequest(json);
    }

    @NotNull
    public String getId() {
        return (String) json.get("id");
    }

    public int getNumber() {
        // A missing number throws NullPointerException, since null is cast to Number before
        // intValue.
        return ((Number) json.get("number")).intValue();
    }

    @NotNull
    public String getTitle() {
        return (String) json.get("title");
    }

    @NotNull
    public String getBody() {
        return (String) json.get("body");
    }

    /** The GraphQL DateTime scalar, an ISO-8601 string. */
    @NotNull
    public Object getUpdatedAt() {
        return json.get("updatedAt");
    }

    public boolean isDraft() {
        // Only a Boolean true counts, so a missing or null isDraft reads as false;
        // getViewerDidAuthor follows the same rule.
        return Boolean.TRUE.equals(json.get("isDraft"));
    }

    @NotNull
    public Object getUrl() {
        return json.get("url");
    }

    @NotNull
    public PullRequestState getState() {
        // String.valueOf turns a missing state into the text "null", which matches no constant, so
        // the result is UNKNOWN__.
        return PullRequestState.safeValueOf(String.valueOf(json.get("state")));
    }

    @NotNull
    public MergeableState getMergeable() {
        return MergeableState.safeValueOf(String.valueOf(json.get("mergeable")));
    }

    public boolean getViewerDidAuthor() {
        return Boolean.TRUE.equals(json.get("viewerDidAuthor"));
    }

    @Nullable
    public Author getAuthor() {
        // The author is parsed as a PullRequestAuthor fragment inside the Author wrapper. A
        // missing or non-object author gives null.
        final Map<String, Object> author = map(json, "author");
        return author != null ? new Author(PullRequestAuthor.fromJson(author)) : null;
    }

    @NotNull
    public String getBaseRefName() {
        return (String) json.get("baseRefName");
    }

    @NotNull
    public String getHeadRefName() {
        return (String) json.get("headRefName");
    }

    /** The GraphQL GitObjectID scalar, a hex string. */
    @NotNull
    public Object getHeadRefOid() {
        return json.get("headRefOid");
    }

    @NotNull
    public Object getBaseRefOid() {
        return json.get("baseRefOid");
    }

    @NotNull
    public BaseRepository getBaseRepository() {
        return new BaseRepository(PullRequestRepository.fromJson(map(json, "baseRepository")));
    }

    /** The repository of the head ref; {@code null} when it has been deleted. */
    @Nullable
    public HeadRepository getHeadRepository() {
        final Map<String, Object> repository = map(json, "headRepository");
        // A head repository that is absent or not a JSON object yields null rather than an empty
        // wrapper.
        return repository != null ? new HeadRepository(PullRequestRepository.fromJson(repository)) : null;
    }

    @NotNull
    public Repository getRepository() {
        return new Repository(PullRequestRepository.fromJson(map(json, "repository")));
    }

    @NotNull
    public Assignees getAssignees() {
        // Each assignee node is read as a User. Entries of the nodes list that are not objects
        // stay in the list as null.
        return new Assignees(nodes(map(json, "assignees"), n -> new AssigneeNode(User.fromJson(n))));
    }

    @NotNull
    public ReviewRequests getReviewRequests() {
        return new ReviewRequests(nodes(map(json, "reviewRequests"), n -> {
            // Each node has three outcomes. With no requestedReviewer object, the node holds null.
            // {"login":"x"} becomes a RequestedReviewer holding a User. A reviewer map without a
            // login, such as {"name":"t"}, gives a RequestedReviewer whose user is null.
            final Map<String, Object> reviewer = map(n, "requestedReviewer");
            return new ReviewRequestNode(reviewer != null ? new RequestedReviewer(reviewer.get("login") != null ? User.fromJson(reviewer) : null) : null);
        }));
    }

    @NotNull
    public Reviews getReviews() {
        // Each review state is matched by name, so an unlisted or missing state reads as
        // UNKNOWN__. viewerDidAuthor is true only for a Boolean true.
        return new Reviews(nodes(map(json, "reviews"), n -> new ReviewNode(PullRequestReviewState.safeValueOf(String.valueOf(n.get("state"))),
                                                                           Boolean.TRUE.equals(n.get("viewerDidAuthor")))));
    }

    @Nullable
    private static Map<String, Object> map(@NotNull Map<String, Object> json, @NotNull String key) {
        // Pattern matching checks only that the value is a Map; the key and value types are not
        // checked by this cast.
        return json.get(key) instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
    }

    @NotNull
    private static <T> List<T> nodes(@Nullable Map<String, Object> connection, @NotNull Function<Map<String, Object>, T> reader) {
        final List<T> result = new ArrayList<>();
        // A null connection, or one whose nodes is missing or not a list, gives an empty list,
        // never null.
        if (connection != null && connection.get("nodes") instanceof List<?> nodes) {
            for (Object node : nodes) {
                // A non-object entry is kept as null so positions match the response. For [{...},
                // null] the result has two elements, the second null.
                result.add(node instanceof Map<?, ?> m ? reader.apply((Map<String, Object>) m) : null);
            }
        }
        return result;
    }

    public static final class Author {
        @NotNull
        private final PullRequestAuthor pullRequestAuthor;

        public Author(@NotNull PullRequestAuthor pullRequestAuthor) {
            this.pullRequestAuthor = pullRequestAuthor;
        }

        @NotNull
        public PullRequestAuthor getPullRequestAuthor() {
            return pullRequestAuthor;
        }
    }

    /**
     * Not final because HeadRepository and Repository extend it, each giving its repository field
     * its own type around the same PullRequestRepository.
     */
    public static class BaseRepository {
        @NotNull
        private final PullRequestRepository pullRequestRepository;

        public BaseRepository(@NotNull PullRequestRepository pullRequestRepository) {
            this.pullRequestRepository = pullRequestRepository;
        }

        @NotNull
        public PullRequestRepository getPullRequestRepository() {
            return pullRequestRepository;
        }
    }

    public static final class HeadRepository extends BaseRepository {
        public HeadRepository(@NotNull PullRequestRepository pullRequestRepository) {
            super(pullRequestRepository);
        }
    }

    public static final class Repository extends BaseRepository {
        public Repository(@NotNull PullRequestRepository pullRequestRepository) {
            super(pullRequestRepository);
        }
    }

    /**
     * The explicit getters sit beside the record accessors and return the same component.
     */
    public record Assignees(@NotNull List<AssigneeNode> nodes) {
        @NotNull
        public List<AssigneeNode> getNodes() {
            return nodes;
        }
    }

    public record AssigneeNode(@NotNull User user) {
        @NotNull
        public User getUser() {
            return user;
        }
    }

    public record ReviewRequests(@NotNull List<ReviewRequestNode> nodes) {
        @NotNull
        public List<ReviewRequestNode> getNodes() {
            return nodes;
        }
    }

    public record ReviewRequestNode(@Nullable RequestedReviewer requestedReviewer) {
        @Nullable
        public RequestedReviewer getRequestedReviewer() {
            return requestedReviewer;
        }
    }

    /** A user or team asked for a review; {@link #getUser()} is {@code null} for a team. */
    public record RequestedReviewer(@Nullable User user) {
        @Nullable
        public User getUser() {
            return user;
        }
    }

    public record Reviews(@NotNull List<ReviewNode> nodes) {
        @NotNull
        public List<ReviewNode> getNodes() {
            return nodes;
        }
    }

    public record ReviewNode(@NotNull PullRequestReviewState state, boolean viewerDidAuthor) {
        @NotNull
        public PullRequestReviewState getState() {
            return state;
        }

        public boolean getViewerDidAuthor() {
            return viewerDidAuthor;
        }
    }
}
