/*
 * Holds the ActionKey constants for the files, branches and repositories views. Each one is
 * created once, when the class loads, with new ActionKey and a camel-case name that follows the
 * constant's name. The constants are sorted by name in ASCII order, and no instance can be made.
 */
package com.miratra.norterex;

import norterex.ActionKey;

/**
 * The keys of the actions of the files, branches and repositories views.
 */
public final class Actions {
	public static final ActionKey BOTTOM_REPOSITORY_ACTION = new ActionKey("bottomRepositoryAction");
	public static final ActionKey DEFAULT_REPOSITORY_ACTION = new ActionKey("defaultRepositoryAction");
	/**
	 * The FILES_TOOLBAR keys sort alphabetically and not by their ordinal word. The list therefore
	 * runs EIGHTH, FIFTH, FIRST, FOURTH, NINTH, SECOND, SEVENTH, SIXTH, THIRD, so do not read the
	 * order of these lines as the order of the toolbar.
	 */
	public static final ActionKey FILES_TOOLBAR_EIGHTH = new ActionKey("filesToolbarEighth");
	public static final ActionKey FILES_TOOLBAR_FIFTH = new ActionKey("filesToolbarFifth");
	public static final ActionKey FILES_TOOLBAR_FIRST = new ActionKey("filesToolbarFirst");
	public static final ActionKey FILES_TOOLBAR_FOURTH = new ActionKey("filesToolbarFourth");
	public static final ActionKey FILES_TOOLBAR_NINTH = new ActionKey("filesToolbarNinth");
	public static final ActionKey FILES_TOOLBAR_SECOND = new ActionKey("filesToolbarSecond");
	public static final ActionKey FILES_TOOLBAR_SEVENTH = new ActionKey("filesToolbarSeventh");
	public static final ActionKey FILES_TOOLBAR_SIXTH = new ActionKey("filesToolbarSixth");
	public static final ActionKey FILES_TOOLBAR_THIRD = new ActionKey("filesToolbarThird");
	public static final ActionKey GENERAL_ACTION = new ActionKey("generalAction");
	public static final ActionKey OPTIONAL_TOOLBAR_ACTION = new ActionKey("optionalToolbarAction");
	/**
	 * Each PRIMARY and SECONDARY branch key has a matching repository key further down, and the
	 * ACTION form sorts before ALTERNATIVE and FALLBACK.
	 */
	public static final ActionKey PRIMARY_BRANCH_ACTION = new ActionKey("primaryBranchAction");
	public static final ActionKey PRIMARY_BRANCH_FALLBACK = new ActionKey("primaryBranchFallback");
	public static final ActionKey PRIMARY_REPOSITORY_ACTION = new ActionKey("primaryRepositoryAction");
	public static final ActionKey SECONDARY_BRANCH_ACTION = new ActionKey("secondaryBranchAction");
	public static final ActionKey SECONDARY_BRANCH_ALTERNATIVE = new ActionKey("secondaryBranchAlternative");
	public static final ActionKey SECONDARY_BRANCH_FALLBACK = new ActionKey("secondaryBranchFallback");
	public static final ActionKey SECONDARY_REPOSITORY_ACTION = new ActionKey("secondaryRepositoryAction");
	public static final ActionKey TOOLBAR_CONTEXT_MENU = new ActionKey("toolbarContextMenu");

	/**
	 * The private constructor is the only one, so the class serves only as a holder of constants.
	 */
	private Actions() {
	}
}
