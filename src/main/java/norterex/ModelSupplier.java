/*
 * Supplies an AiLogWriter for a given LLM source type and name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ModelSupplier {
	AiLogWriter supply(
			@NotNull LlmSource type, @NotNull String name);
}
