package norterex;

import java.util.List;

/**
 * The patch of one file in a unified diff: its path and its hunks.
 */
public interface FilePatchInfo {
    String getPath();

    List getHunks();
}
