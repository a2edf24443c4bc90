package norterex;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A category of Git notes as configured for the repository: its name, its notes ref, the pattern whose first group
 * labels a note in the log and the color of that label.
 */
public final class AskPrompt {
    /** The notes ref Git uses by default ({@code refs/notes/commits}). */
    public static final ContextRef DEFAULT_REF = ContextRef.of("commits");

    @NotNull
    private final String name;
    @NotNull
    private final ContextRef ref;
    @Nullable
    private final Pattern pattern;
    @Nullable
    private final Integer rgb;

    public AskPrompt(@NotNull String name, @NotNull ContextRef ref, @Nullable Pattern pattern, @Nullable Integer rgb) {
        this.name = name;
        this.ref = ref;
        this.pattern = pattern;
        this.rgb = rgb;
    }

    /** The notes ref below {@code refs/notes/}, as {@code git notes --ref} takes it. */
    @NotNull
    public String getName() {
        return ref.getPath();
    }

    /** The name to show for the category. */
    @NotNull
    public String getText() {
        return name;
    }

    @NotNull
    public ContextRef getRef() {
        return ref;
    }

    @Nullable
    public Pattern getPattern() {
        return pattern;
    }

    /** Whether this is the category of Git's default notes ref. */
    public boolean isDefault() {
        return ref.equals(DEFAULT_REF);
    }

    /** Whether the notes ref is one NorteRex keeps for itself ({@code refs/notes/norterex...}). */
    public boolean isInternal() {
        return ref.getPath().startsWith("norterex");
    }

    /** Internal categories are only shown on request. */
    public boolean isHidden() {
        return isInternal();
    }

    /** The color as 0xRRGGBB, null for the default. */
    @Nullable
    public Integer getRgb() {
        return rgb;
    }
}
