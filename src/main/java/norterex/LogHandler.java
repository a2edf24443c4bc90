package norterex;

import java.util.List;
import java.util.Map;

/**
 * Adds information to the commits of a loaded log, e.g. their bisect state.
 */
interface LogHandler {
	void configure(Map properties);

	/** Processes the changes of the log and returns the handler's name and whether the log must be reloaded. */
	ApiPair process(List changes);

	void visit(CommitChange change);
}
