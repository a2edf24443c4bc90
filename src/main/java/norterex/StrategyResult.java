package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text of a commit message after a replacement strategy was applied, whether it changed,
 * and whether the replacement may also go into the body.
 */
public final class StrategyResult extends MatchResult {
    /**
     * Adds nothing to MatchResult; the type only marks the result of a replacement strategy.
     */
    public StrategyResult(@NotNull EditorText text, boolean modified, boolean allowForBody) {
        super(text, modified, allowForBody);
    }
}
