/*
 * Bundles the settings for AI rewording: the consent store used as the LLM, the maximum diff size,
 * optional diff context lines, a debug flag and an optional prompt template. fromConfig builds it
 * from a commit message config. render fills the configured template, or the default one, with the
 * diff under the key gitDiff. When the template doesn't use that key, it appends the diff itself,
 * so the model always receives the diff.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How messages are reworded by AI (e.g. of stashes): the LLM, the diff limits and the prompt.
 */
public final class RewordingPrompt implements LlmSource {
    @NotNull
    private final ConsentStore provider;
    private final int maxDiffSize;
    @Nullable
    private final Integer diffContextLines;
    private final boolean debug;
    @Nullable
    private final PromptTemplate prompt;

    public RewordingPrompt(@NotNull ConsentStore provider, int maxDiffSize, @Nullable Integer diffContextLines, boolean debug,
                           @Nullable PromptTemplate prompt) {
        this.provider = provider;
        this.maxDiffSize = maxDiffSize;
        this.diffContextLines = diffContextLines;
        this.debug = debug;
        this.prompt = prompt;
    }

    @NotNull
    public static RewordingPrompt fromConfig(@NotNull CommitMessageConfig config) {
        // The config's limit becomes the maximum diff size and its extra value becomes the context
        // lines, which may be null.
        return new RewordingPrompt(config.getProvider(), config.getLimit(), config.getExtra(), config.isDebug(), config.getPrompt());
    }

    @NotNull
    public ConsentStore getProvider() {
        return provider;
    }

    public int getMaxDiffSize() {
        return maxDiffSize;
    }

    @Nullable
    public Integer getDiffContextLines() {
        return diffContextLines;
    }

    @Override
    @NotNull
    public ConsentStore getLlm() {
        return provider;
    }

    /** Whether a prompt is configured; without one the default prompt is used. */
    @Override
    public boolean isAvailable() {
        return prompt != null;
    }

    public boolean isDebug() {
        return debug;
    }

    /** The prompt for the diff. */
    @NotNull
    public String render(@NotNull String diff) {
        // A null prompt means the default template.
        final PromptTemplate template = prompt != null ? prompt : CommitMessageConfig.DEFAULT_PROMPT;
        final String text = template.render(Map.of("gitDiff", diff));
        // For example, a template without gitDiff gives its rendered text, then two newlines, then
        // the diff.
        return template.uses("gitDiff") ? text : text + "\n\n" + diff;
    }
}
