package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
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

        /**
         * Offers a connection whose request follows the command in a protocol of its own (e.g. a stream to relay).
         *
         * @return whether this listener has taken the connection; it closes the channel when done
         */
        default boolean takeConnection(@NotNull String command, @NotNull InputStream in, @NotNull SocketChannel channel) throws IOException {
            return false;
        }
    }

    void addListener(@NotNull Listener listener);

    int getPort();
}
