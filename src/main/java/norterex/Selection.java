package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected repositories and groups of the repository tree; also holds range checks used for widgets.
 */
public class Selection {
    @NotNull
    private final List repositories;
    @NotNull
    private final List<RepositoryGroup> groups;
    private final boolean root;

    public Selection(@NotNull List repositories, @NotNull List<RepositoryGroup> groups, boolean root) {
        this.repositories = List.copyOf(repositories);
        this.groups = List.copyOf(groups);
        this.root = root;
    }

    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static boolean isInRange(long min, long value, long max) {
        return value >= min && value <= max;
    }

    public static boolean inRange(long min, long value, long max) {
        return isInRange(min, value, max);
    }

    public boolean isRoot() {
        return root;
    }

    /** The group when exactly one group and no repository is selected. */
    @Nullable
    public RepositoryGroup getGroup() {
        return groups.size() == 1 && repositories.isEmpty() ? groups.get(0) : null;
    }

    /** The repository when exactly one repository and no group is selected. */
    @Nullable
    public FileStatus getSingle() {
        return repositories.size() == 1 && groups.isEmpty() && repositories.get(0) instanceof FileStatus status ? status : null;
    }

    public int getRepositoryCount() {
        return repositories.size();
    }

    public int getGroupCount() {
        return groups.size();
    }

    @NotNull
    public List getRepositories() {
        return repositories;
    }

    @NotNull
    public List<RepositoryGroup> getGroups() {
        return groups;
    }

    /** The selected repositories that the registry still holds. */
    @NotNull
    public Set selectedIn(@NotNull RepositoryRegistry registry) {
        final Set result = new HashSet(repositories);
        result.retainAll(registry.getRepositories());
        return result;
    }
}
