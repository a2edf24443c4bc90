/*
 * Holds one issue comment decoded from a GraphQL response map. fromJson converts each field once
 * and hands the author map to the nested Author. That class keeps the __typename and leaves the
 * login and id to the fragment Author.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL fragment {@code IssueComment on IssueComment}: a comment of an issue or pull request.
 */
public final class IssueComment implements Fragment.Data {
    @NotNull
    private final String id;
    @Nullable
    private final Integer databaseId;
    @NotNull
    private final Object updatedAt;
    @NotNull
    private final String body;
    @Nullable
    private final Author author;

    public IssueComment(@NotNull String id, @Nullable Integer databaseId, @NotNull Object updatedAt, @NotNull String body,
                        @Nullable Author author) {
        this.id = id;
        this.databaseId = databaseId;
        this.updatedAt = updatedAt;
        this.body = body;
        this.author = author;
    }

    @NotNull
    public static IssueComment fromJson(@NotNull Map<String, Object> json) {
        // databaseId becomes an int only when it is a Number, through intValue, so 42L reads as
        // 42. Any other value, including absence, gives null.
        Object databaseId = json.get("databaseId");
        // The author is decoded only when it is a JSON object; otherwise the comment's author is
        // null. updatedAt is stored as whatever object the map holds, unparsed.
        Object author = json.get("author");
        return new IssueComment((String) json.get("id"),
                                databaseId instanceof Number n ? n.intValue() : null,
                                json.get("updatedAt"),
                                (String) json.get("body"),
                                author instanceof Map<?, ?> map ? Author.fromJson((Map<String, Object>) map) : null);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public Integer getDatabaseId() {
        return databaseId;
    }

    /** The GraphQL DateTime scalar, an ISO-8601 string. */
    @NotNull
    public Object getUpdatedAt() {
        return updatedAt;
    }

    @NotNull
    public String getBody() {
        return body;
    }

    @Nullable
    public Author getAuthor() {
        return author;
    }

    /** The comment's author, with the fields of the fragment {@link com.miratra.norterex.graphql.github.fragment.Author}. */
    public static final class Author {
        @NotNull
        private final String __typename;
        /**
         * The fragment type is written fully qualified because this nested class hides the simple
         * name Author.
         */
        @NotNull
        private final com.miratra.norterex.graphql.github.fragment.Author author;

        public Author(@NotNull String __typename, @NotNull com.miratra.norterex.graphql.github.fragment.Author author) {
            this.__typename = __typename;
            this.author = author;
        }

        @NotNull
        static Author fromJson(@NotNull Map<String, Object> json) {
            // A missing or non-string __typename falls back to "Actor". The whole author map, not
            // a sub-map, goes to the fragment parser, which reads login and id from it.
            Object typename = json.get("__typename");
            return new Author(typename instanceof String s ? s : "Actor", com.miratra.norterex.graphql.github.fragment.Author.fromJson(json));
        }

        @NotNull
        public String get__typename() {
            return __typename;
        }

        @NotNull
        public com.miratra.norterex.graphql.github.fragment.Author getAuthor() {
            return author;
        }
    }
}
