/*
 * Immutable view of a pull request's repository built from a decoded JSON map. fromJson reads
 * owner, name, url and sshUrl, turning the owner map into a RepositoryResult.Owner that holds only
 * its login, and the getters hand the values back unchanged.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * GraphQL fragment {@code PullRequestRepository on Repository}: owner, name and clone URLs of a pull request's repository.
 */
public final class PullRequestRepository implements Fragment.Data {
    @NotNull
    private final RepositoryResult.Owner owner;
    @NotNull
    private final String name;
    @NotNull
    private final Object url;
    @NotNull
    private final Object sshUrl;

    public PullRequestRepository(@NotNull RepositoryResult.Owner owner, @NotNull String name, @NotNull Object url, @NotNull Object sshUrl) {
        this.owner = owner;
        this.name = name;
        this.url = url;
        this.sshUrl = sshUrl;
    }

    @NotNull
    public static PullRequestRepository fromJson(@NotNull Map<String, Object> json) {
        // The casts are unchecked. A missing owner map fails with a NullPointerException inside
        // Owner.fromJson, and a non-string name throws ClassCastException. url and sshUrl stay as
        // whatever objects the map held.
        return new PullRequestRepository(RepositoryResult.Owner.fromJson((Map<String, Object>) json.get("owner")),
                                         (String) json.get("name"), json.get("url"), json.get("sshUrl"));
    }

    @NotNull
    public RepositoryResult.Owner getOwner() {
        return owner;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** The GraphQL URI scalar, a string. */
    @NotNull
    public Object getUrl() {
        return url;
    }

    @NotNull
    public Object getSshUrl() {
        return sshUrl;
    }
}
