/*
 * Decodes a repository from a JSON map into immutable values: id, name, owner login, URLs, the
 * issues flag, and an optional parent and default branch. fromJson builds the nested Owner, Parent
 * and DefaultBranchRef holders itself. Owner.fromJson is package-private and is also used by
 * PullRequestRepository for its owner. Optional parts become null when the JSON has no map for
 * them.
 */
package com.miratra.norterex.graphql.github.fragment;

import com.apollographql.apollo.api.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL fragment {@code RepositoryResult on Repository}: what the client needs to know of a repository.
 */
public final class RepositoryResult implements Fragment.Data {
    @NotNull
    private final String id;
    @NotNull
    private final String name;
    @NotNull
    private final Owner owner;
    @NotNull
    private final Object url;
    @NotNull
    private final Object sshUrl;
    /**
     * A primitive, so it has no unknown state: a missing or non-boolean value reads as false.
     */
    private final boolean hasIssuesEnabled;
    @Nullable
    private final Parent parent;
    @Nullable
    private final DefaultBranchRef defaultBranchRef;

    public RepositoryResult(@NotNull String id, @NotNull String name, @NotNull Owner owner, @NotNull Object url, @NotNull Object sshUrl,
                            boolean hasIssuesEnabled, @Nullable Parent parent, @Nullable DefaultBranchRef defaultBranchRef) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.url = url;
        this.sshUrl = sshUrl;
        this.hasIssuesEnabled = hasIssuesEnabled;
        this.parent = parent;
        this.defaultBranchRef = defaultBranchRef;
    }

    @NotNull
    public static RepositoryResult fromJson(@NotNull Map<String, Object> json) {
        // hasIssuesEnabled counts as true only for Boolean.TRUE, so a string "true" or null gives
        // false. parent and defaultBranchRef must be maps. For example, a null parent yields a
        // null Parent, while a map with owner {login: "x"} and name "y" yields Parent(Owner("x"),
        // "y").
        final Object parent = json.get("parent");
        final Object branch = json.get("defaultBranchRef");
        return new RepositoryResult((String) json.get("id"), (String) json.get("name"), Owner.fromJson((Map<String, Object>) json.get("owner")),
                                    json.get("url"), json.get("sshUrl"), Boolean.TRUE.equals(json.get("hasIssuesEnabled")),
                                    parent instanceof Map<?, ?> p
                                    ? new Parent(Owner.fromJson((Map<String, Object>) p.get("owner")), (String) p.get("name")) : null,
                                    branch instanceof Map<?, ?> b ? new DefaultBranchRef((String) b.get("name")) : null);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Owner getOwner() {
        return owner;
    }

    @NotNull
    public Object getUrl() {
        return url;
    }

    @NotNull
    public Object getSshUrl() {
        return sshUrl;
    }

    public boolean getHasIssuesEnabled() {
        return hasIssuesEnabled;
    }

    /** The repository this one was forked from. */
    @Nullable
    public Parent getParent() {
        return parent;
    }

    @Nullable
    public DefaultBranchRef getDefaultBranchRef() {
        return defaultBranchRef;
    }

    /**
     * Only the login of a repository owner; shared by RepositoryResult, its Parent and
     * PullRequestRepository.
     */
    public static final class Owner {
        @NotNull
        private final String login;

        public Owner(@NotNull String login) {
            this.login = login;
        }

        /**
         * Package-private so other fragments in this package can build an owner; throws
         * NullPointerException if the owner map itself is null.
         */
        @NotNull
        static Owner fromJson(@NotNull Map<String, Object> json) {
            return new Owner((String) json.get("login"));
        }

        @NotNull
        public String getLogin() {
            return login;
        }
    }

    /**
     * Owner and name of the parent repository, built only when the JSON parent value is a map.
     */
    public static final class Parent {
        @NotNull
        private final Owner owner;
        @NotNull
        private final String name;

        public Parent(@NotNull Owner owner, @NotNull String name) {
            this.owner = owner;
            this.name = name;
        }

        @NotNull
        public Owner getOwner() {
            return owner;
        }

        @NotNull
        public String getName() {
            return name;
        }
    }

    /**
     * Name of the default branch; fromJson reads no other field of the ref.
     */
    public static final class DefaultBranchRef {
        @NotNull
        private final String name;

        public DefaultBranchRef(@NotNull String name) {
            this.name = name;
        }

        @NotNull
        public String getName() {
            return name;
        }
    }
}
