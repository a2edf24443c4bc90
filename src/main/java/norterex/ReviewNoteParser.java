/*
 * Handles one GitLab discussion JSON object at a time and turns its notes into merge request
 * events through the project client's parseNote. A note is skipped when it is a system note, is
 * resolved, or is pinned to a head commit other than the merge request's current tag. A note
 * without a position becomes an InitialMergeRequestEvent. Other notes become
 * MergeRequestUpdateEvents at a file location, linked to the first event of the same discussion.
 * existingNotes is handed unchanged to every parseNote call.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class ReviewNoteParser extends JsonObjectHandler {
	/**
	 * Value reported by getIndex.
	 */
	final int index;
	final MergeRequestSnapshot context;
	final ObjectId commit;
	final List existingNotes;
	final GitLabProjectClient factory;

	ReviewNoteParser(GitLabProjectClient factory, int index, MergeRequestSnapshot context, ObjectId commit, List existingNotes) {
		this.factory = factory;
		this.index = index;
		this.context = context;
		this.commit = commit;
		this.existingNotes = existingNotes;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void handle(JSONObject note) {

		String discussionId = JsonUtil.required(note, "id", String.class);

		// Notes are handled in array order, which decides which note becomes the discussion's
		// first event.
		JSONArray comments = JsonUtil.required(note, "notes", JSONArray.class);
		MergeRequestEvent previous = null;
		for (Iterator it = comments.iterator(); it.hasNext();) {
			JSONObject comment = (JSONObject) it.next();
			MergeRequestEvent event = parseNote(comment, discussionId, previous);
			// previous is the first non-null event, so skipped notes never become it. If the first
			// note is a system note, the next kept note is used instead.
			if (previous == null) {
				previous = event;
			}
		}

	}

	@Nullable
	private MergeRequestEvent parseNote(JSONObject note, @NotNull String discussionId, @Nullable MergeRequestEvent previous) {
		// Boolean.TRUE.equals treats a missing or null flag as false, so only an explicit true
		// skips the note.
		if (Boolean.TRUE.equals(JsonUtil.optional(note, "system", Boolean.class))) {
			return null;
		}

		if (Boolean.TRUE.equals(JsonUtil.optional(note, "resolved", Boolean.class))) {
			return null;
		}

		JSONObject position = JsonUtil.optional(note, "position", JSONObject.class);
		if (position == null) {
			// no position info; create an event without a code location
			return (MergeRequestEvent) factory.parseNote(note, context, (projectKey, noteId, noteIid, authorUsername, createdAt, authorDisplayName,
					body) -> new InitialMergeRequestEvent(projectKey, noteId, noteIid, commit, createdAt, authorDisplayName, body,
							authorUsername), existingNotes);
		}

		String head_sha = JsonUtil.required(position, "head_sha", String.class);
		ObjectId sha = factory.idFactory.fromString(head_sha);
		// The note's head_sha is compared with the sha of the merge request's current tag, read as
		// a HostedCommit.
		HostedCommit headState = (HostedCommit) context.getRepositoryInfo().getTag();
		if (!sha.equals(headState.getSha())) {
			// bound to an older revision; ignore it
			return null;
		}

		String lineKey;
		// new_path is preferred; old_path is used only when new_path is absent.
		String newPath = JsonUtil.optional(position, "new_path", String.class);
		if (newPath != null) {
			lineKey = newPath;
		} else {
			lineKey = JsonUtil.required(position, "old_path", String.class);
		}
		ContextRef path = ContextRef.of(lineKey);

		Long newLine = JsonUtil.optional(position, "new_line", Long.class);
		Long oldLine = JsonUtil.optional(position, "old_line", Long.class);

		// A new_line wins over an old_line when both are present; the location flag is false here.
		if (newLine != null) {
			return (MergeRequestEvent) factory.parseNote(note, context,
					(projectKey, noteId, noteIid, authorUsername, createdAt, authorDisplayName, body) -> {
						CodeLocation codeLocation = CodeLocation.at(path, newLine.intValue(), false);
						return new MergeRequestUpdateEvent(projectKey, noteId, noteIid, discussionId, commit, createdAt,
								authorDisplayName, codeLocation, body, authorUsername, previous);
					}, existingNotes);

		} else if (oldLine != null) {
			// Only an old_line is given; the location is built with its flag set to true.
			return (MergeRequestEvent) factory.parseNote(note, context,
					(projectKey, noteId, noteIid, authorUsername, createdAt, authorDisplayName, body) -> {
						CodeLocation location = CodeLocation.at(path, oldLine.intValue(), true);
						return new MergeRequestUpdateEvent(projectKey, noteId, noteIid, discussionId, commit, createdAt,
								authorDisplayName, location, body, authorUsername, previous);
					}, existingNotes);

		} else {
			// no line info; attach the note to the first line
			return (MergeRequestEvent) factory.parseNote(note, context,
					(projectKey, noteId, noteIid, authorUsername, createdAt, authorDisplayName, body) -> {
						CodeLocation location = CodeLocation.at(path, 1, false);
						return new MergeRequestUpdateEvent(projectKey, noteId, noteIid, discussionId, commit, createdAt,
								authorDisplayName, location, body, authorUsername, previous);
					}, existingNotes);
		}
	}

}
