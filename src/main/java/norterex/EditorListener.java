/*
 * A callback that receives the editor whose value changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EditorListener {
    void editorChanged(@NotNull Editor editor);
}
