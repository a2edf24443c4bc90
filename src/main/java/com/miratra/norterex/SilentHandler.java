package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ClosedException;
import norterex.LoggerFactory;
import norterex.WalkOnlyRootsHandler;

/**
 * Logs a walk beyond the cached roots instead of failing.
 */
class SilentHandler extends WalkOnlyRootsHandler {

	SilentHandler(final NorteRexMain norteRex, final String name) {
		super(name);
	}

	@Override
	public void handle(@NotNull final ClosedException e) {
		LoggerFactory.getLogger("norterex.nodeCache").warn("walked beyond the cached roots", e);
	}
}
