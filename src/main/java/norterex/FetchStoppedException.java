package norterex;

/**
 * Thrown by a page handler of the Bitbucket Server API to stop reading further pages once the limit has been reached.
 */
public class FetchStoppedException extends RuntimeException {
	public FetchStoppedException() {
		super(null, null, false, false);
	}
}
