/*
 * Holds the login and optional node part of a pull request's author, built from a JSON map by
 * reading it through the Author fragment and keeping two of its values.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL fragment {@code PullRequestAuthor on Actor}: the login of a pull request's author and its node id.
 */
public final class PullRequestAuthor implements Fragment.Data {
    @NotNull
    private final String login;
    @Nullable
    private final Author.OnNode onNode;

    public PullRequestAuthor(@NotNull String login, @Nullable Author.OnNode onNode) {
        this.login = login;
        this.onNode = onNode;
    }

    @NotNull
    public static PullRequestAuthor fromJson(@NotNull Map<String, Object> json) {
        // Parsing is delegated to Author.fromJson, so the keys and defaults it applies hold here
        // too; only its login and OnNode part are kept.
        final Author author = Author.fromJson(json);
        return new PullRequestAuthor(author.getLogin(), author.getOnNode());
    }

    @NotNull
    public String getLogin() {
        return login;
    }

    @Nullable
    public Author.OnNode getOnNode() {
        return onNode;
    }
}
