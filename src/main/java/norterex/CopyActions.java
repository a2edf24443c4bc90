/*
 * Keeps the collaborators of the log window's copy commands and puts text on the clipboard. The
 * copy itself goes through UiThread.execute, and the task queue is handed on through its getter.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

/**
 * The copy commands of the log window's text parts: they put text on the clipboard from the UI thread.
 */
final class CopyActions {
	private final Object fileOpener;
	private final ProgressJobQueue taskQueue;
	private final Object externalTools;
	private final Clipboard clipboard;
	private final Executor scheduler;
	private final UiContext uiContext;

	CopyActions (Object fileOpener, @NotNull ProgressJobQueue taskQueue, Object externalTools, @NotNull Clipboard clipboard, @NotNull Executor scheduler, @NotNull UiContext uiContext) {
		this.fileOpener = fileOpener;
		this.taskQueue = taskQueue;
		this.externalTools = externalTools;
		this.clipboard = clipboard;
		this.scheduler = scheduler;
		this.uiContext = uiContext;
	}

	/**
	 * The text is offered only under the text transfer, so paste targets get plain text. The
	 * clipboard is passed to UiThread.execute along with the action.
	 */
	public void copy (@NotNull String text) {
		UiThread.execute (() -> clipboard.setContents (new Object[] {text}, new Transfer[] {TextTransfer.getInstance ()}), clipboard);
	}

	@NotNull
	public ProgressJobQueue getTaskQueue () {
		return taskQueue;
	}
}
