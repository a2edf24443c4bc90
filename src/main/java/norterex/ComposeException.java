/*
 * IOException subtype whose only constructor is private, so only this class can create one.
 */
package norterex;

import java.io.IOException;

class ComposeException extends IOException {
    private ComposeException() {
    }
}
