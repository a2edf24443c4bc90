package norterex;

import com.miratra.norterex.CommandIds;
import java.util.EnumSet;
import java.util.Set;
import org.jetbrains.annotations.NotNull;

/**
 * The default tool bar layouts of the log window.
 */
final class ToggleFactory {
	private ToggleFactory () {
	}

	/** The places of the repositories tree toolbar that get commands. */
	@NotNull
	static Set<ToolbarLocation> getLocations () {
		return EnumSet.allOf (ToolbarLocation.class);
	}

	@NotNull
	static ToggleModel createDefault (boolean withRemoteCommands, boolean collapsed) {
		final ToggleModel model = new ToggleModel ();
		model.add (CommandIds.COMMIT);
		model.addSeparator (false);
		if (withRemoteCommands) {
			model.add (CommandIds.FETCH);
			model.add (CommandIds.PULL);
			model.add (CommandIds.PUSH);
			model.addSeparator (false);
		}
		model.add (CommandIds.CHECKOUT);
		model.add (CommandIds.MERGE);
		model.add (CommandIds.RESET);
		model.addSeparator (true);
		model.add (CommandIds.REFRESH);
		model.setExpanded (!collapsed);
		return model;
	}
}
