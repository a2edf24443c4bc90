/*
 * Holds the id, number, title and state of an issue read from a GraphQL response map. fromJson
 * converts each field once, and the getters return the stored values.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * GraphQL fragment {@code IssueNode on Issue}: id, number, title and state (OPEN or CLOSED) of an issue.
 */
public final class IssueNode implements Fragment.Data {
    @NotNull
    private final String id;
    private final int number;
    @NotNull
    private final String title;
    @NotNull
    private final String state;

    public IssueNode(@NotNull String id, int number, @NotNull String title, @NotNull String state) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.state = state;
    }

    @NotNull
    public static IssueNode fromJson(@NotNull Map<String, Object> json) {
        // number must be present as a JSON number, since null cast to Number throws
        // NullPointerException on intValue. state passes through String.valueOf, so a missing
        // state is stored as the text "null".
        return new IssueNode((String) json.get("id"), ((Number) json.get("number")).intValue(), (String) json.get("title"),
                             String.valueOf(json.get("state")));
    }

    @NotNull
    public String getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getState() {
        return state;
    }
}
