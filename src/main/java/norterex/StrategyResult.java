package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text of a commit message after a replacement strategy was applied, whether it changed,
 * and whether the replacement may also go into the body.
 */
public final class StrategyResult {
    @NotNull
    private final String text;
    private final boolean modified;
    private final boolean allowForBody;

    public StrategyResult(@NotNull String text, boolean modified, boolean allowForBody) {
        this.text = text;
        this.modified = modified;
        this.allowForBody = allowForBody;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isAllowForBody() {
        return allowForBody;
    }
}
