package com.miratra.norterex;

import norterex.ActionKey;

/**
 * The keys of the actions that the banners of the log offer.
 */
public final class SettingKeys {
	public static final ActionKey LFS_FIX = new ActionKey("lfsFix");

	private SettingKeys() {
	}
}
