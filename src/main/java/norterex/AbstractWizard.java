/*
 * Runs a multi-page SWT wizard window: open creates the pages and the shell, stacks one control
 * per page and shows the first enabled page. The index of the shown page and the set of disabled
 * pages drive navigation and the enabled state of Back, Next and Finish. Next disables the buttons
 * until the page answers, and Finish walks the pages through a save chain driven by callbacks.
 * Every way of closing, including the window frame, ends in handleButton, which disposes the pages
 * and the shell and tells the listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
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
 * A wizard window that leads through its pages with Back, Next, Finish and Cancel. Next asks the page to verify its
 * input, which goes on by {@link #commit()} or stays by {@link #abort()}; Finish lets the pages save their settings and
 * then closes with {@link #FINISHED}; the listener is told the code the wizard was closed with.
 */
abstract class AbstractWizard {
    public static final int CANCELLED = -1;
    public static final int FINISHED = 2;

    private final int style;
    @NotNull
    private final String key;
    @NotNull
    private final UiContext parentContext;
    private final List<WizardPage> pages = new ArrayList<>();
    private final List<Control> pageControls = new ArrayList<>();
    /**
     * Pages here are skipped by Back, Next, the choice of the first page and the save chain; they
     * stay in pages, so indexes do not shift.
     */
    private final Set<WizardPage> disabledPages = new HashSet<>();
    @NotNull
    private String title = "";
    @Nullable
    private Shell shell;
    @Nullable
    private WizardListener listener;
    private Label titleLabel;
    private Label descriptionLabel;
    private Composite pageStack;
    private StackLayout pageLayout;
    private Button backButton;
    private Button nextButton;
    private Button finishButton;
    /**
     * Index into both pages and pageControls of the shown page; it is -1 until a page is shown,
     * and while it is, Next does nothing.
     */
    private int current = -1;

    protected AbstractWizard(int style, @NotNull String key, @NotNull UiContext parentContext) {
        this.style = style;
        this.key = key;
        this.parentContext = parentContext;
    }

    /** Creates the pages; each page adds itself to the wizard. */
    protected abstract void createPages();

    void addPage(@NotNull WizardPage page) {
        pages.add(page);
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    @NotNull
    public UiContext getUiContext() {
        // The shell is looked up at each call, so the context yields the parent's shell before
        // open and after closing.
        return () -> shell != null && !shell.isDisposed() ? shell : parentContext.getShell();
    }

    /** Whether the wizard's window is open. */
    boolean isOpen() {
        return shell != null && !shell.isDisposed();
    }

    public void setPageEnabled(@Nullable WizardPage page, boolean enabled) {
        if (page == null) {
            return;
        }
        if (enabled) {
            disabledPages.remove(page);
        } else {
            disabledPages.add(page);
        }
        updateButtons(true);
    }

    /** Opens the wizard; the listener is told how it was closed. */
    public void open(@NotNull WizardListener listener) {
        this.listener = listener;
        createPages();
        final Shell parent = parentContext.getShell();
        // Without a parent shell the wizard becomes a top-level shell on the default display.
        final Shell newShell = parent != null ? new Shell(parent, style) : new Shell(Display.getDefault(), style);
        shell = newShell;
        newShell.setData("dialogKey", key);
        initShell(newShell);

        titleLabel = new Label(newShell, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        descriptionLabel = new Label(newShell, SWT.WRAP);
        final GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        descriptionData.widthHint = 500;
        descriptionLabel.setLayoutData(descriptionData);
        pageStack = new Composite(newShell, SWT.NONE);
        pageLayout = new StackLayout();
        pageStack.setLayout(pageLayout);
        pageStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Composite buttons = new Composite(newShell, SWT.NONE);
        buttons.setLayout(new GridLayout(4, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        backButton = button(buttons, "Back", this::back);
        nextButton = button(buttons, "Next", this::next);
        finishButton = button(buttons, "Finish", this::finish);
        button(buttons, "Cancel", () -> handleButton(CANCELLED));
        // Closing by the window frame is vetoed so it takes the same path as Cancel, which
        // disposes the shell itself and notifies the listener.
        newShell.addListener(SWT.Close, event -> {
            event.doit = false;
            handleButton(CANCELLED);
        });

        // Controls are created in page order, so pageControls.get(i) belongs to pages.get(i).
        for (WizardPage page : pages) {
            pageControls.add(page.createControl(pageStack));
        }
        // Starting from -1 with step 1 checks index 0 first; if every page is disabled, nothing is
        // shown and current stays -1.
        final int first = nextEnabled(-1, 1);
        if (first >= 0) {
            showPage(first);
        }
        newShell.pack();
        newShell.open();
    }

    @NotNull
    private static Button button(@NotNull Composite parent, @NotNull String text, @NotNull Runnable action) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(Translations.translate(text));
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, event -> action.run());
        return button;
    }

    /** Sets up the window before the pages are added. */
    protected void initShell(@NotNull Shell shell) {
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));
    }

