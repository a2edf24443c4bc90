package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Run when a push finds no remote: tells the user that a remote is needed first.
 */
abstract class PushCommandBase implements Runnable
{
    @NotNull
    private final String title;
    @NotNull
    private final UiContext ui;

    PushCommandBase(@NotNull String title, @NotNull UiContext ui)
    {
        this.title = title;
        this.ui = ui;
    }

    @Override
    public void run()
    {
        UiThread.runOnUiThread(() -> NoticeDialogs.showNoticeWithArgs("stdPushNoRemote", title, "Can't push without a remote.",
                "Connect this local repository with a remote repository before performing any remote operation.", false, ui));
    }
}
