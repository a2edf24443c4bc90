/*
 * Wraps a RepositoryCommand as a Switchable. run hands all four arguments to the wrapped command.
 * The switch side keeps no state: isOn reports false, and setOn reports whether turning on was
 * requested and the flag fixed at construction allows it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConditionalTask implements Switchable, RepositoryCommand {
	private final RepositoryCommand delegate;
	private final boolean enabled;

	public ConditionalTask(@NotNull RepositoryCommand command, final boolean enabled) {
		// A null command is rejected here, so run can call the delegate without checking it again.
		if (command == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			this.delegate = command;
			this.enabled = enabled;
		}
	}

	@Override
	@Nullable
	public Result run(@NotNull ClientEnvironmentFactory environment, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws RequestCancelledException, GitException {
		if (environment == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (progress == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else if (cancelToken == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		} else if (uiContext == null) {
			throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
		} else {
			return this.delegate.run(environment, progress, cancelToken, uiContext);
		}
	}

	@Override
	public boolean isOn() {
		return false;
	}

	@Override
	public boolean setOn(final boolean on) {
		// The result is computed, not stored. setOn(true) gives the enabled flag, setOn(false)
		// gives false, and isOn stays false either way.
		return on && this.enabled;
	}
}
