package norterex;

import java.io.IOException;

/**
 * Reading a patch had to stop because its content could not be handled.
 */
public class PatchParseException extends IOException {
    public PatchParseException(String message) {
        super(message);
    }
}
