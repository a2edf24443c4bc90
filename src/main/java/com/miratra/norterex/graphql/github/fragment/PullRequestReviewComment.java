/*
 * Carries one pull request review comment decoded from a JSON map. fromJson reads the scalar
 * fields, keeps the integers only when they arrive as numbers, and maps the state text to the
 * enum. It also wraps the review id and the author sub-map in the nested PullRequestReview and
 * Author holders. The nested Author type shadows the package's Author fragment, so in this file
 * that fragment is named by its full package path. All fields are final and set once by the
 * constructor.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;
import com.miratra.norterex.graphql.github.type.PullRequestReviewCommentState;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL fragment {@code PullRequestReviewComment on PullRequestReviewComment}: a comment on a line of a pull request's diff.
 */
public final class PullRequestReviewComment implements Fragment.Data {
    @NotNull
    private final String id;
    /**
     * Null when the JSON holds no number for it.
     */
    @Nullable
    private final Integer databaseId;
    /**
     * Kept as the raw JSON value; no date parsing happens here.
     */
    @NotNull
    private final Object updatedAt;
    @NotNull
    private final String body;
    @NotNull
    private final String path;
    @Nullable
    private final Integer position;
    @NotNull
    private final PullRequestReviewCommentState state;
    @Nullable
    private final PullRequestReview pullRequestReview;
    @Nullable
    private final Author author;

    public PullRequestReviewComment(@NotNull String id, @Nullable Integer databaseId, @NotNull Object updatedAt, @NotNull String body,
                                    @NotNull String path, @Nullable Integer position, @NotNull PullRequestReviewCommentState state,
                                    @Nullable PullRequestReview pullRequestReview, @Nullable Author author) {
        this.id = id;
        this.databaseId = databaseId;
        this.updatedAt = updatedAt;
        this.body = body;
        this.path = path;
        this.position = position;
        this.state = state;
        this.pullRequestReview = pullRequestReview;
        this.author = author;
    }

    @NotNull
    public static PullRequestReviewComment fromJson(@NotNull Map<String, Object> json) {
        // Optional parts are first read as plain Objects so that the instanceof patterns below can
        // both test their shape and bind them. Anything other than a Number or a Map, including
        // null, becomes null.
        final Object databaseId = json.get("databaseId");
        final Object position = json.get("position");
        final Object review = json.get("pullRequestReview");
        final Object author = json.get("author");
        // Numbers are narrowed with intValue, so a long or 12.0 becomes the int 12. The state goes
        // through String.valueOf, so a missing state becomes the text "null", which safeValueOf
        // maps to UNKNOWN__ instead of throwing.
        return new PullRequestReviewComment((String) json.get("id"),
                                            databaseId instanceof Number n ? n.intValue() : null,
                                            json.get("updatedAt"),
                                            (String) json.get("body"),
                                            (String) json.get("path"),
                                            position instanceof Number n ? n.intValue() : null,
                                            PullRequestReviewCommentState.safeValueOf(String.valueOf(json.get("state"))),
                                            review instanceof Map<?, ?> r ? new PullRequestReview((String) r.get("id")) : null,
                                            author instanceof Map<?, ?> map ? new Author(com.miratra.norterex.graphql.github.fragment.Author.fromJson((Map<String, Object>) map)) : null);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public Integer getDatabaseId() {
        return databaseId;
    }

    @NotNull
    public Object getUpdatedAt() {
        return updatedAt;
    }

    @NotNull
    public String getBody() {
        return body;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    /** The line of the diff the comment is on; {@code null} when the diff no longer has it. */
    @Nullable
    public Integer getPosition() {
        return position;
    }

    @NotNull
    public PullRequestReviewCommentState getState() {
        return state;
    }

    @Nullable
    public PullRequestReview getPullRequestReview() {
        return pullRequestReview;
    }

    @Nullable
    public Author getAuthor() {
        return author;
    }

    /**
     * Holds only the id of the review the comment belongs to; fromJson casts it from the review
     * map without a check.
     */
    public static final class PullRequestReview {
        @NotNull
        private final String id;

        public PullRequestReview(@NotNull String id) {
            this.id = id;
        }

        @NotNull
        public String getId() {
            return id;
        }
    }

    /** The comment's author, with the fields of the fragment {@link com.miratra.norterex.graphql.github.fragment.Author}. */
    public static final class Author {
        @NotNull
        private final com.miratra.norterex.graphql.github.fragment.Author author;

        public Author(@NotNull com.miratra.norterex.graphql.github.fragment.Author author) {
            this.author = author;
        }

        @NotNull
        public com.miratra.norterex.graphql.github.fragment.Author getAuthor() {
            return author;
        }
    }
}
