package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blamed file: its lines and whether its blame follows the file across renames.
 */
public interface BlameSource {
    /** The text of the line with the number (counted from 0). */
    @NotNull
    String getLine(int number);

    void setFollowRenames(boolean followRenames);
}
