/*
 * Manages the tab bar of open file pairs, storing one FilePair as the data of each tab item. It
 * picks insertion positions so related tabs sit together, takes titles from the repository
 * registry, and copies the bar's selection into selectedTab before calling the change listener. A
 * RepositoryChangeListener registered with the registry refreshes titles on repository events and
 * is removed when the tab bar is disposed.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryTabs {
    /**
     * The property is read on every title refresh, so a changed value shows on the next refresh.
     */
    private static final BooleanProperty DENOTE_WT_PROP = new DenoteWtModificationsProperty();

    @NotNull
    private final RepositoryRegistry repoRegistry;
    final TabBar tabFolder;

    private Runnable changeListener;
    @Nullable
    private FilePair selectedTab;

    public RepositoryTabs(RepositoryRegistry repoRegistry, Composite parent) {
        this.repoRegistry = repoRegistry;
        tabFolder = new TabBar(
                "repository tab folder",
                parent
        );
        // When the bar's own selection changes, selectedTab is updated first so the listener sees
        // the new value.
        tabFolder.setChangeListener((Runnable) () -> {
            selectedTab = (FilePair) tabFolder.getSelectedItem();
            if (changeListener != null) {
                changeListener.run();
            }
        });
        // Listen to repository change
        RepositoryChangeListener repositoryListener = new RepositoryChangeListener(this);
        repoRegistry.addListener(repositoryListener);
        // Unregistering on dispose stops the registry from calling into a disposed tab bar.
        tabFolder.addListener(SWT.Dispose, event -> repoRegistry.removeListener(repositoryListener));
    }

    public Control getControl() {
        return tabFolder;
    }

    public void addTab(FilePair tab) {
        openTab(tab, null);
    }

    public void insertTabAfter(FilePair tab, FilePair after) {
        // If the after tab is not in the bar, indexOf gives -1 and index becomes 0, so the tab is
        // appended at the end instead.
        int index = getTabs().indexOf(after) + 1;
        if (index == 0) {
            index = tabFolder.getItemCount();
        }

        tabFolder.insertItem(index, getTabTitle(tab), tab);
    }

    public void openTab(@NotNull FilePair tab, @Nullable FilePair replaced) {
        if (tab == null) {
            reportNullValue(0);
        }

        // If the replaced tab is present, it is closed and the new tab takes its position.
        // Otherwise the tab goes to the end, or, if it is changed, just after the tabs linked to
        // its target path.
        int index = replaced != null ? getTabs().indexOf(replaced) : -1;
        if (index >= 0) {
            closeTab(replaced);
        } else {
            index = tabFolder.getItemCount();
            if (tab.isChanged()) {
                int pathIndex = indexOfPath(tab.getTarget());
                // indexOfPath returns -1 when nothing matches and at least 1 otherwise, so this
                // only tests whether a match was found.
                if (pathIndex > 0) {
                    index = pathIndex;
                }
            }
        }

        // Titles set here have no "* " marker; only refreshTabTitle adds it.
        tabFolder.insertItem(index, getTabTitle(tab), tab);
    }

    public void closeTab(@NotNull FilePair tab) {
        if (tab == null) {
            reportNullValue(1);
        }

        // Closing the selected changed tab first selects the first tab whose target equals its
        // target. That can be this tab itself if it comes first.
        if (tabFolder.getSelectedItem() == tab && tab.isChanged()) {
            TabItem item = findItemByPath(tab.getTarget());
            if (item != null) {
                tabFolder.selectItem(item);
            }
        }

        // findItem throws GitRuntimeException when the tab is not in the bar.
        findItem(tab).remove();
    }


    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    @Nullable
    public FilePair getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(@Nullable FilePair selectedTab) {
        // Compares by identity: passing the current tab does nothing, and null clears the bar's
        // selection.
        if (this.selectedTab == selectedTab) return;

        this.selectedTab = selectedTab;
        if (selectedTab != null) {
            tabFolder.selectItem(findItem(selectedTab));
        } else {
            tabFolder.selectItem((TabItem)null);
        }
    }

    public void addTabListener(@NotNull MenuDetectListener listener) {
        if (listener == null) {
            reportNullValue(2);
        }

        tabFolder.addMenuDetectListener(listener);
    }

    public void setFolderConsumer(@NotNull Consumer consumer) {
        if (consumer == null) {
            reportNullValue(3);
        }

        tabFolder.setFolderConsumer(consumer);
    }

    /**
     * Builds a new list, in bar order, on each call.
     */
    public List<FilePair> getTabs() {
        List<FilePair> res = new ArrayList<>();
        for (TabItem item : tabFolder.getItems()) {
            res.add((FilePair) item.getData());
        }
        return res;
    }

    public void refreshTabTitle(@NotNull FilePair tab) {
        if (tab == null) {
            reportNullValue(4);
        }

        // Matches the tab by identity and updates only the first matching item.
        for (TabItem item : tabFolder.getItems()) {
            if (item.getData() != tab) {
                continue;
            }
            String s = getTabTitle(tab);
            if (DENOTE_WT_PROP.getValue() && tab.isDirty()) {
                s = "* " + s;
            }
            item.setText(s);
            break;
        }
    }

    public String getTabTitle(@NotNull FilePair tab) {
        if (tab == null) {
            reportNullValue(5);
        }

        // A source path that is itself a repository gives that repository's name. Otherwise, if
        // the target is a repository, for example one named "app" at /w/app with source
        // /w/app/lib/x, the title is "app/lib/x" with forward slashes. Otherwise the title is the
        // source's file name.
        Path path = tab.getSource();
        FileStatus repository = repoRegistry.findRepository(path);

        if (repository != null) {
            return repository.getName();
        } else {
            repository = repoRegistry.findRepository(tab.getTarget());
            if (repository != null) {
                String s = repository.getPath().relativize(path).toString().replace(File.separatorChar, '/');
                return repository.getName() + "/" + s;
            } else {
                return path.getFileName().toString();
            }
        }
    }

    /**
     * Returns the position just after the run of tabs linked to path. Trace for path p and tabs [A
     * with source p, B with target p, C unrelated]: A sets 1, B sets 2, C ends the run, and 2 is
     * returned. With no match the result is -1.
     */
    private int indexOfPath(Path path) {
        List<FilePair> list = getTabs();
        int position = -1;
        for (int index = 0; index < list.size(); index++) {
            FilePair tab = list.get(index);
            if (position < 0 && Objects.equals(tab.getSource(), path)) {
                position = index + 1;
            } else if (Objects.equals(tab.getTarget(), path)) {
                position = index + 1;
            } else if (position >= 0) {
                return position;
            }
        }
        return position;
    }

    @NotNull
    private TabItem findItem(@Nullable FilePair fileInstance) {
        for (TabItem item : tabFolder.getItems()) {
            if ((FilePair) item.getData() == fileInstance) {
                if (item == null) {
                    reportNullValue(6);
                }
                return item;
            }
        }
        throw new GitRuntimeException();
    }

    @Nullable
    private TabItem findItemByPath(@Nullable Path path) {
        for (TabItem item : tabFolder.getItems()) {
            if (Objects.equals(((FilePair) item.getData()).getTarget(), path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Index 6 is the null-return check in findItem and throws IllegalStateException. Every other
     * index reports argument "0" and throws IllegalArgumentException.
     */
    private static void reportNullValue(int argIndex) {
        final String message;
        switch (argIndex) {
            case 6:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        final Object[] parameters;
        switch (argIndex) {
            case 6:
                parameters = new Object[0];
                break;
            default:
                parameters = new Object[1];
                break;
        }

        switch (argIndex) {
            case 6:
                break;
            default:
                parameters[0] = "0";
                break;
        }

        final String formattedMessage = String.format(message, parameters);

        final RuntimeException toThrow;
        switch (argIndex) {
            case 6:
                toThrow = new IllegalStateException(formattedMessage);
                break;
            default:
                toThrow = new IllegalArgumentException(formattedMessage);
                break;
        }

        throw toThrow;
    }
}
