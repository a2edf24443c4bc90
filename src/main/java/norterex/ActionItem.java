package norterex;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice in the notification area: it renders its text and buttons and reacts to the commands of the buttons.
 * Dismissing or snoozing it is passed on to its callback, which hides it and keeps the state.
 */
public abstract class ActionItem {
    public static final String DISMISS = "dismiss";
    public static final String CLOSE = "close";

    @NotNull
    private final String id;
    @NotNull
    private final String key;
    @Nullable
    private final String boundKey;
    @Nullable
    private final String title;
    @Nullable
    private final NoticeKind kind;
    @Nullable
    private final ActionGroup group;
    private final boolean dismissible;
    @Nullable
    private final NoticeCallback callback;
    private boolean dismissed;
    private boolean visible = true;
    private long snoozedUntil;

    protected ActionItem(@NotNull String id, @NotNull String key, @Nullable String boundKey, @Nullable String title, @Nullable NoticeKind kind,
                         @Nullable ActionGroup group, boolean dismissible, @Nullable NoticeCallback callback) {
        this.id = id;
        this.key = key;
        this.boundKey = boundKey;
        this.title = title;
        this.kind = kind;
        this.group = group;
        this.dismissible = dismissible;
        this.callback = callback;
    }

    /** Writes the text of the notice and adds its buttons. */
    public abstract void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions);

    /**
     * Handles the command of a pressed button or link; subclasses handle their own ones in one of the handlers
     * and pass the others on, each handler hands on to the next.
     */
    public void handleAction(@NotNull String command) {
        runAction(command);
    }

    public void runAction(@NotNull String command) {
        handleChoice(command);
    }

    public void handleChoice(@NotNull String command) {
        if (DISMISS.equals(command) && dismissible) {
            setDismissed(true);
        } else if (CLOSE.equals(command)) {
            closed();
        }
    }

    public void linkActivated(@NotNull String command) {
        handleAction(command);
    }

    /** The result of the notice: the number of days to hide it for, a negative one hides it for good. */
    public void onResult(int result) {
        if (result < 0) {
            setDismissed(true);
        } else {
            snooze(result);
        }
    }

    /** Sets the result of a notice closed without a choice; by default it is not shown again. */
    protected void setDefaultResult() {
        onResult(-1);
    }

    public void setDismissed(boolean dismissed) {
        if (this.dismissed != dismissed) {
            this.dismissed = dismissed;
            if (dismissed) {
                onDismiss();
            }
            fireChanged();
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /** Hides the notice for the given number of days; 0 hides it until the next start. */
    protected void snooze(int days) {
        snoozedUntil = days > 0 ? System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days) : Long.MAX_VALUE;
        setVisible(false);
    }

    protected void reschedule() {
        snooze(1);
    }

    /** Hides the notice for the given number of days, see {@link #snooze(int)}. */
    protected void dismiss(int days) {
        snooze(days);
    }

    /** Called when the user closed the notice with its close button. */
    public void closed() {
        setDefaultResult();
    }

    protected void onDismiss() {
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            fireChanged();
        }
    }

    public boolean isVisible() {
        return visible && !dismissed;
    }

    /** A disabled notice is no longer shown. */
    public void setEnabled(boolean enabled) {
        setVisible(enabled);
    }

    public void show() {
        snoozedUntil = 0;
        setVisible(true);
    }

    /** Hands the notice to the notice manager that shows it. */
    public void post() {
        if (callback instanceof ActionManager manager) {
            manager.addNotice(this);
        }
    }

    @NotNull
    public String getId() {
        return id;
    }

    /** The key under which the dismissal is kept; it may include a version so that a newer notice shows again. */
    @NotNull
    public String getKey() {
        return key;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public NoticeKind getKind() {
        return kind;
    }

    @Nullable
    public ActionGroup getGroup() {
        return group;
    }

    private void fireChanged() {
        if (callback != null) {
            callback.noticeChanged(this);
        }
    }
}
