/*
 * Runs the first usable command from a chain: the preferred one, then the alternative, then a
 * fallback that depends on the mode.
 */
package norterex;

import com.miratra.norterex.ActionIds;

class PrimaryActionFallback extends Command {

	final DialogHost owner;

	PrimaryActionFallback( DialogHost owner ) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		Command action = owner.actions.find( ActionIds.PREFERRED );

		if( null == action || !action.isEnabled() ) {
			action = owner.actions.find( ActionIds.ALTERNATIVE );
		}

		if( null == action || !action.isEnabled() ) {
			// The last candidate runs even if it is disabled; only a missing command stops
			// execution.
			action = owner.actions.find( owner.mode.isActive() ? ActionIds.FALLBACK_WHEN_ACTIVE : ActionIds.DEFAULT_WHEN_INACTIVE );
		}

		if( null == action ) {
			return;
		}

		Command c = action;

		c.run();
	}
}
