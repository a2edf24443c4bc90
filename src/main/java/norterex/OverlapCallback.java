/*
 * Two hooks: one for a result carrying a GitException, one for completion.
 */
package norterex;

public interface OverlapCallback {
	void onResult(GitException exception);

	void onComplete();
}