    /** Closes the wizard with the code: {@link #CANCELLED} or {@link #FINISHED}. */
    protected void handleButton(int code) {
        // The field is cleared before the pages are disposed, so isOpen turns false, setTitle
        // leaves the window alone and getUiContext falls back to the parent.
        final Shell current = shell;
        shell = null;
        for (WizardPage page : pages) {
            page.onDispose();
        }
        if (current != null && !current.isDisposed()) {
            current.dispose();
        }
        if (listener != null) {
            listener.wizardClosed(code);
        }
    }

    /** Goes on to the next page once the current one has verified its input. */
    public void commit() {
        // With no later enabled page the wizard stays where it is and only re-enables the buttons.
        final int next = nextEnabled(current, 1);
        if (next >= 0) {
            showPage(next);
        } else {
            updateButtons(true);
        }
    }

    /** Stays on the current page after its input was found invalid. */
    public void abort() {
        updateButtons(true);
    }

    private void next() {
        if (current < 0) {
            return;
        }
        // The buttons stay disabled until the page calls commit or abort; a page that calls
        // neither leaves them disabled.
        updateButtons(false);
        pages.get(current).verify();
    }

    private void back() {
        final int previous = nextEnabled(current, -1);
        if (previous >= 0) {
            showPage(previous);
        }
    }

    private void finish() {
        updateButtons(false);
        save(0);
    }

    /**
     * Each enabled page gets a continuation that saves the next index, so saving may complete
     * later, and disabled pages are skipped. With pages A, B disabled and C: save(0) saves A, and
     * its callback runs save(1). That skips to save(2) for C, whose callback runs save(3) and
     * closes with FINISHED.
     */
    private void save(int index) {
        if (index >= pages.size()) {
            handleButton(FINISHED);
            return;
        }
        final WizardPage page = pages.get(index);
        if (disabledPages.contains(page)) {
            save(index + 1);
        } else {
            page.saveSettings(() -> save(index + 1));
        }
    }

    /**
     * Walks from the index after from in the direction of step and returns the first enabled
     * index, or -1 past either end. With four pages and page 2 disabled, (1, 1) gives 3 and (3,
     * -1) gives 1.
     */
    private int nextEnabled(int from, int step) {
        for (int i = from + step; i >= 0 && i < pages.size(); i += step) {
            if (!disabledPages.contains(pages.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void showPage(int index) {
        current = index;
        final WizardPage page = pages.get(index);
        titleLabel.setText(page.getTitle());
        descriptionLabel.setText(page.getDescription() != null ? page.getDescription() : "");
        pageLayout.topControl = pageControls.get(index);
        pageStack.layout(true, true);
        updateButtons(true);
        page.onShow();
    }

    private void updateButtons(boolean enabled) {
        if (nextButton == null || nextButton.isDisposed()) {
            return;
        }
        final boolean hasNext = nextEnabled(current, 1) >= 0;
        backButton.setEnabled(enabled && nextEnabled(current, -1) >= 0);
        nextButton.setEnabled(enabled && hasNext);
        // Finish is enabled only when no later enabled page exists, and that button then becomes
        // the default, so Enter finishes on the last page and moves on elsewhere.
        finishButton.setEnabled(enabled && !hasNext);
        shell.setDefaultButton(hasNext ? nextButton : finishButton);
    }
}
