/*
 * Wraps an SWT tab folder whose items carry their TabView as data. A user selection calls the
 * tab's select and queues a relayout of its control. configure turns on the maximize button and
 * supplies the preferences for the maximized flag. restoreLayout and storeLayout read and write
 * the selected tab id, and also the maximized flag once configure has been called.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tab folder of a window: it shows the tabs, reports the selected one and keeps which tab was selected and whether
 * the folder was maximized.
 */
public final class MainTabs {
    private static final String SELECTED_KEY = "selectedTab";
    private static final String MAXIMIZED_KEY = "maximized";

    @NotNull
    private final CTabFolder folder;
    @NotNull
    private final Preferences tabsConfig;
    /**
     * Null until configure; until then the maximized flag is neither restored nor stored.
     */
    @Nullable
    private Preferences layoutConfig;

    public MainTabs(@NotNull Composite parent, @NotNull Preferences tabsConfig) {
        this.tabsConfig = tabsConfig;
        this.folder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
        // SWT sends this event only for user selection, not for setSelection, so addTab and
        // restoreLayout call select themselves.
        folder.addListener(SWT.Selection, event -> {
            final TabView tab = getSelectedTab();
            if (tab != null) {
                tab.select();
                // GTK draws the rows that a list got while hidden only once it is sized anew
                final Control control = folder.getSelection().getControl();
                // The relayout runs later, so it checks that the captured control exists and is
                // not disposed.
                UiThread.asyncExec(() -> {
                    if (control != null && !control.isDisposed()) {
                        PanelContainer.reallocate(control);
                    }
                });
            }
        });
    }

    public void configure(@NotNull Preferences layoutConfig, @NotNull UiContext uiContext) {
        this.layoutConfig = layoutConfig;
        folder.setMaximizeVisible(true);
        // The folder does not change its maximized state by itself; these handlers set it when the
        // buttons are pressed.
        folder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void maximize(CTabFolderEvent event) {
                folder.setMaximized(true);
            }

            @Override
            public void restore(CTabFolderEvent event) {
                folder.setMaximized(false);
            }
        });
    }

    public void addTab(@NotNull TabView tab) {
        final CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(tab.getTitle());
        item.setData(tab);
        item.setControl(tab.createControl(folder));
        // Only the first tab added is selected.
        if (folder.getSelectionIndex() < 0) {
            folder.setSelection(item);
            tab.select();
        }
    }

    @NotNull
    public Control getControl() {
        return folder;
    }

    public void restoreLayout() {
        final String selected = tabsConfig.getString(SELECTED_KEY, null);
        for (CTabItem item : folder.getItems()) {
            // Nothing changes when no id was stored or no tab has the stored id.
            if (item.getData() instanceof TabView tab && tab.getId().equals(selected)) {
                folder.setSelection(item);
                tab.select();
            }
        }
        if (layoutConfig != null) {
            folder.setMaximized(layoutConfig.getBoolean(MAXIMIZED_KEY, false));
        }
    }

    public void storeLayout() {
        // A disposed folder stores nothing, leaving the earlier preferences.
        if (folder.isDisposed()) {
            return;
        }
        final TabView tab = getSelectedTab();
        if (tab != null) {
            tabsConfig.setString(SELECTED_KEY, tab.getId());
        }
        if (layoutConfig != null) {
            layoutConfig.setBoolean(MAXIMIZED_KEY, folder.getMaximized());
        }
    }

    @Nullable
    private TabView getSelectedTab() {
        final CTabItem item = folder.getSelection();
        return item != null && item.getData() instanceof TabView tab ? tab : null;
    }
}
