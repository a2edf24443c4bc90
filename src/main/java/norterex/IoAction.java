/*
 * A void action that may throw IOException, usable as a lambda.
 */
package norterex;

import java.io.IOException;

@FunctionalInterface
public interface IoAction {
    void run() throws IOException;
}
