package norterex;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.transport.ssh.SshSettingsPanel;

/**
 * The preferences dialog: a tab for each settings page; OK saves the input of all pages.
 */
public final class PreferencesDialog {
    public static final String MAIN_WINDOW_PAGE = "settings.preferences.mainWindow";
    public static final String GIT_PAGE = "settings.preferences.git";
    public static final String AI_PAGE = "settings.preferences.ai";
    public static final String COMPARE_PAGE = "settings.preferences.compare";
    public static final String CONFLICT_SOLVER_PAGE = "settings.preferences.conflictSolver";
    public static final String SSH_PAGE = "settings.preferences.ssh";

    /** A page under its key, with what saves its input. */
    private record Page(@NotNull String key, @NotNull SettingsPage page, @NotNull Runnable save) {
    }

    private final List<Page> pages;

    private PreferencesDialog(@NotNull List<Page> pages) {
        this.pages = pages;
    }

    /** Opens the preferences of the application, each time with pages that show the current settings. */
    @NotNull
    public static PreferencesLauncher launcher(@NotNull AppSettings settings, @NotNull MainWindowSettings windowSettings, @NotNull Node edition,
                                               @NotNull AiPreferences aiPreferences, @NotNull HostingProviders hostingProviders, @NotNull Executor executor,
                                               @NotNull UiContext defaultContext) {
        // Pages are built anew on every launch so they load the current settings; a null context
        // falls back to the default one.
        return (pageKey, context) -> {
            final UiContext uiContext = context != null ? context : defaultContext;
            final MainWindowPage mainWindowPage = new MainWindowPage(settings, windowSettings, edition);
            final ComparePreferencesPage comparePage = new ComparePreferencesPage(new CompareSettings(settings.getStore().getSection("compare")),
                    SWT.NONE, uiContext);
            final ConflictSolverOptionsPage conflictPage = new ConflictSolverOptionsPage(
                    new ConflictSettings(settings.getStore().getSection("conflictSolver")), SWT.NONE, uiContext);
            final AiSettingsPage aiSettingsPage = createAiSettingsPage(aiPreferences);
            final HostingProvidersPage hostingProvidersPage = new HostingProvidersPage(hostingProviders, settings.getSettingsRegistry(), executor);
            final UserConfigPage userConfigPage = createUserConfigPage(uiContext);
            final SshSettingsPanel sshPanel = new SshSettingsPanel(settings.getSshSettingsValue());
            // The list order is the tab order; a null Git page drops out through the nonNull
            // filter.
            new PreferencesDialog(Stream.of(new Page(MAIN_WINDOW_PAGE, mainWindowPage, mainWindowPage::saveSettings),
                    userConfigPage != null ? new Page(GIT_PAGE, userConfigPage, () -> userConfigPage.save(uiContext, () -> {
                    })) : null,
                    new Page(COMPARE_PAGE, comparePage, comparePage::save),
                    new Page(CONFLICT_SOLVER_PAGE, conflictPage, conflictPage::storeSettings),
                    new Page(AI_PAGE, aiSettingsPage, () -> aiSettingsPage.applyChanges(uiContext, () -> {
                    })),
                    new Page(HostingProvidersPage.KEY, hostingProvidersPage, () -> {
                    }),
                    new Page(SSH_PAGE, createSshPage(sshPanel), sshPanel::save)).filter(Objects::nonNull).toList())
                    .open(pageKey, uiContext);
        };
    }

    /** The SSH page: which client git uses to connect over ssh. */
    @NotNull
    private static SettingsPage createSshPage(@NotNull SshSettingsPanel sshPanel) {
        return new SettingsPage() {
            @Override
            public String getTitle() {
                return "SSH";
            }

            @NotNull
            @Override
            public Control createContent(@NotNull Composite parent) {
                final Composite content = new Composite(parent, SWT.NONE);
                sshPanel.createControl(content);
                return content;
            }

            @Override
            public void applySettings(@NotNull ButtonArgs buttons) {
                // The panel fills its values here, after createControl made its controls in
                // createContent.
                sshPanel.load(buttons);
            }
        };
    }

    /** The AI page, for the configuration outside of repositories. */
    @NotNull
    private static AiSettingsPage createAiSettingsPage(@NotNull AiPreferences aiPreferences) {
        final GitConfigLocations gitContext = GitClient.getRepoConfig(null);
        GitConfig gitConfig;
        // A global config that fails to load leaves gitConfig null; the page is still created,
        // with null.
        try {
            gitConfig = GitConfig.forGlobal(gitContext);
        } catch (ConfigException e) {
            gitConfig = null;
        }
        return AiSettingsPage.create(aiPreferences, gitConfig, gitContext, 500);
    }

    /** The Git Config page for the user's config file, null when it can't be read. */
    @Nullable
    private static UserConfigPage createUserConfigPage(@NotNull UiContext uiContext) {
        final GitConfigLocations gitContext = GitClient.getRepoConfig(null);
        ConfigFile userConfig;
        // An unreadable user config is passed on as null, and create decides whether a page
        // results.
        try {
            userConfig = ConfigFile.loadFrom(null, gitContext);
        } catch (ConfigFileException e) {
            userConfig = null;
        }
        return UserConfigPage.create(userConfig, gitContext, SWT.NONE, uiContext);
    }

    /** Shows the page of the key, or the first one; returns whether the user saved the input. */
    private boolean open(@Nullable String pageKey, @NotNull UiContext context) {
        final Shell parent = context.getShell();
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        final int style = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL;
        // Without a parent shell the dialog becomes a top-level shell on the default display.
        final Shell shell = parent != null ? new Shell(parent, style) : new Shell(Display.getDefault(), style);
        shell.setText(PreferencesStrings.getTitle());
        shell.setLayout(new GridLayout(1, false));

        final TabFolder folder = new TabFolder(shell, SWT.TOP);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final ButtonArgs pageButtons = ButtonArgs.create();
        for (Page page : pages) {
            final Composite holder = new Composite(folder, SWT.NONE);
            holder.setLayout(new FillLayout());
            // Content comes before applySettings so that the page's controls exist when it loads
            // its values; keep this order.
            page.page().createContent(holder);
            page.page().applySettings(pageButtons);
            final TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(page.page().getTitle());
            item.setControl(holder);
            // With a null or unknown key nothing is selected, and the folder shows its first tab.
            if (page.key().equals(pageKey)) {
                folder.setSelection(item);
            }
        }
        // Applied once, after every page has added to it.
        pageButtons.apply();

        final Composite buttonRow = new Composite(shell, SWT.NONE);
        buttonRow.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // Equal-width columns make OK and Cancel the same width.
        buttonRow.setLayout(new GridLayout(2, true));
        final Button okButton = createButton("OK", buttonRow);
        final Button cancelButton = createButton("Cancel", buttonRow);
        final ButtonArgs dialogButtons = ButtonArgs.create();
        dialogButtons.add(okButton);
        dialogButtons.add(cancelButton);
        dialogButtons.apply();

        // An array so the listener lambda can set the result.
        final boolean[] saved = {false};
        // OK runs every page's save in tab order, then closes. If a save throws, the later ones
        // are skipped, and saved stays false without the shell closing.
        okButton.addListener(SWT.Selection, e -> {
            for (Page page : pages) {
                page.save().run();
            }
            saved[0] = true;
            shell.close();
        });
        // Cancel, like closing the window, saves nothing and leaves saved false.
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        AuthorEditor.runModal(shell, okButton);
        // Read only after runModal returns.
        return saved[0];
    }

    @NotNull
    private static Button createButton(@NotNull String text, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }
}
