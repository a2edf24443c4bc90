/*
 * Makes toggle commands for check items whose run hands the checked state, as the command reports
 * it when run, to an action, and only while enabled. The other overloads delegate to the Consumer
 * version.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Check items for menus: each shows its checked state and hands the state it had to the action.
 */
public final class MenuItems {
    private MenuItems() {
    }

    @NotNull
    public static Command create(@NotNull String label, boolean checked, @NotNull Consumer<Boolean> action) {
        final Command command = new Command(label) {
            @Override
            protected void run() {
                if (isEnabled()) {
                    // Reads isChecked() at run time, not the value passed at creation.
                    action.accept(isChecked());
                }
            }
        };
        // A toggle makes MenuBuilder create a check or radio item instead of a push item.
        command.setToggle(true);
        command.setChecked(checked);
        return command;
    }

    @NotNull
    public static Command create(@NotNull String label, boolean checked, @NotNull Runnable action) {
        // The cast selects the Consumer overload explicitly; the state it receives is dropped.
        return create(label, checked, (Consumer<Boolean>) unused -> action.run());
    }

    @NotNull
    public static Command createCheckItem(@NotNull String label, boolean checked, @NotNull Consumer<Boolean> action) {
        return create(label, checked, action);
    }

    @NotNull
    public static Command checkItem(@NotNull String label, boolean checked, @NotNull Consumer<Boolean> action) {
        return create(label, checked, action);
    }
}
