/*
 * Receives generated output text, an I/O error, and the finish signal.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

interface GenerationListener {

	void onOutput(@NotNull String content);
	
	void onError(@NotNull IOException e);

	void onFinished();
	
}
