/*
 * Holds the selected commit classifier and the AI enabled flag, and notifies listeners only on
 * real changes. The selection must be read and set on the UI thread. A new selection counts as
 * unchanged when it is the same object, or when both are non-null with equal keys. The enabled
 * flag starts from the settings and is written back to them before listeners fire.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AiSettingsHolder {
	private final ChoiceState listeners;
	@NotNull
	private final DeepGitSettings settings;

	@Nullable
	private CommitClassifier selected;
	private boolean enabled;

	public AiSettingsHolder(@NotNull DeepGitSettings settings) {
		this.listeners = new ChoiceState();
		this.settings = settings;

		this.enabled = settings.isAiEnabled();
	}

	@Nullable
	public CommitClassifier getSelected() {
		UiThread.assertUiThread();
		return this.selected;
	}

	public void setSelected(@Nullable CommitClassifier selectedfilter) {
		UiThread.assertUiThread();
		if (selectedfilter == this.selected
				|| (selectedfilter != null
				&& this.selected != null
				&& Objects.equals (selectedfilter.getKey(), this.selected.getKey()))) {
			return;
		}

		this.selected = selectedfilter;
		listeners.fire(this);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled (boolean enabled) {
		if (this.enabled == enabled) {
			return;
		}

		this.enabled = enabled;
		settings.setAiEnabled(enabled);
		listeners.fire(this);
	}

	public void addListener(@NotNull SourceChangeListener listener) {
		listeners.add(listener);
	}
}
