package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * An item that a hosting request is made for; the request is sent in the background before the action takes the item over.
 */
interface RequestItem {
    void send(@NotNull Environment environment) throws IOException, GitException;
}
