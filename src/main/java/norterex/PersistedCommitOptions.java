package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a SettingsStore with typed settings for commit options, each with its own key and default,
 * and passes gets and sets straight through to them. Comment handling is instead kept in a field.
 * The constructor reads it from the "commentHandling" key: "keep" becomes LITERAL, "strip" becomes
 * DISCARD, and any other value or no key becomes ASK. setCommentHandling writes it back. The
 * constructor also removes the "monospaceFont" key from the store.
 */
public final class PersistedCommitOptions {

	private final SettingsStore config;
	private final IntSetting commitAll;
	private final BooleanSetting missingOption;
	private final BooleanSetting untrackedOption;
	private final BooleanSetting preferStagedOption;
	private final BooleanSetting messageLineLimitsOption;
	private final BooleanSetting trimMessageOption;
	private CommentHandling commentHandling;

	public PersistedCommitOptions(@NotNull SettingsStore config) {
		this.config = config;
		// Defaults: commitAll 0, missing true, untracked false, preferStaged true,
		// messageLineLimits false, trimMessage true.
		commitAll = new IntSetting("commitAll", 0, config);
		missingOption = new BooleanSetting("missing", true, config);
		untrackedOption = new BooleanSetting("untracked", false, config);
		preferStagedOption = new BooleanSetting("preferStaged", true, config);
		messageLineLimitsOption = new BooleanSetting("messageLineLimits", false, config);
		trimMessageOption = new BooleanSetting("trimMessage", true, config);

		String commentHandling = config.get("commentHandling", null);
		if("keep".equals(commentHandling)) {
			this.commentHandling = CommentHandling.LITERAL;
		} else if("strip".equals(commentHandling)) {
			this.commentHandling = CommentHandling.DISCARD;
		} else {
			this.commentHandling = CommentHandling.ASK;
		}

		// Runs on every construction, so the monospaceFont key is gone from the store once these
		// options are built.
		config.remove("monospaceFont");
	}

	public boolean isMissing() {
		return missingOption.get();
	}

	public void setMissing(boolean enabled) {
		missingOption.set(enabled);
	}

	public boolean isUntracked() {
		return untrackedOption.get();
	}

	public void setUntracked(boolean enabled) {
		untrackedOption.set(enabled);
	}

	public boolean isPreferStaged() {
		return preferStagedOption.get();
	}

	public void setPreferStaged(boolean enabled) {
		preferStagedOption.set(enabled);
	}

	public boolean isMessageLineLimits() {
		return messageLineLimitsOption.get();
	}

	public void setMessageLineLimits(boolean enabled) {
		messageLineLimitsOption.set(enabled);
	}

	public boolean isTrimMessage() {
		return trimMessageOption.get();
	}

	public void setTrimMessage(boolean enabled) {
		trimMessageOption.set(enabled);
	}

	@NotNull
	public CommentHandling getCommentHandling() {
		return commentHandling;
	}

	public void setCommentHandling(@NotNull CommentHandling value) {
		// Setting the value already held writes nothing to the store.
		if(value == commentHandling) {
			return;
		}

		commentHandling = value;

		if(value == CommentHandling.LITERAL) {
			config.set("commentHandling", "keep");
		} else if(value == CommentHandling.DISCARD) {
			config.set("commentHandling", "strip");
		} else {
			// ASK is stored as no key at all, which the constructor reads back as ASK.
			config.remove("commentHandling");
		}
	}

	public int getCommitAll() {
		// The stored value is passed through Selection.clamp with the bounds 0 and 2 before it is
		// returned.
		return Selection.clamp(0, commitAll.get(), 2);
	}

	public void setCommitAll(int value) {
		// Stored as given; only the read side goes through clamp.
		commitAll.set(value);
	}
}
