/*
 * Runs the first-start wizard in its own SWT shell and event loop, and reports whether the user
 * reached Finish. run skips the wizard when setup is not due, and clears that flag only after a
 * completed run. open builds the labels, the stacked step pages and the Back/Next/Cancel buttons,
 * then starts a background search for Git. Next asks the current step to proceed and moves on in
 * its callback. On the last step, finish applies every step and disposes the shell, which ends the
 * loop. Background work runs on daemon threads and hands its results back to the UI thread, tied
 * to the shell.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wizard of the first start: the window style, the Git executable and the privacy options, one step per page.
 */
public final class SetupWizard implements SetupHost {
    @NotNull
    private final AppSettings settings;
    @NotNull
    private final LicenseInfo licenseInfo;
    /**
     * Daemon threads keep a still-running Git search from holding the JVM open after the wizard
     * closes.
     */
    private final Executor executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "setup");
        thread.setDaemon(true);
        return thread;
    });
    private final List<WizardStep> steps = new ArrayList<>();
    private final List<Control> pages = new ArrayList<>();
    @Nullable
    private Shell shell;
    private Label titleLabel;
    private Label descriptionLabel;
    private Composite pageStack;
    private StackLayout pageLayout;
    private Button backButton;
    private Button nextButton;
    /**
     * -1 means no step is shown yet, so getCurrentStep returns null until showStep(0) runs.
     */
    private int current = -1;
    /**
     * Only finish sets this, so Cancel or closing the window makes open return false.
     */
    private boolean finished;
    @Nullable
    private WindowType windowStyle;

    private SetupWizard(@NotNull AppSettings settings, @NotNull LicenseInfo licenseInfo) {
        this.settings = settings;
        this.licenseInfo = licenseInfo;
    }

    /**
     * Shows the wizard if the setup is due.
     *
     * @return false if the user cancelled the setup
     */
    public static boolean run(@NotNull AppSettings settings, @NotNull LicenseInfo licenseInfo, @NotNull BooleanFlag changedSettings) {
        if (!settings.isShowSetup()) {
            return true;
        }
        // Boolean.TRUE.equals treats a null result like false, so only a wizard that reached
        // finish counts as completed.
        final boolean completed = Boolean.TRUE.equals(UiThread.call(() -> new SetupWizard(settings, licenseInfo).open(), null));
        if (completed) {
            settings.setShowSetup(false);
            changedSettings.set(true);
        }
        return completed;
    }

    private boolean open() {
        final Display display = Display.getDefault();
        final Shell newShell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell = newShell;
        newShell.setText(getTitle());
        newShell.setLayout(new GridLayout(1, false));

        titleLabel = new Label(newShell, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        descriptionLabel = new Label(newShell, SWT.WRAP);
        final GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The width hint lets the wrapping description break into lines instead of widening the
        // shell.
        descriptionData.widthHint = 500;
        descriptionLabel.setLayoutData(descriptionData);

        pageStack = new Composite(newShell, SWT.NONE);
        pageLayout = new StackLayout();
        pageStack.setLayout(pageLayout);
        pageStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Composite buttons = new Composite(newShell, SWT.NONE);
        buttons.setLayout(new GridLayout(3, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        backButton = createButton(buttons, Translations.translate("Back"), this::back);
        nextButton = createButton(buttons, Translations.translate("Next"), this::next);
        // Cancel only closes the shell; finished stays false.
        createButton(buttons, Translations.cancelLabel(), newShell::close);
        newShell.setDefaultButton(nextButton);

        steps.add(new WindowStyleStep(this));
        steps.add(new GitExecutableStep(this, licenseInfo, executor, new BusyRunner(), getUiContext()));
        steps.add(new PrivacyOptionsStep(this, settings, licenseInfo));
        // Pages are added in step order, so pages.get(i) is always the page of steps.get(i), which
        // showStep relies on.
        for (WizardStep step : steps) {
            pages.add(step.createControl(pageStack));
        }
        showStep(0);
        // Starts the background Git detection as soon as the pages exist.
        updateButtons(false);

        newShell.setSize(newShell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        final Rectangle area = display.getPrimaryMonitor().getClientArea();
        final Point size = newShell.getSize();
        // Centres the shell on the primary monitor's client area; for example, an area at x 0 and
        // 1920 wide with a 600-wide shell gives x = 660.
        newShell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
        newShell.open();
        // open blocks here, dispatching events until finish or a close disposes the shell.
        while (!newShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Clearing the shell makes later step callbacks and getUiContext see that the wizard is
        // gone.
        shell = null;
        return finished;
    }

    @NotNull
    private static Button createButton(@NotNull Composite parent, @NotNull String text, @NotNull Runnable action) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, event -> action.run());
        return button;
    }

    private void showStep(int index) {
        current = index;
        final WizardStep step = steps.get(index);
        titleLabel.setText(step.getTitle());
        descriptionLabel.setText(step.getDescription() != null ? step.getDescription() : "");
        pageLayout.topControl = pages.get(index);
        pageStack.layout(true, true);
        nextButton.setText(index == steps.size() - 1 ? Translations.translate("Finish") : Translations.translate("Next"));
        setButtonsEnabled(true);
    }

    private void next() {
        final WizardStep step = getCurrentStep();
        if (step == null) {
            return;
        }
        // The buttons stay disabled while the step works; proceed may run its callback at once or
        // later.
        setButtonsEnabled(false);
        step.proceed(() -> {
            // A callback that arrives after the wizard was closed is ignored.
            if (shell == null || shell.isDisposed()) {
                return;
            }
            step.onHide();
            if (current < steps.size() - 1) {
                showStep(current + 1);
            } else {
                finish();
            }
        });
        // If proceed advanced synchronously, showStep has already enabled the buttons. If the same
        // step is still current after proceed returns, the buttons are enabled again here.
        if (shell != null && !shell.isDisposed() && getCurrentStep() == step) {
            setButtonsEnabled(true);
        }
    }

    private void back() {
        if (current > 0) {
            // current > 0 lies within the steps, so getCurrentStep is not null here.
            getCurrentStep().onHide();
            showStep(current - 1);
        }
    }

    private void finish() {
        for (WizardStep step : steps) {
            // The window-style step applies its choice first; after that, every step gets onFinish
            // in list order.
            if (step instanceof WindowStyleStep styleStep) {
                styleStep.apply();
            }
            step.onFinish();
        }
        // The window type is stored only if a step called setWindowStyle.
        if (windowStyle != null) {
            settings.getProjectSettingsValue().setWindowType(windowStyle);
        }
        finished = true;
        if (shell != null) {
            shell.dispose();
        }
    }

    @NotNull
    public String getTitle() {
        return ProductInfo.getName() + " " + Translations.translate("Setup");
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        // The lambda reads the field on each call, so the context yields null once open has
        // returned.
        return () -> shell;
    }

    /** The owner whose disposal drops the callbacks of background work. */
    @Nullable
    public Object getCallbackExecutor() {
        return shell;
    }

    @Nullable
    public WizardStep getCurrentStep() {
        return current >= 0 && current < steps.size() ? steps.get(current) : null;
    }

    /**
     * Searches the common installation locations for Git executables in the background and shows what was found on
     * the Git page; with forceSelection the page shows it even if a Git executable is configured.
     */
    public void updateButtons(boolean forceSelection) {
        for (WizardStep step : steps) {
            if (step instanceof GitExecutableStep gitStep) {
                // The Git page stays disabled while the search runs.
                gitStep.setEnabled(false);
                final GitDetectionTask task = new GitDetectionTask(this, licenseInfo, executor, gitStep, settings.getGitSettingsValue(), forceSelection, getUiContext());
                executor.execute(() -> {
                    // The search runs without progress reporting or cancellation. A null result
                    // leaves nothing to do on the UI thread.
                    final Result result = task.run(Progress.NONE, CancelToken.NONE);
                    if (result != null) {
                        UiThread.execute(() -> result.handleSuccess(getUiContext()), shell);
                    }
                });
            }
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        if (nextButton != null && !nextButton.isDisposed()) {
            nextButton.setEnabled(enabled);
            // Back is enabled only on steps after the first. The null and disposed checks cover
            // calls made before the buttons exist or after the shell is gone.
            backButton.setEnabled(enabled && current > 0);
        }
    }

    public void setWindowStyle(@NotNull WindowType style) {
        this.windowStyle = style;
    }

    /** Stores the Git executable to use; null for none. */
    public void setGitExecutable(@Nullable Path executable, boolean ownCredentialHelper) {
        final GitExecutableConfig git = settings.getGitSettingsValue();
        git.setExecutable(executable);
        git.setOwnCredentialHelper(ownCredentialHelper);
    }

    /**
     * Takes the Git executables found in the background: the first one and the alternatives, null if none was found.
     */
    @Nullable
    public Result onGitDetected(@Nullable ApiPair<Path, List<Path>> result, boolean ownCredentialHelper, boolean forceSelection) {
        // When nothing was found and no selection is forced, there is no UI work to do. Otherwise
        // the Git page is always told the result, even a null one.
        if (result == null && !forceSelection) {
            return null;
        }
        return context -> {
            for (WizardStep step : steps) {
                if (step instanceof GitExecutableStep gitStep) {
                    gitStep.onDetected(result);
                }
            }
            // With forceSelection the found executable is only shown, not stored. For example, a
            // forced search that finds /usr/bin/git leaves the configured executable unchanged.
            if (result != null && !forceSelection) {
                setGitExecutable(result.first, ownCredentialHelper);
            }
        };
    }
}
