/*
 * Builds one group per remote of a RemoteInfo, each holding that remote's URL and, when it
 * differs, its push URL, as entries. The groups are stored as an unmodifiable copy, and a single
 * shared instance stands for the case of no groups.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The URLs a repository's remotes point to, one group per remote; the hosting providers find the repository by them.
 */
public final class DiffStats {
    private static final DiffStats EMPTY = new DiffStats(Collections.emptyList());

    @NotNull
    private final List<DiffGroup> groups;

    public DiffStats(@NotNull List<DiffGroup> groups) {
        // List.copyOf gives an unmodifiable list, so neither the caller's list nor getGroups can
        // change the groups afterwards.
        this.groups = List.copyOf(groups);
    }

    @NotNull
    public static DiffStats empty() {
        return EMPTY;
    }

    @NotNull
    public static DiffStats of(@NotNull Repository2 repository, @NotNull RemoteInfo remoteInfo) {
        List<DiffGroup> groups = new ArrayList<>();
        for (RefStorage remote : remoteInfo.getRemoteEntries()) {
            List<DiffEntry> entries = new ArrayList<>();
            // A remote with neither URL set still gets a group, but one with no entries.
            if (remote.getUrl() != null) {
                entries.add(new DiffEntry(remote.getUrl().toString()));
            }
            // The push URL is added only when set and not equal to the URL, so a remote whose push
            // URL equals its URL yields one entry, not two.
            if (remote.getPushUrl() != null && !remote.getPushUrl().equals(remote.getUrl())) {
                entries.add(new DiffEntry(remote.getPushUrl().toString()));
            }
            groups.add(new DiffGroup(remote.getName(), entries));
        }
        return new DiffStats(groups);
    }

    @NotNull
    public List<DiffGroup> getGroups() {
        return groups;
    }
}
