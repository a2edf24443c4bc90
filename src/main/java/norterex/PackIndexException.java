/*
 * Checked IOException carrying only a message, thrown when a pack index header fails validation.
 */
package norterex;

import java.io.IOException;

public class PackIndexException extends IOException {
	public PackIndexException(String message) {
		super(message);
	}
}
