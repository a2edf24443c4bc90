package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an AI request comes from: the repository it concerns and the client that sends it.
 */
interface AiRequestSource {
	@NotNull
	Model root();

	@NotNull
	AiClient getContext();
}
