/*
 * Collects text produced by Git commands and renders it into a StyledText. Entries are first added
 * to a pending list, and flush moves them to the committed list. end flushes and then makes
 * further appends no-ops until clear resets everything. Queries and rendering always read
 * committed and pending entries together, in that order, so unflushed text is still shown and
 * counted. An error entry whose text starts with warning counts as a warning rather than an error.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The output of the Git commands run for a dialog: executed command lines, standard output and errors.
 */
final class CommandLog {
    /**
     * command makes the text bold, error colors it, and detailed grays it unless it is also an
     * error.
     */
    private record Entry(String text, boolean error, boolean command, boolean detailed) {
    }

    private final List<Entry> entries = new ArrayList<>();
    private final List<Entry> pending = new ArrayList<>();
    private boolean ended;

    @NotNull
    public static String format(@Nullable Path path, @NotNull List args) {
        final StringBuilder builder = new StringBuilder();
        if (path != null) {
            builder.append(NioFiles.displayPath(path)).append("> ");
        }
        builder.append("git");
        for (Object arg : args) {
            final String text = String.valueOf(arg);
            builder.append(' ');
            // Empty arguments and those with spaces or quotes are wrapped in double quotes, with
            // inner quotes backslash-escaped: a"b becomes "a\"b".
            if (text.isEmpty() || text.contains(" ") || text.contains("\"")) {
                builder.append('"').append(text.replace("\"", "\\\"")).append('"');
            } else {
                builder.append(text);
            }
        }
        return builder.toString();
    }

    public void append(@NotNull String text, boolean error, boolean command, boolean detailed) {
        // After end, appends are dropped until clear.
        if (ended) {
            return;
        }
        pending.add(new Entry(text, error, command, detailed));
    }

    public void flush() {
        entries.addAll(pending);
        pending.clear();
    }

    public void end() {
        flush();
        ended = true;
    }

    public void clear() {
        entries.clear();
        pending.clear();
        ended = false;
    }

    public boolean hasContent() {
        return !entries.isEmpty() || !pending.isEmpty();
    }

    public boolean hasErrors() {
        // Error entries starting with warning are excluded here; hasWarnings counts them instead.
        return all().stream().anyMatch(entry -> entry.error && !isWarning(entry));
    }

    public boolean hasWarnings() {
        return all().stream().anyMatch(entry -> entry.error && isWarning(entry));
    }

    public void renderInto(@NotNull StyledText styledText) {
        final StringBuilder text = new StringBuilder();
        final List<StyleRange> ranges = new ArrayList<>();
        for (Entry entry : all()) {
            // A newline is inserted only when the text so far does not already end with one, so
            // entries don't run together and an entry ending in a newline gets no extra one.
            if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                text.append('\n');
            }
            final int start = text.length();
            text.append(entry.text);
            final StyleRange range = new StyleRange();
            range.start = start;
            range.length = entry.text.length();
            if (entry.command) {
                range.fontStyle = SWT.BOLD;
            }
            if (entry.error) {
                range.foreground = styledText.getDisplay().getSystemColor(isWarning(entry) ? SWT.COLOR_DARK_YELLOW : SWT.COLOR_RED);
            } else if (entry.detailed) {
                range.foreground = styledText.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            // Plain and empty entries get no style range. Ranges index into the joined text, e.g.
            // an entry after "abc" starts at 4.
            if (range.length > 0 && (entry.command || entry.error || entry.detailed)) {
                ranges.add(range);
            }
        }
        styledText.setText(text.toString());
        styledText.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }

    @NotNull
    private List<Entry> all() {
        final List<Entry> all = new ArrayList<>(entries);
        all.addAll(pending);
        return all;
    }

    private static boolean isWarning(@NotNull Entry entry) {
        // Leading whitespace and case are ignored, so "  Warning: x" counts as a warning.
        return entry.text.trim().toLowerCase(Locale.ROOT).startsWith("warning");
    }
}
