/*
 * IOException subtype wrapping a cause; its constructor is package-private.
 */
package norterex;

import java.io.IOException;

public class AiException extends IOException {
    AiException(Throwable cause) {
        super(cause);
    }
}
