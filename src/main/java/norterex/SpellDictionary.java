package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A dictionary against which the spelling of the text in the editors is checked.
 */
public interface SpellDictionary {
    /** The file of the dictionary's words. */
    @NotNull
    Path getFile();
}
