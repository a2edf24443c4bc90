/*
 * Cuts one image into a 2x2 grid of icons and picks a row by theme: the bottom row in a dark theme
 * and the top row otherwise. The boolean argument then chooses the left or right cell of that row.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * An icon source that takes its icons from the cells of a 2x2 image grid.
 *
 */
public final class QuadrantIconSource implements Action {
	private final Icon topLeft, topRight, bottomLeft, bottomRight;

	public QuadrantIconSource(@NotNull Image which) {
		ImageGrid grid = new ImageGrid(2, 2, which);
		topLeft = grid.getCell(0, 0);
		topRight = grid.getCell(1, 0);
		bottomLeft = grid.getCell(0, 1);
		bottomRight = grid.getCell(1, 1);
	}

	/**
	 * The four cells are assumed to share one size, so the top-left cell stands for the whole
	 * source.
	 */
	@Override
	public int getWidth() {
		return topLeft.getWidth();
	}

	@Override
	public int getHeight() {
		return topLeft.getHeight();
	}

	@Override
	public Icon getIcon(boolean left) {
		// The theme is checked on each call, so a theme switch takes effect on the next paint
		// without building a new source.
		if (GcState.isDarkTheme()) {
			return left ? bottomLeft : bottomRight;
		} else {
			return left ? topLeft : topRight;
		}
	}

}
