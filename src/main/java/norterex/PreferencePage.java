package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The page of a settings dialog on which editors register to have their input checked before it is applied.
 */
@FunctionalInterface
public interface PreferencePage {
    /**
     * The validator checks this editor's input before the page applies it.
     */
    void registerCheckingEditor(@NotNull Editor editor, @NotNull EditorValidator validator);
}
