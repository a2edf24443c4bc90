/*
 * Receives the token produced by the token dialog.
 */
package norterex;

public interface TokenConsumer {
	public void setToken(String token);
}
