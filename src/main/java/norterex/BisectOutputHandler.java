/*
 * Scans bisect command output for lines of the form "commit <id>" and stores each id that the
 * repository config accepts into the shared holder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectOutputHandler extends LineAdapter {
    final BranchHolder result;
    final GitBisect bisect;

    BisectOutputHandler(GitBisect bisect, OutputMode listener, BranchHolder result) {
        super(listener);
        this.bisect = bisect;
        this.result = result;
    }

    @Override
    public void onLine(@NotNull String line) {
        if (line.startsWith("commit ")) {
            String id = line.substring("commit ".length());
            if (this.bisect.getConfig().isValid(id)) {
                this.result.set(this.bisect.getConfig().fromString(id));
            }
        }

        // Forwarding happens after the capture, so the wrapped listener still sees commit lines.
        super.onLine(line);
    }
}
