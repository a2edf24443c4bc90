package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The window that shows the reminder to register; the registration runs on its behalf.
 */
final class RegisterOwner {
    @Nullable
    final Object component;

    RegisterOwner(@Nullable Object component) {
        this.component = component;
    }
}
