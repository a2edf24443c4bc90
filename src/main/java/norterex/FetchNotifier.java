/*
 * Callback told which pull request refs are about to be fetched.
 */
package norterex;

import java.util.List;

public interface FetchNotifier {
	void notifyFetchingRefs(List<Branch> summaries);
}
