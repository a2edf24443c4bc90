package com.miratra.norterex;

/**
 * The ids of the two actions between which the Show command switches.
 */
public final class SwitchCommandAction {
	public static final String DEFAULT = "show.default";
	public static final String FOR_CURRENT_ENTRY = "show.forCurrentEntry";

	/**
	 * Holds only constants; the private constructor keeps it from being instantiated.
	 */
	private SwitchCommandAction() {
	}
}
