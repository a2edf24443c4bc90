package norterex;

import org.jetbrains.annotations.NotNull;

/** Creates connections to LLM endpoints. */
public interface ConnectionFactory {
	/** Creates a connection for {@code llm}. */
	@NotNull AbstractLlmConnection createConnection(
		@NotNull ConsentStore llm,
		@NotNull AiSession session,
		@NotNull AiLogWriter logger);
}
