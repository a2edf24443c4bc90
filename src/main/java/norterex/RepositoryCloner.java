/*
 * Lets the user clone a repository in three steps: a dialog asks for the source, a directory
 * dialog asks where to put it, and a clone wizard does the work. The source dialog is prefilled
 * and offers lists of recently cloned URLs and of the repositories that the hosting accounts list.
 * The account listings are queried on every call to open, before the dialog appears, and an
 * account that fails only loses its own entries. The clone's folder name is taken from the last
 * segment of the source. A URL is remembered as recently cloned only after the wizard finishes.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clones a repository into a directory the user chooses and opens the clone in a window.
 */
public final class RepositoryCloner {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.clone");

    @NotNull
    private final GitClient git;
    @NotNull
    private final RepositoryDirectoryOpener opener;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final HostingProviders registry;
    @NotNull
    private final AppSettings settings;

    public RepositoryCloner(@NotNull GitClient git, @NotNull RepositoryDirectoryOpener opener, @NotNull UiContext uiContext, @NotNull Preferences preferences,
                            @NotNull HostingProviders registry, @NotNull AppSettings settings) {
        this.git = git;
        this.opener = opener;
        this.uiContext = uiContext;
        this.preferences = preferences;
        this.registry = registry;
        this.settings = settings;
    }

    public void open(@Nullable String url, @Nullable BaseRepositoryFrame frame) {
        // Dialogs use the frame's UI context when a frame is given, and otherwise the one the
        // cloner was built with.
        final UiContext context = frame != null ? frame.getUiContext() : uiContext;
        final List<String> accountUrls = listAccountRepositories(context);
        final RecentRepositories recent = new RecentRepositories(preferences, preferences.getStore());
        final List<String> recentUrls = recent.getLastClonedUrls();
        // The field is prefilled in this order: the given URL, else the most recent clone, else
        // the first account repository, else nothing.
        final String initialUrl = url != null ? url : !recentUrls.isEmpty() ? recentUrls.getFirst() : accountUrls.isEmpty() ? null : accountUrls.getFirst();
        final TextInputDialog urlDialog = new TextInputDialog(initialUrl, "sgClone", "Clone", "Repository URL", "The URL or path of the repository to clone.", context) {
            @Override
            protected LabeledField createField(String text, Composite composite) {
                final LabeledField field = LabeledField.create(Translations.translate("URL"), composite);
                field.setWidthInChars(50);
                addUrlChoice("Recently Cloned", recentUrls, field, composite);
                addUrlChoice("Repository of an Account", accountUrls, field, composite);
                return field;
            }
        };
        // Cancelling, or confirming an empty or whitespace-only text, ends here without cloning.
        if (urlDialog.open() != AbstractDialog.OK || urlDialog.getText() == null || urlDialog.getText().isBlank()) {
            return;
        }
        final String source = urlDialog.getText().trim();
        final Path parent = opener.askDirectory("Clone into Directory");
        if (parent == null) {
            return;
        }
        final String name = source.replaceAll("[/\\\\]+$", "").replaceAll("\\.git$", "").replaceAll(".*[/\\\\:]", "");
        // A source with no name left after stripping, such as a lone slash, is cloned into a
        // folder named repository.
        final Path target = parent.resolve(name.isEmpty() ? "repository" : name);
        new CloneAction(context, git, opener, Location.parse(source), target, preferences, registry, settings, frame).open(code -> {
            // Only a finished wizard records the URL; any other result leaves the recent list
            // unchanged.
            if (code == AbstractWizard.FINISHED) {
                recent.addClonedUrl(source);
            }
        });
    }

    /** Offers the URLs below the field, if there are any; picking one fills the field. */
    private static void addUrlChoice(@NotNull String label, @NotNull List<String> urls, @NotNull LabeledField field, @NotNull Composite composite) {
        // No combo is added for an empty list, so the dialog shows only the choices that have
        // entries.
        if (urls.isEmpty()) {
            return;
        }
        final UrlCombo choice = new UrlCombo(label, composite);
        choice.init();
        choice.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        choice.setItems(urls);
        // Picking an entry replaces the field's text with it.
        choice.addSelectionListener(() -> field.setValue(choice.getText()));
    }

    /** The clone URLs of the repositories that the configured hosting accounts list. */
    @NotNull
    private List<String> listAccountRepositories(@NotNull UiContext context) {
        final List<String> urls = new ArrayList<>();
        for (ProviderEntry entry : (List<ProviderEntry>) registry.getAllProviders()) {
            // The try is per entry, so an IO or Git failure of one account is logged and skipped
            // while the remaining accounts are still listed.
            try {
                final CachedSite site = registry.getCredentials(entry, false, context);
                final Object listing = HostingProviders.getById(entry.getType()).query(git.getExecutor(), (Callback) context::getShell);
                // The listing may be one of three kinds, each with its own call; a listing of any
                // other kind contributes no URLs.
                final List repositories = listing instanceof RepoListingFactory factory ? factory.loadRepositories((HostingAccount) site).getRepositories()
                        : listing instanceof ConnectionTester tester ? tester.loadRefs((HostingAccount) site).getRefs()
                        : listing instanceof RepositoryConnector connector ? connector.listRepositories(site).getEntries() : List.of();
                for (Object repository : repositories) {
                    // Every listed item is cast to RepositoryEntry, and its location gives the
                    // URL.
                    urls.add(((RepositoryEntry) repository).getLocation().asString());
                }
            } catch (IOException | GitException e) {
                LOG.warn("Listing the repositories of " + entry.getName() + " failed: " + e.getMessage());
            }
        }
        return urls;
    }
}
