/*
 * Keeps repository tab titles up to date when the registry reports that repositories were added,
 * changed or removed. Every event goes to handleChange, which refreshes the title of each tab
 * whose source or target path equals the repository's path.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryChangeListener implements RefreshEventListener {
    final RepositoryTabs owner;

    RepositoryChangeListener(RepositoryTabs tabs) {
        owner = tabs;
    }

    @Override
    public void onItemAdded(@NotNull RepositoryNode node) {
        if (node == null) {
            reportNullValue(0);
        }

        handleChange(node);
    }

    @Override
    public void onBatchChanged(@NotNull Set set, @NotNull List list, @NotNull Set otherSet) {
        if (set == null) {
            reportNullValue(1);
        }

        if (list == null) {
            reportNullValue(2);
        }

        if (otherSet == null) {
            reportNullValue(3);
        }

        // Only the first set is walked, and its elements are cast to FileStatus; the list and the
        // second set are only checked for null.
        for (FileStatus repository : (Set<FileStatus>) set) {
            handleChange(repository);
        }
    }

    @Override
    public void onItemRemoved(@NotNull RepositoryNode node) {
        if (node == null) {
            reportNullValue(4);
        }
        handleChange(node);
    }

    private void handleChange(@NotNull RepositoryNode node) {
        if (node == null) {
            reportNullValue(5);
        }
        // Nodes that are not FileStatus are ignored.
        if (node instanceof FileStatus) {
            FileStatus repository = (FileStatus) node;
            for (TabItem item : owner.tabFolder.getItems()) {
                // The data of every tab item is cast to FilePair, which is what RepositoryTabs
                // stores there.
                FilePair tab = (FilePair) item.getData();
                if (Objects.equals(tab.getSource(), repository.getPath()) || Objects.equals(tab.getTarget(), repository.getPath())) {
                    owner.refreshTabTitle(tab);
                }
            }
        }
    }

    /**
     * Indices 2 and 3 are the second and third parameters of onBatchChanged and report "1" and
     * "2". Every other check is of a first parameter and reports "0".
     */
    private static void reportNullValue(int argIndex) {
        final Object[] parameters = new Object[1];
        switch (argIndex) {
            case 2:
                parameters[0] = "1";
                break;
            case 3:
                parameters[0] = "2";
                break;
            default:
                parameters[0] = "0";
                break;
        }
        final String formattedMessage = String.format("Argument %s for @NotNull parameter must not be null", parameters);
        throw new IllegalArgumentException(formattedMessage);
    }
}
