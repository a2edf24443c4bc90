package com.miratra.norterex;

import norterex.ActionKey;

/**
 * The keys of the actions that the banners of the log offer.
 */
public final class SettingKeys {
	public static final ActionKey LFS_FIX = new ActionKey("lfsFix");
	public static final ActionKey CONFIG_EDIT = new ActionKey("configEdit");
	public static final ActionKey REPOSITORY_REMOVE = new ActionKey("repositoryRemove");

	private SettingKeys() {
	}
}
