package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One configured AI commit message generation: the LLM to ask, how to merge its answer, the diff limits and the prompt.
 */
public final class CommitMessageConfig {
    @NotNull
    public static final PromptTemplate DEFAULT_PROMPT = PromptTemplate.fromTemplate(
        "Write a concise Git commit message for the following changes. Start with a subject line of at most"
        + " 72 characters, followed by an empty line and a short description of what was changed and why.");

    @NotNull
    private final String name;
    @NotNull
    private final ConsentStore llm;
    @NotNull
    private final AiMergeMode mode;
    private final int maxDiffSize;
    @Nullable
    private final Integer diffContextLines;
    @NotNull
    private final AiRewordMode rewordMode;
    private final boolean debug;
    @NotNull
    private final PromptTemplate prompt;

    public CommitMessageConfig(@NotNull String name, @NotNull ConsentStore llm, @NotNull AiMergeMode mode, int maxDiffSize,
                               @Nullable Integer diffContextLines, @NotNull AiRewordMode rewordMode, boolean debug,
                               @NotNull PromptTemplate prompt) {
        this.name = name;
        this.llm = llm;
        this.mode = mode;
        this.maxDiffSize = maxDiffSize;
        this.diffContextLines = diffContextLines;
        this.rewordMode = rewordMode;
        this.debug = debug;
        this.prompt = prompt;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getProviderName() {
        return llm.getName();
    }

    @NotNull
    public ConsentStore getClient() {
        return llm;
    }

    @NotNull
    public ConsentStore getProvider() {
        return llm;
    }

    @NotNull
    public AiMergeMode getMode() {
        return mode;
    }

    /** The maximum size of the diff that is sent. */
    public int getLimit() {
        return maxDiffSize;
    }

    public int getDiffLength() {
        return maxDiffSize;
    }

    /** The number of context lines of the diff; null for git's default. */
    @Nullable
    public Integer getExtra() {
        return diffContextLines;
    }

    public boolean isDebug() {
        return debug;
    }

    @NotNull
    public PromptTemplate getPrompt() {
        return prompt;
    }

    /** The prompt for the diff, the current message and the branch; a prompt that is not detailed asks for the subject only. */
    @NotNull
    public String buildPrompt(boolean detailed, @NotNull String diff, @NotNull String message, @Nullable String branch) {
        final Map<String, String> values = new LinkedHashMap<>();
        values.put("gitDiff", diff);
        if (!message.isEmpty()) {
            values.put("commitMessage", message);
        }
        if (branch != null) {
            values.put("branchName", branch);
        }
        final String text = prompt.uses("gitDiff") ? prompt.render(values) : prompt.render(values) + "\n\n" + diff;
        return detailed ? text : text + "\n\nReply with the subject line only.";
    }

    /** Whether the message depends on the commit's diff, so that commits with the same diff share it. */
    public boolean ignoreWhitespace() {
        return prompt.uses("gitDiff");
    }

    /** Whether the message depends on the old commit message. */
    public boolean ignoreBlankLines() {
        return prompt.uses("commitMessage");
    }
}
