/*
 * Builds the result of a git push from its output while acting as the OutputMode the push writes
 * to. The same object is the exception and the PushResult. parseStatusLine sorts each
 * tab-separated ref status line on stderr into successful or rejected refs and keeps other lines
 * as messages; all lines except up-to-date refs then go on to the merged handler. The object's
 * monitor guards the sets and the message list, and the getters return copies. Once the process
 * ends, checkExitCode either returns the result or throws a plain failure.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushFailure extends GitCommandFailedException implements OutputMode, PushResult {
    private final Set successRefs = new HashSet();
    private final Set rejectedRefs = new HashSet();
    private final List messages = new ArrayList();
    private final MergeOutputHandler listener;
    /**
     * Affects only getFullMessage, which adds an explanation when a forced push still had rejected
     * refs.
     */
    private final boolean forced;
    private final ObjectIdFactory repository;
    /**
     * Set once any status line parses as a refspec; checkExitCode relies on it.
     */
    private boolean sawRefLine;
    /**
     * Set when a "!" line's source could not be expanded to a ref, so isRejected reports
     * rejections that rejectedRefs cannot hold.
     */
    private boolean rejected;

    public PushFailure(boolean forced, OutputMode listener, ObjectIdFactory repository, Progress progress) {
        super("Push failed.", "");
        this.repository = repository;
        // Output and progress go through one MergeOutputHandler whose parser knows the push
        // progress prefixes.
        this.listener = new MergeOutputHandler(listener, createProgressParser(progress));
        this.forced = forced;
    }

    @Override
    public void showExecutedCommand(@Nullable Path dir, @NotNull List commands) {
        this.listener.showExecutedCommand(dir, commands);
    }

    @Override
    public void onOutputLine(@NotNull String text) {
        this.listener.showOutput(text);
    }

    @Override
    public void onErrorLine(@NotNull String line) {
        // parseStatusLine answers false only for "=" lines, so only up-to-date refs are held back.
        if (this.parseStatusLine(line)) {
            this.listener.handleErrorLine(line);
        }

    }

    @Override
    public void onMessage(@NotNull String text) {
        this.listener.handleError(text);
        // The text always reaches handleError, but it is recorded as a message only when the
        // handler then reports no match.
        if (this.listener.getMatched() == null) {
            synchronized (this) {
                this.messages.add(text);
            }
        }

    }

    @Override
    public void flush() {
        this.listener.flush();
    }

    @Override
    public synchronized Set getSuccessRefs() {
        return new HashSet(this.successRefs);
    }

    @Override
    public synchronized Set getRejectedRefs() {
        return new HashSet(this.rejectedRefs);
    }

    @Override
    public synchronized List getMessages() {
        return new ArrayList(this.messages);
    }

    @Override
    public String getFullMessage() {
        StringBuilder s = new StringBuilder();
        String text = this.getStatusText();
        if (text != null) {
            s.append(text);
        }

        if (this.forced && this.rejectedRefs.size() > 0) {
            s.append("\n\n");
            s.append("The push has been forced, but was still rejected. This usually means, that the branch in the remote repository has changed since your last fetch and pushing your commits would overwrite commits in the remote repository which you have never seen. If you actually want to overwrite these commits, pull them first, then force-push again.");
        }

        return s.toString().trim();
    }

    @Override
    public String getStatusText() {
        return this.listener.getStatusText();
    }

    public PushFailure checkExitCode(int exitCode) throws GitCommandFailedException {
        if (exitCode != 0) {
            // Exit code 1 after at least one ref status line means some refs were processed. The
            // result is returned so callers can inspect its ref sets. Any other non-zero code, or
            // 1 with no ref lines, throws with the handler's exit-code text and status text.
            if (exitCode == 1) {
                if (this.sawRefLine) {
                    return this;
                }
            }

            throw new GitCommandFailedException(this.listener.describeExitCode(exitCode), this.listener.getStatusText());
        } else {
            return this;
        }
    }

    public synchronized boolean isRejected() {
        return this.rejected;
    }

    private boolean parseStatusLine(@NotNull String line) {
        synchronized (this) {
            // The "To <url>" header and the "Done" line carry no ref status; they are forwarded
            // without being recorded.
            if (line.startsWith("To") || line.startsWith("Done")) {
                return true;
            } else {
                // A ref line has three tab-separated fields, flag, refspec and summary, for
                // example "*", "refs/heads/a:refs/heads/a" and "[new branch]". Anything else
                // becomes a message.
                List parts = StringUtil.split(line, "\t", false);
                if (parts.size() != 3) {
                    this.messages.add(line);
                    return true;
                } else {
                    String state = (String) parts.getFirst();
                    String ref = (String) parts.get(1);
                    RefSpec spec;
                    try {
                        spec = RefSpec.parse(ref);
                    } catch (GitException e) {
                        this.messages.add(line);
                        return true;
                    }

                    // Set before expansion, so a line whose source cannot be expanded still counts
                    // for checkExitCode.
                    this.sawRefLine = true;
                    NamedRef refName = spec.expandSource(this.repository);
                    if (refName == null) {
                        if (state.equals("!")) {
                            this.rejected = true;
                        }

                        this.messages.add(line);
                        return true;
                    } else if (!state.equals(" ") && !state.equals("+") && !state.equals("*")) {
                        if (state.equals("!")) {
                            this.rejectedRefs.add(refName);
                            return true;
                        } else if (state.equals("=")) {
                            return false;
                        } else {
                            this.messages.add(line);
                            return true;
                        }
                    } else {
                        this.successRefs.add(refName);
                        return true;
                    }
                }
            }
        }
    }

    @NotNull
    private static ProgressParser createProgressParser(Progress progress) {
        return new ProgressParser(progress, "Enumerating objects: ", "Counting objects: ", "Compressing objects: ", "Receiving objects: ", "Resolving deltas: ", "Writing objects: ", "Checking connectivity: ", "Finding sources:");
    }
}
