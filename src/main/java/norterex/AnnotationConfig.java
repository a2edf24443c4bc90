/*
 * Immutable settings of one AI commit annotation, built by a single constructor from seventeen
 * values. Several getters alias one field: getName and getId return the name, and getClient,
 * getProvider and getLlm return the same ConsentStore. The prompt template drives behaviour:
 * without one, isAvailable, isIncludeParent and isIncludeRef are false. buildPrompt fills the
 * template's "commitMessage" and "gitDiff" values. Some fields are public final and are also
 * returned by getters.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One configured AI commit annotation: the LLM to ask, which diff to send and the notes ref its answers are stored in.
 */
public final class AnnotationConfig implements LlmSource {
    @NotNull
    private final String name;
    @NotNull
    private final String title;
    @NotNull
    private final ConsentStore llm;
    @NotNull
    private final AnnotationMode mode;
    @NotNull
    private final AnnotationDiffMode diffMode;
    private final int maxDiffSize;
    /**
     * This public field is also what getNoteText returns.
     */
    @NotNull
    public final String notesTitle;
    @Nullable
    private final Integer diffContextLines;
    @Nullable
    public final ContextRef notesRef;
    @Nullable
    public final Integer notesColor;
    @Nullable
    private final Pattern notesGraphMessagePattern;
    @Nullable
    public final PromptTemplate prompt;
    @Nullable
    private final Pattern commitMessagePattern;
    @Nullable
    private final Pattern resolveNotePattern;
    /**
     * isBackground exposes this flag.
     */
    private final boolean autoStart;
    private final int timeout;
    private final boolean debug;

    /**
     * Values are stored as given, with no range checks on maxDiffSize, timeout or the context line
     * count.
     */
    public AnnotationConfig(@NotNull String name, @NotNull String title, @NotNull ConsentStore llm, @NotNull AnnotationMode mode,
                            @NotNull AnnotationDiffMode diffMode, int maxDiffSize, @NotNull String notesTitle,
                            @Nullable Integer diffContextLines, @Nullable ContextRef notesRef, @Nullable Integer notesColor,
                            @Nullable Pattern notesGraphMessagePattern, @Nullable PromptTemplate prompt,
                            @Nullable Pattern commitMessagePattern, @Nullable Pattern resolveNotePattern, boolean autoStart,
                            int timeout, boolean debug) {
        this.name = name;
        this.title = title;
        this.llm = llm;
        this.mode = mode;
        this.diffMode = diffMode;
        this.maxDiffSize = maxDiffSize;
        this.notesTitle = notesTitle;
        this.diffContextLines = diffContextLines;
        this.notesRef = notesRef;
        this.notesColor = notesColor;
        this.notesGraphMessagePattern = notesGraphMessagePattern;
        this.prompt = prompt;
        this.commitMessagePattern = commitMessagePattern;
        this.resolveNotePattern = resolveNotePattern;
        this.autoStart = autoStart;
        this.timeout = timeout;
        this.debug = debug;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getId() {
        return name;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public ConsentStore getClient() {
        return llm;
    }

    @NotNull
    public ConsentStore getProvider() {
        return llm;
    }

    @Override
    @NotNull
    public ConsentStore getLlm() {
        return llm;
    }

    /** An annotation can only be run when it has a prompt. */
    @Override
    public boolean isAvailable() {
        return prompt != null;
    }

    @NotNull
    public AnnotationMode getMode() {
        return mode;
    }

    @NotNull
    public AnnotationDiffMode getDiffMode() {
        return diffMode;
    }

    public int getMaxDiffSize() {
        return maxDiffSize;
    }

    /** The title under which the answers are shown as notes. */
    @NotNull
    public String getNoteText() {
        return notesTitle;
    }

    @Nullable
    public Integer getDiffContextLines() {
        return diffContextLines;
    }

    @Nullable
    public ContextRef getNotesRef() {
        return notesRef;
    }

    @Nullable
    public Integer getNotesColor() {
        return notesColor;
    }

    @Nullable
    public Pattern getNotesGraphMessagePattern() {
        return notesGraphMessagePattern;
    }

    @Nullable
    public PromptTemplate getPrompt() {
        return prompt;
    }

    @Nullable
    public Pattern getCommitMessagePattern() {
        return commitMessagePattern;
    }

    @Nullable
    public Pattern getResolveNotePattern() {
        return resolveNotePattern;
    }

    /** Whether the annotation runs by itself in the background for new commits. */
    public boolean isBackground() {
        return autoStart;
    }

    /** The timeout in milliseconds. */
    public int getTimeout() {
        return timeout;
    }

    /** The prompt for a commit, filled with its diff and message. */
    @NotNull
    public String buildPrompt(@NotNull String diff, @NotNull String commitMessage) {
        // Insertion order puts commitMessage before gitDiff, and these two names are the
        // placeholders that isIncludeRef and isIncludeParent test for.
        final Map<String, String> values = new LinkedHashMap<>();
        values.put("commitMessage", commitMessage);
        values.put("gitDiff", diff);
        // Callers should check isAvailable first, since this needs a prompt and the prompt may be
        // null.
        return Checks.assertNotNull(prompt).render(values);
    }

    /** Whether the answer depends on the diff to the parent, so that commits with the same diff share it. */
    public boolean isIncludeParent() {
        // Only the template's use of "gitDiff" decides this; the diff mode and size settings play
        // no part.
        return prompt != null && prompt.uses("gitDiff");
    }

    public boolean isIncludeRef() {
        // True only when there is a prompt and its template uses the "commitMessage" value that
        // buildPrompt fills.
        return prompt != null && prompt.uses("commitMessage");
    }

    public boolean isDebug() {
        return debug;
    }
}
