/*
 * Builds the drop-down of the open-in-browser action each time it is filled, reading the current
 * repository from the action's host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The drop-down menu of "Open in Browser": the repository page and the choice of the hosting provider.
 */
final class OpenInBrowserSubmenu implements Selectable {
    final OpenInBrowserAction action;

    OpenInBrowserSubmenu(@NotNull OpenInBrowserAction action) {
        this.action = action;
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        final RepositoryViewState repo = action.host.getContext();
        // The page entry and its separator appear only when a repository is present and resolveUrl
        // gives a URL. Refresh and the provider list are always added.
        final String url = repo != null ? action.resolveUrl(repo) : null;
        if (url != null) {
            menu.add(new CopyTextAction2(this, "Open Repository Page", url));
            menu.addSeparator();
        }
        menu.add(new SelectProviderAction(this, "Refresh"));
        if (repo != null) {
            menu.add(new SetProviderAction(this, "Select Hosting Provider...", ServiceContext.wrap(repo.getRepository())));
        }
        menu.addSeparator();
        action.providerModel.buildProviderMenu(AbstractMenuCollector.create(menu));
    }
}
