package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Is told which paths of a repository an operation has changed, so that the model reloads them.
 */
public interface ChangeNotifier {
    void notifyChanged(@NotNull Collection<?> paths, @NotNull AccessMode mode, boolean recursive);

    default void notifyChanged(@NotNull ContextRef path, @NotNull AccessMode mode, boolean recursive) {
        notifyChanged(List.of(path), mode, recursive);
    }

    default void markChanged(@NotNull ContextRef path, @NotNull AccessMode mode, boolean recursive) {
        notifyChanged(path, mode, recursive);
    }
}
