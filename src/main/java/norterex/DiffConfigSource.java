package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the diff and compare views take their line diff settings from.
 */
public interface DiffConfigSource extends CompareViewSettings {
    @Override
    @NotNull
    DiffSettings getSettings();

    /** Creates the differs that compare the texts inside changed lines. */
    @NotNull
    DifferProvider getProvider();

    @NotNull
    static ConfigHolder getHolder(@NotNull DiffConfigSource source) {
        return () -> source;
    }
}
