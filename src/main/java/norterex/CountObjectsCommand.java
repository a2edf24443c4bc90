/*
 * Runs `git count-objects -v` with a collector built from the given output mode, then turns what
 * the collector gathered into a result object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CountObjectsCommand extends RepoCommand {

	public CountObjectsCommand(@NotNull GitCommandContext client) {
		super(client);
	}

	public CountObjectsResult countObjects(@NotNull final OutputMode outputMode) throws GitException {
		ResultCollector outputCollector = new ResultCollector(outputMode);
		runCommand(PathList.of("count-objects", "-v"), outputCollector);
		return outputCollector.toStats();
	}

}
