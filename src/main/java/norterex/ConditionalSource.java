/*
 * Wraps a Job so it can also be used as a Switchable, passing target lookup and execution straight
 * to the wrapped job. The switch side keeps no state: isOn reports false, and setOn only answers
 * whether a request to turn on is allowed by the flag fixed at construction.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConditionalSource implements Switchable, Job {
	private final Job delegate;
	private final boolean enabled;

	public ConditionalSource(Job job, final boolean enabled) {
		this.delegate = job;
		this.enabled = enabled;
	}

	@Override
	public boolean isOn() {
		return false;
	}

	@Override
	public boolean setOn(final boolean on) {
		// Nothing is stored. setOn(true) returns the enabled flag and setOn(false) returns false,
		// so isOn is not affected by any call.
		return on && this.enabled;
	}

	@Override
	@NotNull
	public Set getTargets() {
		// A null from the delegate is turned into IllegalStateException here, at the point where
		// this method's non-null promise is made.
		Set types = this.delegate.getTargets();
		if (types == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		} else {
			return types;
		}
	}

	@Override
	@Nullable
	public Result execute(@NotNull ClientEnvironmentFactory environment, @NotNull CommandOutputSink sink, @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
		// Arguments are checked in order, so the message gives the zero-based index of the first
		// null one.
		if (environment == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (sink == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else if (notifier == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		} else if (progress == null) {
			throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
		} else if (cancelToken == null) {
			throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
		} else {
			// Any GitException or result from the delegate passes through unchanged.
			return this.delegate.execute(environment, sink, notifier, progress, cancelToken);
		}
	}
}
