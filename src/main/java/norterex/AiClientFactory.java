package norterex;

/**
 * @see AiClient
 */
public interface AiClientFactory {

	/**
	 * Builds an AiClient; the interface fixes no caching or reuse of instances.
	 */
	AiClient create();
	
}
