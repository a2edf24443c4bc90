/*
 * Supplies the history table's popup menu with one checkable item per pull request show mode, each
 * labelled with the items name taken from the pull request status. No menu is offered (the result
 * is null) until populate has set a pull request state that is valid.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class HistoryPopupProvider implements PopupProviderSource {

    final HistoryView view;

    HistoryPopupProvider(HistoryView view) {
        this.view = view;
    }

    @Override
    @Nullable
    public PopupMenuProvider createPopupProvider() {
        // pullRequestState stays null until the first populate that has a snapshot.
        if (this.view.pullRequestState != null && this.view.pullRequestState.isValid()) {
            final String subject = this.view.pullRequestState.getStatus().getItemsName();
            return menu -> {
                ShowMode current = this.view.filterSettings.getShowMode();
                for (ShowMode val : ShowMode.values()) {
                    String text = switch (val) {
                        case NONE -> "Don't Show " + subject;
                        case MINE -> "Show 'My' " + subject + " (involving me)";
                        case MINE_AND_UNASSIGNED -> "Show 'My' and Unassigned " + subject;
                        case ALL -> "Show All " + subject;
                    };
                    // The mode now in effect is passed along so the item can decide whether to
                    // show as checked.
                    menu.add(new ShowModeItem(this, text, val, current));
                }
            };
        }
        return null;
    }
}
