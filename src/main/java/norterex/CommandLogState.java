/*
 * Wraps a CommandLog and records two facts beside it: whether anything was ever appended, and
 * whether a failure other than cancellation was logged. getStatusMessage, getResult and
 * getStatusIcon all apply the same three-way rule to the failed flag and the log's errors and
 * warnings.
 */
package norterex;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.custom.StyledText;

final class CommandLogState {
    private final CommandLog log = new CommandLog();
    /**
     * Set false by append and never reset, not even by clear().
     */
    private boolean pristine = true;
    private boolean failed;

    public boolean isPristine() {
        return this.pristine;
    }

    public boolean hasContent() {
        return this.log.hasContent();
    }

    public void append(String str, boolean z, boolean z2) {
        this.pristine = false;
        this.log.append(str, z, z2, false);
    }

    public void clear() {
        this.log.clear();
    }

    public void flushLog() {
        this.log.flush();
    }

    public void endLog() {
        this.log.end();
    }

    /**
     * Cancellation only logs a line and leaves failed unset. Otherwise, without z the message and
     * detail form one line, "message: detail", or just the message when detail is null. With z
     * only the detail is logged, after an empty entry and on a new line, and nothing is logged
     * when detail is null.
     */
    public void logFailure(GitException gitException, boolean z) {
        if (gitException instanceof CancelledException) {
            this.log.append("Command has been cancelled.", true, false, false);
            return;
        }
        this.failed = true;
        String detail = gitException.getDetail();
        if (!z) {
            String message = gitException.getMessage();
            String strConcatenate = message + (detail != null ? ": " + detail : "");
            this.log.append(strConcatenate, true, false, false);
            return;
        }
        if (detail != null) {
            this.log.append("", false, false, false);
            this.log.append("\n" + detail, false, false, gitException.isDetailed());
        }
    }

    public String getStatusMessage() {
        // Failed with logged errors gives failure; failed without errors, or any warnings, gives
        // warnings; otherwise success.
        if (this.failed && this.log.hasErrors()) {
            return "Command failed.";
        }
        if (this.failed || this.log.hasWarnings()) {
            return "Command produced warnings.";
        }
        return "Command succeeded.";
    }

    public void renderInto(StyledText styledText) {
        this.log.renderInto(styledText);
    }

    public CommandStatus getResult() {
        if (this.failed && this.log.hasErrors()) {
            return AbstractDialog.FAILED;
        }
        if (this.failed || this.log.hasWarnings()) {
            return AbstractDialog.WARNING;
        }
        return AbstractDialog.SUCCEEDED;
    }

    public CellLayout getStatusIcon() {
        if (this.failed && this.log.hasErrors()) {
            return IconRegistry.getOutputFailure();
        }
        if (this.failed || this.log.hasWarnings()) {
            return IconRegistry.getOutputWarning();
        }
        return IconRegistry.getOutputSuccess();
    }
}
