/*
 * Static helpers run work on the SWT display's thread in three ways. execute runs at once on that
 * thread and queues from any other, asyncExec queues, and syncExec blocks until the work is done.
 * Variants that take an owner pass through runFor, which skips the work if the owner is a disposed
 * Widget or AbstractFrame. Many methods are other names that forward to these few. Display
 * resources are reached here too: system fonts and colours, derived fonts cached per style and
 * size change, shared images cached per resource path, and the clipboard. The caches lock on their
 * maps, and idle work sits in a locked set so that cancelScheduled can withdraw it.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SWT user interface thread: runs code on it, checks which thread runs, and holds what belongs
 * to the display (clipboard, cursors, images, fonts).
 * <p>
 * The {@code owner} of a runnable is the widget or object it works for: when that is a disposed widget
 * by the time the runnable is to run, it is skipped.
 */
public final class UiThread {
    /**
     * Logs dropped runnables and image load problems.
     */
    private static final Logger log = LoggerFactory.getLogger("norterex.ui");
    /**
     * Single instance that serves the non-static members: the image cache, fonts and dialog
     * contexts.
     */
    private static final UiThread instance = new UiThread();
    /**
     * Wrappers queued by runWhenIdle that have not run yet. A wrapper runs its task only if it can
     * still remove itself from this set, which is how cancelScheduled withdraws work. Access is
     * synchronized because callers may be on any thread.
     */
    private static final Set<Runnable> idleRunnables = new LinkedHashSet<>();
    /**
     * Fonts built by derivedFont, keyed by style and size change joined with a colon; they stay
     * alive until the program ends.
     */
    private static final Map<String, Font> derivedFonts = new HashMap<>();

    /**
     * Shared images by resource path, guarded by locking on the map in loadImage.
     */
    private final Map<String, Image> images = new HashMap<>();

    private UiThread() {
    }

    @NotNull
    public static UiThread getInstance() {
        return instance;
    }

    @NotNull
    private static Display display() {
        // Display.getDefault creates the display on its first call, and the thread that makes that
        // call becomes the UI thread.
        return Display.getDefault();
    }

    public static boolean isUiThread() {
        // getCurrent is null on threads without a display; comparing it with the default display
        // also rejects a thread that owns some other Display.
        final Display current = Display.getCurrent();
        return current != null && current == display();
    }

    // Thread checks; as assertions they only fail when assertions are enabled

    public static void assertUiThread() {
        assert isUiThread() : "not on the UI thread";
    }

    public static void assertEdt() {
        assertUiThread();
    }

    public static void assertOnUiThread() {
        assertUiThread();
    }

    public static void check() {
        assertUiThread();
    }

    public static void checkUi() {
        assertUiThread();
    }

    public static void checkUiThread() {
        assertUiThread();
    }

    public static void checkThread() {
        assertUiThread();
    }

    public static void checkAccess() {
        assertUiThread();
    }

    public static void assertNotUiThread() {
        assert !isUiThread() : "on the UI thread";
    }

    public static void assertNotUi() {
        assertNotUiThread();
    }

    public static void assertNotOnUiThread() {
        assertNotUiThread();
    }

    public static void checkNotUi() {
        assertNotUiThread();
    }

    // Running code on the UI thread

    /** Runs the runnable at once when on the UI thread, else later on it. */
    public static void execute(@NotNull Runnable runnable) {
        execute(runnable, null);
    }

    /**
     * On the UI thread the runnable finishes inside this call, so the caller sees its effects
     * right after; from other threads it is queued and the call returns at once.
     */
    public static void execute(@NotNull Runnable runnable, @Nullable Object owner) {
        if (isUiThread()) {
            runFor(runnable, owner);
        } else {
            asyncExec(runnable, owner);
        }
    }

    /**
     * run, runOnUi, runOnUiThread, runInUiThread and runOnEdt below forward to execute, with or
     * without an owner.
     */
    public static void run(@NotNull Runnable runnable) {
        execute(runnable, null);
    }

    public static void run(@NotNull Runnable runnable, @Nullable Object owner) {
        execute(runnable, owner);
    }

    public static void runOnUi(@NotNull Runnable runnable) {
        execute(runnable, null);
    }

    public static void runOnUi(@NotNull Runnable runnable, @Nullable Object owner) {
        execute(runnable, owner);
    }

