package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A selected item of a file list; its file when it stands for one.
 */
public interface FileItem {
    @Nullable
    Object getFile();
}
