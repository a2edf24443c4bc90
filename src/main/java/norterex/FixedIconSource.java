/*
 * Wraps one icon as an action source: the width, the height and the returned icon all come from
 * that icon, and the enabled flag is ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FixedIconSource implements Action {
	private final Icon source;

	public FixedIconSource(@NotNull Icon source) {
		this.source = source;
	}

	@Override
	public int getWidth() {
		return source.getWidth();
	}

	@Override
	public int getHeight() {
		return source.getHeight();
	}

	@Override
	public Icon getIcon(boolean enabled) {
		return source;
	}

}
