/*
 * Builds the "Move To" submenu for a selection of repositories or groups. buildMoveItems picks the
 * entries from the selection, and addMoveItems adds nothing when that list is empty, so a mixed or
 * empty selection shows no submenu. Target groups are listed sorted by name.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GroupMenuBuilder {
    final RepositoryRegistry groupStore;
    private final UiContext context;

    public GroupMenuBuilder(@NotNull RepositoryRegistry store,
      @NotNull UiContext context) {
        this.groupStore = store;
        this.context = context;
    }

    public void addMoveMenu(Selection selection, MenuBuilder menu) {
        this.addMoveItems(new MoveTargets(selection.getRepositories(), selection.getGroups()), menu);
    }

    public void addMoveItems(MoveTargets targets, MenuBuilder menu) {
        List<Command> items = this.buildMoveItems(targets);
        if (items.isEmpty()) {
            return;
        }

        MenuBuilder moveMenu = menu.addSubmenu("Move To");

        for (Command item : items) {
            // a null entry stands for a separator
            if (item != null) {
                moveMenu.add(item);
            } else {
                moveMenu.addSeparator();
            }
        }

    }

    @NotNull
    private List<Command> buildMoveItems(MoveTargets targets) {
        int numRepositories = targets.repositories.size();
        RepositoryGroup singleGroup = Lists.firstOrNull(targets.groups);
        // Sorts by name when both groups are non-null and otherwise compares the groups
        // themselves.
        List<RepositoryGroup> groups = groupStore.getGroups((Comparator<RepositoryGroup>) (v1, v2) -> {
            if (v1 != null && v2 != null) {
                return Comparators.compare(v1.getName(), v2.getName());
            } else {
                return Comparators.compare(v1, v2);
            }
        });

        List<Command> moveItems = new ArrayList<>();
        // With only repositories selected, there is one move item per group and one with a null
        // target, then a separator and an entry to add a group. With only groups selected, the
        // first selected group is moved, once per target group and once with a null target. Any
        // other mix yields an empty list.
        if (numRepositories > 0 && singleGroup == null) {
            for (RepositoryGroup group : groups) {
                moveItems.add(new MoveRepositoryItem(group, targets, groupStore));
            }

            moveItems.add(new MoveRepositoryItem(null, targets, groupStore));
            // Null is the separator marker that addMoveItems reads.
            moveItems.add((Command) null);
            moveItems.add(new AddGroupItem(this, targets, context));
        } else if (numRepositories == 0 && singleGroup != null) {
            for (RepositoryGroup group : groups) {
                moveItems.add(new MoveGroupItem(this, group, singleGroup));
            }

            moveItems.add(new MoveGroupItem(this, null, singleGroup));
        }

        return moveItems;
    }

    /**
     * Indents by two spaces per ancestor, e.g. a group named b with two ancestors gives four
     * spaces followed by Group 'b'.
     */
    static String describeGroup(@NotNull RepositoryGroup group,
      @NotNull RepositoryRegistry groupStore) {
        StringBuilder builder = new StringBuilder();

        for (RepositoryGroup ignored : groupStore.getAncestors(group)) {
            builder.append("  ");
        }

        builder.append("Group '");
        builder.append(group.getName());
        builder.append("'");
        return builder.toString();
    }
}
