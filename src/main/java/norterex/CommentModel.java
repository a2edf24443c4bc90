package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The comment the user is writing.
 */
interface CommentModel {
    @NotNull
    String getText();
}
