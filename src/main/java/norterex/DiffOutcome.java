/*
 * Only an OK outcome, built through of, carries a summary and patches. The shared SKIPPED, FAILED
 * and ERROR constants carry neither. Instances never change: withMessage returns a copy with the
 * same kind, summary and patches, whose message a MessageBuilder collects from a caller-supplied
 * writer.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of computing the diff of a commit for the overlap view: the parsed patches, or why there are none.
 */
public final class DiffOutcome {
    public enum Kind {
        OK, SKIPPED, FAILED, ERROR
    }

    /**
     * Shared instances; once withMessage has made a copy, it is a new object. Callers must then
     * compare getKind rather than the references.
     */
    public static final DiffOutcome SKIPPED = new DiffOutcome(Kind.SKIPPED, null, List.of(), null);
    public static final DiffOutcome FAILED = new DiffOutcome(Kind.FAILED, null, List.of(), null);
    public static final DiffOutcome ERROR = new DiffOutcome(Kind.ERROR, null, List.of(), null);

    @NotNull
    private final Kind kind;
    @Nullable
    private final DiffStatSummary summary;
    @NotNull
    private final List<FilePatchInfo> patches;
    @Nullable
    private final String message;

    private DiffOutcome(@NotNull Kind kind, @Nullable DiffStatSummary summary, @NotNull List<FilePatchInfo> patches, @Nullable String message) {
        this.kind = kind;
        this.summary = summary;
        this.patches = patches;
        this.message = message;
    }

    @NotNull
    public static DiffOutcome of(@NotNull DiffStatSummary summary, @NotNull List<FilePatchInfo> patches) {
        // Copies the patches so later changes to the caller's list don't show. withMessage reuses
        // this already copied list.
        return new DiffOutcome(Kind.OK, summary, List.copyOf(patches), null);
    }

    /** This outcome with a message that the consumer writes. */
    @NotNull
    public DiffOutcome withMessage(@NotNull Consumer<MessageBuilder> writer) {
        // The builder starts empty, so the new message replaces any earlier one rather than being
        // added to it.
        final MessageBuilder builder = new MessageBuilder();
        writer.accept(builder);
        return new DiffOutcome(kind, summary, patches, builder.toString());
    }

    @NotNull
    public Kind getKind() {
        return kind;
    }

    @Nullable
    public DiffStatSummary getSummary() {
        return summary;
    }

    @NotNull
    public List<FilePatchInfo> getPatches() {
        return patches;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /** Builds the text of a message with line breaks, code and preformatted parts. */
    public static final class MessageBuilder {
        private final StringBuilder text = new StringBuilder();

        public void append(@Nullable String part) {
            // A null part appends the text "null", as StringBuilder does.
            text.append(part);
        }

        public void appendLineBreaks(int count) {
            // A count of zero appends nothing; a negative count makes String.repeat throw
            // IllegalArgumentException.
            text.append("\n".repeat(count));
        }

        public void appendCode(@NotNull String code) {
            // Backticks inside code are kept as they are; "a" becomes "`a`".
            text.append('`').append(code).append('`');
        }

        public void appendPreformatted(@Nullable String part) {
            // Puts the part on its own line: "ab" becomes "\nab\n", and null writes "null" between
            // the breaks.
            text.append("\n").append(part).append("\n");
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
