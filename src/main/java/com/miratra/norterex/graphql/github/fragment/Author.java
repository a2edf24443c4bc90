/*
 * Holds the author fragment of a GitHub GraphQL response. fromJson reads the login and, when the
 * map carries a string id, wraps that id in OnNode. IssueComment's nested Author builds one of
 * these from the same author map.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL fragment {@code Author on Actor}: the login and, for actors that are nodes, their id.
 */
public final class Author implements Fragment.Data {
    @NotNull
    private final String login;
    @Nullable
    private final OnNode onNode;

    public Author(@NotNull String login, @Nullable OnNode onNode) {
        this.login = login;
        this.onNode = onNode;
    }

    @NotNull
    public static Author fromJson(@NotNull Map<String, Object> json) {
        // An id that is missing or not a string leaves onNode null. The login is cast directly, so
        // a non-string login throws ClassCastException.
        Object id = json.get("id");
        return new Author((String) json.get("login"), id instanceof String s ? new OnNode(s) : null);
    }

    @NotNull
    public String getLogin() {
        return login;
    }

    @Nullable
    public OnNode getOnNode() {
        return onNode;
    }

    public static final class OnNode {
        @NotNull
        private final String id;

        public OnNode(@NotNull String id) {
            this.id = id;
        }

        @NotNull
        public String getId() {
            return id;
        }
    }
}
