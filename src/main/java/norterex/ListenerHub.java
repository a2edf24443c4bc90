package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The server of the running instance: other NorteRex processes send it commands, its listeners carry them out.
 */
public interface ListenerHub {

    interface Listener {
        /**
         * @return whether this listener has handled the command
         */
        boolean handle(@NotNull String command, @NotNull List<String> arguments);
    }

    void addListener(@NotNull Listener listener);

    int getPort();
}
