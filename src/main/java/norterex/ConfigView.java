/*
 * Answers config lookups from a ConfigValues state and passes its scope along with every query, so
 * conditional includes are judged for that repository. It has no parent and no file path.
 * withScope shares the same state under a new scope.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of a parsed config, seen from a repository (which decides the conditional includes).
 */
public class ConfigView extends ConfigBase
{
	private final ConfigValues state;
	private final @Nullable ConfigScope scope;

	public ConfigView(@NotNull ConfigValues state, @NotNull String description, @Nullable ConfigScope scope)
	{
		super(description);
		this.state = state;
		this.scope = scope;
	}

	@Override
	protected @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key)
	{
		return state.findEntry(section, subsection, key, scope);
	}

	@Override
	protected @NotNull List getValuesSorted(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull ConfigSyntax syntax)
	{
		List<String> values = state.getValuesList(section, subsection, key, scope);
		// For git syntax the list comes back reversed, so callers get the opposite of the order
		// ConfigValues produced.
		return syntax == ConfigSyntax.git ? Lists.reversed(values) : values;
	}

	@Override
	public void forEachEntry(@NotNull ConfigVisitor visitor)
	{
		// Each source is turned into its description text, or null when there is none, and the
		// visitor's last argument is always null here.
		state.forEach(scope, (section, subsection, key, value, source) ->
			visitor.process(section, subsection, key, value, source != null ? source.describe() : null, null));
	}

	@Override
	public @Nullable Config getParent()
	{
		return null;
	}

	@Override
	public Config withScope(@Nullable ConfigScope scope)
	{
		return new ConfigView(state, toString(), scope);
	}

	@Override
	public @Nullable Path getPath()
	{
		return null;
	}
}
