package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A view that loads its content in the background and shows what has arrived.
 */
public interface ProgressSource {
    void showProgress(@Nullable Object data);
}
