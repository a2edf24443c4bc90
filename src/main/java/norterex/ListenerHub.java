package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server of the running instance: other NorteRex processes send it commands, its listeners carry them out.
 */
public interface ListenerHub {

    interface Listener {
        /**
         * @return whether this listener has handled the command
         */
        boolean handle(@NotNull String command, @NotNull List<String> arguments);

        /**
         * @return the lines of the answer after "ok", null if this listener does not handle the command
         */
        @Nullable
        default List<String> answer(@NotNull String command, @NotNull List<String> arguments) {
            return handle(command, arguments) ? List.of() : null;
        }
    }

    void addListener(@NotNull Listener listener);

    int getPort();
}
