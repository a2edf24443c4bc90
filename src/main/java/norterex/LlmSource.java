/*
 * Supplies an LLM configuration together with whether it is currently available.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LlmSource {
	@NotNull ConsentStore getLlm();
	boolean isAvailable();
}
