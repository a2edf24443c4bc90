/*
 * A settings page for the main window that shows a window type chooser and two check boxes. It
 * fills them from the project settings and the given window settings, and saveSettings writes them
 * back. createControl must run before applyLayout and saveSettings, because it creates the widgets
 * those methods use. The window type in effect at construction is kept so that saveSettings can
 * report whether it changed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class MainWindowPage implements SettingsPage
{
	private final ProjectSettings projectSettings;
	private final MainWindowSettings discoverState;
	private final WindowType initialWindowType;
	private final Node repository;
	private WindowStylePanel windowTypeChooser;
	private CheckBox reopenCheckbox;
	private CheckBox discoverCheckbox;

	public MainWindowPage(@NotNull final AppSettings appSettings, @NotNull final MainWindowSettings windowSettings,
						  @NotNull final Node repository)
	{
		this.projectSettings = appSettings.getProjectSettingsValue();
		this.discoverState = windowSettings;
		// Calls getWindowType, which asserts that ProjectSettings.adjustForRepository has already
		// run.
		this.initialWindowType = projectSettings.getWindowType();
		this.repository = repository;
	}

	@Override
	public String getTitle()
	{
		return "Main Window";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull final Composite parent)
	{
		final Composite panel = CompositeFactory.createComposite(parent);

		windowTypeChooser = new WindowStylePanel(initialWindowType, null);
		// The repository type decides whether the standard window style is offered in the chooser.
		final Control windowTypeControl = windowTypeChooser.createPanel(repository.getType().supportsStandardWindow(), false, panel);

		reopenCheckbox = new CheckBox("Reopen the last used repositories on startup", panel);
		reopenCheckbox.setSelected(projectSettings.isReopenLastUsed());

		discoverCheckbox = new CheckBox("Show Discover toolbar button", panel);
		discoverCheckbox.setSelected(discoverState.isShowDiscoverButton());

		final DialogBuilder builder = DialogBuilder.create(panel);
		builder.add(windowTypeControl);
		builder.addSpacing();
		builder.addCheckBox(reopenCheckbox);
		builder.addSpacing();
		builder.addCheckBox(discoverCheckbox);

		return panel;
	}

	@Override
	public void applyLayout(@NotNull final ButtonArgs args)
	{
		windowTypeChooser.setFilter(args);
		reopenCheckbox.applyLayout(args);
		discoverCheckbox.applyLayout(args);
	}

	/**
	 * Writes all three choices back to the stores every time, whether or not they changed.
	 */
	public boolean saveSettings()
	{
		projectSettings.setReopenLastUsed(reopenCheckbox.isSelected());
		final WindowType newWindowType = windowTypeChooser.getStyle();

		projectSettings.setWindowType(newWindowType);
		discoverState.setShowDiscoverButton(discoverCheckbox.isSelected());

		// Enum constants compare by identity. A true result tells the caller the window type
		// changed, for example from log to wt.
		return newWindowType != initialWindowType;
	}
}
