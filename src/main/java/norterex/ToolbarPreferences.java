package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tool bar layouts of the log window as the user arranged them: the ids of their commands in order.
 */
public final class ToolbarPreferences {
	private static final String SEPARATOR = ",";

	@NotNull
	private final Preferences preferences;

	public ToolbarPreferences (@NotNull Preferences preferences) {
		this.preferences = preferences;
	}

	@NotNull
	public ToggleModel getLogToolbar () {
		return read ("log");
	}

	@NotNull
	public ToggleModel getReviewToolbar () {
		return read ("review");
	}

	/** Whether the optional command is offered at the end of the tool bar. */
	public boolean isOptionalActionShown () {
		return preferences.getBoolean ("optionalAction", true);
	}

	@NotNull
	private ToggleModel read (@NotNull String name) {
		final ToggleModel model = preferences.getString (name, null) == null ? ToggleFactory.createDefault (true, false) : new ToggleModel ();
		final String items = preferences.getString (name, "");
		for (String item : items.split (SEPARATOR)) {
			if (!item.isBlank ()) {
				model.add (item.trim ());
			}
		}
		model.setExpanded (preferences.getBoolean (name + ".expanded", true));
		return model;
	}
}
