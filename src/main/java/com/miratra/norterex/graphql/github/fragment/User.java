/*
 * Immutable id and login of a user. fromJson fills them from the map's "id" and "login" entries
 * with unchecked String casts, so a missing key gives null and a non-string value throws
 * ClassCastException.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * GraphQL fragment {@code User on User}: the node id and login of a user.
 */
public final class User implements Fragment.Data {
    @NotNull
    private final String id;
    @NotNull
    private final String login;

    public User(@NotNull String id, @NotNull String login) {
        this.id = id;
        this.login = login;
    }

    @NotNull
    public static User fromJson(@NotNull Map<String, Object> json) {
        return new User((String) json.get("id"), (String) json.get("login"));
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getLogin() {
        return login;
    }
}
