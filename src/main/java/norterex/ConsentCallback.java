/*
 * Callback receiving the outcome of one consent request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ConsentCallback {
    void process(@NotNull ConsentResult result);
}
