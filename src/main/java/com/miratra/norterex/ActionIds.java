/*
 * Holds the OptionKey constants by which the views name their actions and options. Each key is
 * made once, when the class loads, through OptionKey.of from a camel-case name. The constants are
 * sorted by constant name in ASCII order. That is why BRANCHES_COMMAND comes before
 * BRANCH_ALTERNATE_ACTION: 'E' sorts before '_'. Keeping that order makes a duplicate or missing
 * key easy to spot. The class only holds constants and cannot be instantiated.
 */
package com.miratra.norterex;

import norterex.OptionKey;

/**
 * The keys of the views' actions and options.
 */
public final class ActionIds {
	public static final OptionKey ADVANCED_ACTION = OptionKey.of("advancedAction");
	public static final OptionKey ALTERNATIVE = OptionKey.of("alternative");
	public static final OptionKey BRANCHES_COMMAND = OptionKey.of("branchesCommand");
	/**
	 * The name of this key is "merge", which is not spelled after the constant as most other keys
	 * here are.
	 */
	public static final OptionKey BRANCH_ALTERNATE_ACTION = OptionKey.of("merge");
	/**
	 * BRANCH_DEFAULT_ACTION and BRANCH_FALLBACK_ACTION are built from the same name,
	 * "refreshBranches". Changing the name of one leaves the other as it is.
	 */
	public static final OptionKey BRANCH_DEFAULT_ACTION = OptionKey.of("refreshBranches");
	public static final OptionKey BRANCH_FALLBACK_ACTION = OptionKey.of("refreshBranches");
	/**
	 * BRANCH_PRIMARY_ACTION and BRANCH_SECONDARY_ACTION are both built from the name "checkout".
	 */
	public static final OptionKey BRANCH_PRIMARY_ACTION = OptionKey.of("checkout");
	public static final OptionKey BRANCH_SECONDARY_ACTION = OptionKey.of("checkout");
	public static final OptionKey CUSTOMIZE_TOOLBAR = OptionKey.of("customizeToolbar");
	/**
	 * The ACTIVE and INACTIVE keys sort as DEFAULT_WHEN_ACTIVE, DEFAULT_WHEN_INACTIVE,
	 * FALLBACK_WHEN_ACTIVE, because the list follows the constant names and not their meaning.
	 */
	public static final OptionKey DEFAULT_WHEN_ACTIVE = OptionKey.of("defaultWhenActive");
	public static final OptionKey DEFAULT_WHEN_INACTIVE = OptionKey.of("defaultWhenInactive");
	public static final OptionKey DETAIL_FOLLOWING_OPTION = OptionKey.of("detailFollowingOption");
	public static final OptionKey DETAIL_OPTION = OptionKey.of("detailOption");
	public static final OptionKey FALLBACK_WHEN_ACTIVE = OptionKey.of("fallbackWhenActive");
	public static final OptionKey FILTER_FOLLOWING_OPTION = OptionKey.of("filterFollowingOption");
	public static final OptionKey FILTER_LEADING_OPTION = OptionKey.of("filterLeadingOption");
	public static final OptionKey FILTER_TRAILING_OPTION = OptionKey.of("filterTrailingOption");
	public static final OptionKey GRAPH_FILES_DEFAULT = OptionKey.of("graphFilesDefault");
	/**
	 * Within the HEADER, LOG and WT groups, the ACTION and OPTION forms of the same position
	 * follow each other, because "ACTION" sorts before "OPTION".
	 */
	public static final OptionKey HEADER_LEADING_ACTION = OptionKey.of("headerLeadingAction");
	public static final OptionKey HEADER_LEADING_OPTION = OptionKey.of("headerLeadingOption");
	public static final OptionKey HEADER_TRAILING_ACTION = OptionKey.of("headerTrailingAction");
	public static final OptionKey HEADER_TRAILING_OPTION = OptionKey.of("headerTrailingOption");
	public static final OptionKey HISTORY_ADVANCED_ACTION = OptionKey.of("historyAdvancedAction");
	public static final OptionKey HISTORY_ADVANCED_TRAILING_ACTION = OptionKey.of("historyAdvancedTrailingAction");
	public static final OptionKey LOG_DEFAULT_OPTION = OptionKey.of("logDefaultOption");
	public static final OptionKey LOG_EXTRA_FOLLOWING_OPTION = OptionKey.of("logExtraFollowingOption");
	public static final OptionKey LOG_EXTRA_OPTION = OptionKey.of("logExtraOption");
	public static final OptionKey LOG_FOLLOWING_OPTION = OptionKey.of("logFollowingOption");
	public static final OptionKey LOG_LEADING_OPTION = OptionKey.of("logLeadingOption");
	public static final OptionKey LOG_TRAILING_OPTION = OptionKey.of("logTrailingOption");
	public static final OptionKey MAIN_FOLLOWING_OPTION = OptionKey.of("mainFollowingOption");
	public static final OptionKey MAIN_OPTION = OptionKey.of("mainOption");
	public static final OptionKey PREFERRED = OptionKey.of("preferred");
	public static final OptionKey STASH_ACTION = OptionKey.of("stashAction");
	public static final OptionKey STASH_COMMAND = OptionKey.of("stashCommand");
	public static final OptionKey TOOLBAR_EXTRA_ACTION = OptionKey.of("toolbarExtraAction");
	public static final OptionKey TRAILING_OPTION = OptionKey.of("trailingOption");
	public static final OptionKey VIEW_OPTIONS_HEADER = OptionKey.of("viewOptionsHeader");
	/**
	 * The WT keys are used as they are named. FIRST_FLAG and SECOND_FLAG sort apart, around the
	 * FOLLOWING and LEADING keys.
	 */
	public static final OptionKey WT_DEFAULT_OPTION = OptionKey.of("wtDefaultOption");
	public static final OptionKey WT_FIRST_FLAG_OPTION = OptionKey.of("wtFirstFlagOption");
	public static final OptionKey WT_FOLLOWING_ACTION = OptionKey.of("wtFollowingAction");
	public static final OptionKey WT_FOLLOWING_OPTION = OptionKey.of("wtFollowingOption");
	public static final OptionKey WT_LEADING_ACTION = OptionKey.of("wtLeadingAction");
	public static final OptionKey WT_LEADING_OPTION = OptionKey.of("wtLeadingOption");
	public static final OptionKey WT_SECOND_FLAG_OPTION = OptionKey.of("wtSecondFlagOption");
	public static final OptionKey WT_TRAILING_ACTION = OptionKey.of("wtTrailingAction");
	public static final OptionKey WT_TRAILING_OPTION = OptionKey.of("wtTrailingOption");

	/**
	 * The private constructor is the only one, so no instance can be created outside this class.
	 */
	private ActionIds() {
	}
}
