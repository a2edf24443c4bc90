package com.miratra.norterex;

/**
 * The toolbar's Ignore action, which its Edit Ignore File action is to follow.
 */
final class IgnoreFlags {
	static final String ANCHOR = CommandIds.IGNORE;
	static final String SUCCESSOR = CommandIds.EDIT_IGNORE_FILE;

	private IgnoreFlags() {
	}
}
