/*
 * Runs the registered command that matches the host's current mode, using the active or the
 * inactive default id.
 */
package norterex;

import com.miratra.norterex.ActionIds;

class DefaultAction extends Command {

	final DialogHost owner;

	DefaultAction( DialogHost owner ) {
		this.owner = owner;
	}

	@Override
	protected void execute() {
		Command action = owner.actions.find( owner.mode.isActive() ? ActionIds.DEFAULT_WHEN_ACTIVE : ActionIds.DEFAULT_WHEN_INACTIVE );

		// If no command is registered under that id, running this does nothing.
		if( null == action ) {
			return;
		}

		Command c = action;

		c.run();
	}
}