    public static void runOnUiThread(@NotNull Runnable runnable) {
        execute(runnable, null);
    }

    public static void runOnUiThread(@NotNull Runnable runnable, @Nullable Object owner) {
        execute(runnable, owner);
    }

    public static void runInUiThread(@NotNull Runnable runnable, @Nullable Object owner) {
        execute(runnable, owner);
    }

    public static void runOnEdt(@NotNull Runnable runnable, @Nullable Object owner) {
        execute(runnable, owner);
    }

    /** Runs the runnable later on the UI thread, also when called on it. */
    public static void asyncExec(@NotNull Runnable runnable) {
        asyncExec(runnable, null);
    }

    public static void asyncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        final Display display = display();
        // A disposed display cannot queue work, so the runnable is lost without running and leaves
        // only a debug log.
        if (display.isDisposed()) {
            log.debug("Display disposed, dropping runnable");
            return;
        }
        // The owner is checked when the queued runnable runs, not now, so a widget disposed in
        // between is caught.
        display.asyncExec(() -> runFor(runnable, owner));
    }

    /** Queues the task to run later on the UI thread. */
    public void add(@NotNull Runnable task) {
        // Instance form of asyncExec without an owner, for callers that hold the singleton.
        asyncExec(task, null);
    }

    /**
     * asyncExecFor, runLater, invokeLater, runOnUiLater, runAsync and runQueued below forward to
     * asyncExec.
     */
    public static void asyncExecFor(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void runLater(@NotNull Runnable runnable) {
        asyncExec(runnable, null);
    }

    public static void runLater(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void invokeLater(@NotNull Runnable runnable) {
        asyncExec(runnable, null);
    }

    public static void invokeLater(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void runOnUiLater(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void runAsync(@NotNull Runnable runnable) {
        asyncExec(runnable, null);
    }

    public static void runAsync(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    public static void runQueued(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable, owner);
    }

    /** Runs the runnable on the UI thread and waits for it. */
    public static void syncExec(@NotNull Runnable runnable) {
        // On the UI thread the runnable runs directly. From another thread the caller blocks until
        // the UI thread has run it, so the caller must not hold anything the UI thread is waiting
        // for.
        if (isUiThread()) {
            runnable.run();
        } else {
            display().syncExec(runnable);
        }
    }

    public static void syncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        // The owner check runs on the UI thread just before the work, so a disposal that happens
        // while the caller waits is still seen.
        syncExec(() -> runFor(runnable, owner));
    }

    /**
     * invoke and runNow below forward to syncExec.
     */
    public static void invoke(@NotNull Runnable runnable) {
        syncExec(runnable);
    }

    public static void invoke(@NotNull Runnable runnable, @Nullable Object owner) {
        syncExec(runnable, owner);
    }

    public static void runNow(@NotNull Runnable runnable) {
        syncExec(runnable);
    }

    public static void runNow(@NotNull Runnable runnable, @Nullable Object owner) {
        syncExec(runnable, owner);
    }

    /** Computes the value on the UI thread and waits for it. */
    @Nullable
    public static <T> T call(@NotNull Supplier<T> supplier, @Nullable Object owner) {
        // The reference carries the value back from the UI thread. It stays null when the owner is
        // disposed, so null is returned both for skipped work and for a supplier that returns
        // null.
        final AtomicReference<T> result = new AtomicReference<>();
        syncExec(() -> {
            if (!isDisposed(owner)) {
                result.set(supplier.get());
            }
        });
        return result.get();
    }

    @Nullable
    public static <T> T compute(@NotNull Supplier<T> supplier, @Nullable Object owner) {
        return call(supplier, owner);
    }

    /** Runs the runnable once the UI thread has nothing else to do, unless cancelled before. */
    public static void runWhenIdle(@NotNull Runnable runnable, @Nullable Object owner) {
        // This is an anonymous class rather than a lambda so that the wrapper can name itself as
        // this when removing itself from idleRunnables.
        final Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (idleRunnables) {
                    // remove fails after cancelScheduled has cleared the set, and the task is then
                    // skipped; removing also limits each wrapper to a single run.
                    if (!idleRunnables.remove(this)) {
                        return;
                    }
                }
                runFor(runnable, owner);
            }
        };
        synchronized (idleRunnables) {
            idleRunnables.add(wrapper);
        }
        // timerExec may only be called on the UI thread, so from any thread the call is first
        // queued with asyncExec, and the zero-delay timer then fires the wrapper.
        asyncExec(() -> display().timerExec(0, wrapper));
    }

    /** Cancels what {@link #runWhenIdle} has scheduled and not run yet. */
    public static void cancelScheduled() {
        synchronized (idleRunnables) {
            // Clears the pending wrappers of every caller, not just one: all runWhenIdle work that
            // has not started is cancelled.
            idleRunnables.clear();
        }
    }

    /** On the UI thread, runs what is waiting to run on it. */
    public static void flushPending() {
        // readAndDispatch may only be called on the display's own thread.
        assertUiThread();
        final Display display = display();
        // The loop ends when readAndDispatch reports that no event was waiting, or when a
        // dispatched event disposed the display.
        while (!display.isDisposed() && display.readAndDispatch()) {
            // keep dispatching
        }
    }

    /** Dispatches events until the display has been disposed. */
    public static void runEventLoop() {
        final Display display = display();
        while (!display.isDisposed()) {
            try {
                // The thread sleeps only when nothing was dispatched, and it wakes on the next
                // event or queued runnable.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (RuntimeException | AssertionError ex) {
                // Exceptions and failed assertions thrown by handlers go to the shared handler
                // instead of ending the loop, so one failing listener does not close the program.
                ExceptionHandlers.handle(ex);
            }
        }
    }

    /** Disposes the display, which ends {@link #runEventLoop()}. */
    public static void shutdown() {
        // A non-null current display means this thread owns it, so it is disposed directly.
        final Display display = Display.getCurrent();
        if (display != null) {
            if (!display.isDisposed()) {
                display.dispose();
            }
        } else {
            final Display uiDisplay = display();
            if (!uiDisplay.isDisposed()) {
                // From any other thread the disposal is sent to the UI thread and waited for,
                // since a display may only be disposed by its own thread.
                uiDisplay.syncExec(uiDisplay::dispose);
            }
        }
    }

    private static void runFor(@NotNull Runnable runnable, @Nullable Object owner) {
        if (!isDisposed(owner)) {
            runnable.run();
        }
    }

    private static boolean isDisposed(@Nullable Object owner) {
        // Only Widget and AbstractFrame owners can count as disposed; a null owner or any other
        // object never does, so its work runs.
        return owner instanceof Widget && ((Widget) owner).isDisposed()
                || owner instanceof AbstractFrame && ((AbstractFrame) owner).isDisposed();
    }

    // What belongs to the display

    /** The GTK version SWT runs on, or {@code null} when not on GTK. */
    @Nullable
    public static String getGtkVersion() {
        // Reads a system property; returns null when that property is not set.
        return System.getProperty("org.eclipse.swt.internal.gtk.version");
    }

    @NotNull
    public static Cursor getSystemCursor(int id) {
        return display().getSystemCursor(id);
    }

    /** Mixes both colors; {@code ratio} is the share of the second one. */
    @NotNull
    public static RGB blend(@NotNull Color first, @NotNull Color second, double ratio) {
        // Example: first (0,0,0), second (200,100,50) and ratio 0.25 give (50,25,13), since 12.5
        // rounds up; ratio 0 returns the first colour and ratio 1 the second.
        final RGB a = first.getRGB();
        final RGB b = second.getRGB();
        return new RGB(mix(a.red, b.red, ratio), mix(a.green, b.green, ratio), mix(a.blue, b.blue, ratio));
    }

    private static int mix(int a, int b, double ratio) {
        // The clamp keeps a ratio outside 0..1 from making a channel that RGB would reject: a=100,
        // b=200 and ratio 2 give 300, which is clamped to 255.
        return Math.max(0, Math.min(255, (int) Math.round(a + (b - a) * ratio)));
    }

    public static void copyToClipboard(@NotNull String text) {
        // The clipboard is made and used on the UI thread and disposed in finally, even when
        // setContents throws, because it holds a native resource.
        syncExec(() -> {
            final Clipboard clipboard = new Clipboard(display());
            try {
                clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
            } finally {
                clipboard.dispose();
            }
        });
    }

    /**
     * copyText and setClipboardText below forward to copyToClipboard.
     */
    public static void copyText(@NotNull String text) {
        copyToClipboard(text);
    }

    public static void setClipboardText(@NotNull String text) {
        copyToClipboard(text);
    }

    // Fonts, colors and text styles of the labels

    @NotNull
    public static Fonts getFonts() {
        return Fonts.INSTANCE;
    }

    /**
     * getFontTheme, getCurrent, get, getFontFactory, fonts, getFontSettings and fontSettings below
     * all return the same Fonts singleton.
     */
    @NotNull
    public static Fonts getFontTheme() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static Fonts getCurrent() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static Fonts get() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static Fonts getFontFactory() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static Fonts fonts() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static ContextFactory getUiContext() {
        return ContextFactory.INSTANCE;
    }

    @NotNull
    public static Fonts getFontSettings() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static Fonts fontSettings() {
        return Fonts.INSTANCE;
    }

    @NotNull
    public static TextStyles getStyles() {
        return TextStyles.INSTANCE;
    }

    @NotNull
    public static FontStyle getLabelFont() {
        // A new wrapper on each call around the system font, which belongs to the display and is
        // not to be disposed by callers.
        return new FontStyle(display().getSystemFont());
    }

    @NotNull
    public static ThemeColors getTheme() {
        return ThemeColors.INSTANCE;
    }

    @NotNull
    public static TextStyles getTextStyles() {
        return TextStyles.INSTANCE;
    }

    @NotNull
    public Font getDefaultStyle() {
        return getDefaultFont();
    }

    @NotNull
    public Font getEmphasizedStyle() {
        // Bold system font from the shared cache; if a caller disposes it anyway, the next request
        // builds a new one.
        return derivedFont(SWT.BOLD, 0);
    }

    /** The system font with the style and the height changed by {@code delta} points; kept until the program ends. */
    @NotNull
    private static Font derivedFont(int style, int delta) {
        // Locking the map makes the lookup and the insert one step, so two threads asking for the
        // same key cannot both create a font.
        synchronized (derivedFonts) {
            final String key = style + ":" + delta;
            final Font cached = derivedFonts.get(key);
            // A cached font that was disposed elsewhere is replaced instead of returned.
            if (cached != null && !cached.isDisposed()) {
                return cached;
            }
            // getFontData returns copies, so changing their style and height here leaves the
            // system font as it is.
            final FontData[] data = display().getSystemFont().getFontData();
            for (FontData item : data) {
                item.setStyle(item.getStyle() | style);
                // Style bits are OR-ed in, so the system font's own style stays. The height is
                // floored at 6 points: a 9-point font with delta 2 gives 11, and a 5-point font
                // with delta -1 gives 6, not 4.
                item.setHeight(Math.max(6, item.getHeight() + delta));
            }
            final Font font = new Font(display(), data);
            derivedFonts.put(key, font);
            return font;
        }
    }

    /**
     * Named roles for fonts. Eight of the twelve return the system font, while italic, heading,
     * note and small come from derivedFont and its cache.
     */
    public static final class Fonts {
        static final Fonts INSTANCE = new Fonts();

        private Fonts() {
        }

        @NotNull
        public Font getDefault() {
            return display().getSystemFont();
        }

        /** The font of wrapping explanation texts. */
        @NotNull
        public Font getWrapping() {
            return getDefault();
        }

        @NotNull
        public Font getDefaultFont() {
            return getDefault();
        }

        @NotNull
        public Font getFont() {
            return getDefault();
        }

        @NotNull
        public Font get() {
            return getDefault();
        }

        /** The font of running text, e.g. of hints in dialogs. */
        @NotNull
        public Font getBodyFont() {
            return getDefault();
        }

        /** The font of hints below fields in settings pages. */
        @NotNull
        public Font getScale() {
            return getBodyFont();
        }

        @NotNull
        public Font asFont() {
            return getDefault();
        }

        @NotNull
        public Font italic() {
            return derivedFont(SWT.ITALIC, 0);
        }

        @NotNull
        public Font getHeadingFont() {
            return derivedFont(SWT.BOLD, 2);
        }

        @NotNull
        public Font getNoteFont() {
            return derivedFont(SWT.ITALIC, -1);
        }

        @NotNull
        public Font getSmallFont() {
            // SWT.NORMAL adds no style bit, so this only makes the font one point smaller, down to
            // no less than 6.
            return derivedFont(SWT.NORMAL, -1);
        }
    }

    /** Makes UI contexts that place dialogs on the window that is active when they are shown. */
    public static final class ContextFactory {
        static final ContextFactory INSTANCE = new ContextFactory();

        private ContextFactory() {
        }

        @NotNull
        public UiContext create() {
            // The active shell is looked up each time the context is asked, not when it is
            // created, so the same context follows focus; it is null when no shell is active.
            return () -> display().getActiveShell();
        }
    }

    public static final class FontStyle {
        @NotNull
        private final Font font;

        FontStyle(@NotNull Font font) {
            this.font = font;
        }

        @NotNull
        public Font getFont() {
            return font;
        }

        public void apply(@NotNull Control control) {
            control.setFont(font);
        }
    }

    public static final class ThemeColors {
        static final ThemeColors INSTANCE = new ThemeColors();

        private ThemeColors() {
        }

        @NotNull
        public Color getLabelColor() {
            // System colours belong to the display and are not to be disposed.
            return display().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        }

        @NotNull
        public Color getGrayText() {
            return display().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
        }
    }

    public static final class TextStyles {
        static final TextStyles INSTANCE = new TextStyles();

        private TextStyles() {
        }

        @NotNull
        public TextStyle getNormal() {
            // A new TextStyle on each call; the null colours leave the foreground and background
            // to whatever draws it.
            return new TextStyle(display().getSystemFont(), null, null);
        }

        @NotNull
        public TextStyle getHint() {
            return new TextStyle(display().getSystemFont(), ThemeColors.INSTANCE.getGrayText(), null);
        }

        @NotNull
        public TextStyle getHintStyle() {
            return getHint();
        }
    }

    @NotNull
    public UiContext getDefault() {
        return getContext();
    }

    /** The context of dialogs that belong to no window in particular: the active shell. */
    @NotNull
    public UiContext getContext() {
        // When no shell is active, the first open shell is used, and null when no shell exists at
        // all.
        return () -> {
            final Display display = display();
            final Shell active = display.getActiveShell();
            if (active != null) {
                return active;
            }
            final Shell[] shells = display.getShells();
            return shells.length > 0 ? shells[0] : null;
        };
    }

    @NotNull
    public Font getDefaultFont() {
        return display().getSystemFont();
    }

    @NotNull
    public Font getFont() {
        return getDefaultFont();
    }

    @NotNull
    public Font getDescriptionFont() {
        return getDefaultFont();
    }

    @NotNull
    public Color getHintColor() {
        return ThemeColors.INSTANCE.getGrayText();
    }

    @NotNull
    public Image createDisabledImage(@NotNull Image image) {
        // A new image on each call that is not cached here, so it belongs to the caller.
        return new Image(display(), image, SWT.IMAGE_DISABLE);
    }

    /**
     * Loads an image from the class path; shared images are loaded once. A missing image is replaced
     * by a blank one.
     */
    @NotNull
    public Image loadImage(@NotNull String resource, boolean shared) {
        synchronized (images) {
            // Unshared loads skip the cache for both reading and writing, so each one returns a
            // fresh image.
            final Image cached = shared ? images.get(resource) : null;
            // A shared image that was disposed elsewhere is read again and replaces the cache
            // entry.
            if (cached != null && !cached.isDisposed()) {
                return cached;
            }
            final Image image = readImage(resource);
            if (shared) {
                // The blank placeholder for a missing resource is cached too, so later requests
                // get it without another lookup.
                images.put(resource, image);
            }
            return image;
        }
    }

    @NotNull
    private static Image readImage(@NotNull String resource) {
        // getResourceAsStream resolves a path relative to this class's package unless it starts
        // with '/', and gives null when nothing is found.
        try (InputStream in = UiThread.class.getResourceAsStream(resource)) {
            if (in != null) {
                return new Image(display(), in);
            }
        } catch (IOException | RuntimeException ex) {
            // After a failed read, control falls through to the placeholder, so such an image logs
            // both this warning and "Missing image".
            log.warn("Failed to load image " + resource, ex);
        }
        log.warn("Missing image " + resource);
        // A 16 by 16 image filled with the widget background colour stands in where the icon would
        // be.
        final Image blank = new Image(display(), 16, 16);
        final GC gc = new GC(blank);
        gc.setBackground(display().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.fillRectangle(0, 0, 16, 16);
        // The GC holds a native resource and is disposed once the fill is done.
        gc.dispose();
        return blank;
    }
}
