/*
 * Appends each changed file's "path/toString" string to the shared list that listComments then
 * walks to fetch comments per file.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ChangedPathCollector extends JsonObjectHandler {
	final List filePaths;

	ChangedPathCollector (BitbucketPullRequestApi outer, List filePaths) {
		this.filePaths = filePaths;
	}

	@Override
	public void handle (JSONObject map) {
		String filePath = JsonUtil.getRequired(map, "path/toString", String.class);
		filePaths.add(filePath);
	}
}
