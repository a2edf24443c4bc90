package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Holds the GC and state for drawing the overlap symbols.
 * <p>
 * Saving the old {@link #configure GC state} needs to be done in
 * {@link CommitOverlapRenderer} - this class expects that the GC's parameters were already backed
 * up and will be restored by the caller.
 */
final class OverlapPainter {
	/**
	 * The graphics context used for the drawing operations.
	 */
	private GC gc;
	private Color foregroundColor;
	private Color backgroundColor;
	/**
	 * Height of the symbol.
	 */
	private int blockHeight;
	/**
	 * Width of the symbol taken to accommodate widest ones, see {@link CommitOverlapRenderer#symbolWidth()}
	 */
	private int blockWidth;
	/**
	 * Color used for the identity symbol when it is not fixed.
	 */
	private Color dimColor;
	/**
	 * Radius and most others are in relation to this.
	 */
	private int cornerRadius;
	private int halfRadius;
	/**
	 * Offset from the row's top.
	 */
	private int yOffset;
	/**
	 * Linewidth of the rectangle
	 */
	private int lineWidth;

	final CommitOverlapRenderer owner;

	OverlapPainter(CommitOverlapRenderer owner) {
		this.owner = owner;
	}

	/**
	 * Stores the GC and colors used by the draw functions and applies the line width and colors to the GC.
	 * Callers MUST wrap the resulting calls to the draw functions in a {@link GC} save and restore.
	 */
	public void configure(
			GC gc,
			Color foregroundColor,
			Color backgroundColor,
			Color dimColor,
			int columnWidth,
			int lineWidth
	) {
		// With the line width at L, the block is 10L high and the corner radius equals the block
		// height. Example: L = 2 gives height 20 and halfRadius 10.
		this.gc = gc;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.lineWidth = lineWidth;
		this.blockHeight = 10 * lineWidth;
		this.blockWidth = this.owner.symbolWidth();
		this.dimColor = dimColor;

		this.cornerRadius = this.blockHeight;
		this.halfRadius = this.cornerRadius / 2;
		// Centers the block vertically within the given extent.
		this.yOffset = (columnWidth - this.blockHeight) / 2;
		gc.setLineWidth(lineWidth);
		gc.setForeground(foregroundColor);
		gc.setBackground(backgroundColor);
	}

	public void drawSlight(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
		this.drawWidthSymbol(x + this.blockWidth / 2, y, SymbolWidth.NARROW, this.backgroundColor);
		this.drawWidthSymbol(x + this.blockWidth / 2, y, SymbolWidth.NARROW, this.foregroundColor);
		this.drawHatch(x + this.blockWidth / 2, this.halfRadius, y, true);
	}

	public void drawHeavy(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
		this.drawWidthSymbol(x + this.blockWidth / 2, y, SymbolWidth.WIDE, this.backgroundColor);
		this.drawWidthSymbol(x + this.blockWidth / 2, y, SymbolWidth.WIDE, this.foregroundColor);
		this.drawHatch(x + this.blockWidth / 2, this.halfRadius, y, true);
	}

	public void drawSubset(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
		this.drawRoundSymbol(x + this.halfRadius, y, this.foregroundColor);
		this.drawHatch(x + this.halfRadius, this.halfRadius, y, false);
		this.drawDot(x + this.halfRadius, y);
	}

	public void drawEqualSet(int x, int y) {
		this.drawFilled(x, y, this.foregroundColor);
		this.drawHatch(x + this.blockWidth / 2, this.blockWidth, y, false);
		this.drawOutline(x, y, this.foregroundColor);
	}

	public void drawNone(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
		this.drawDot(x + this.halfRadius, y);
	}

	public void drawShared(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
		this.drawWidthSymbol(x + this.blockWidth / 2, y, SymbolWidth.WIDE, this.foregroundColor);
		this.drawHatch(x + this.blockWidth / 2, this.halfRadius, y, true);
	}

	public void drawConflict(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
		this.drawWidthSymbol(x + this.blockWidth / 2, y, SymbolWidth.WIDE, this.foregroundColor);
		// A wide stroke in the background color is drawn first, then the thin foreground line on
		// top, leaving a gap around the diagonal strike.
		this.gc.setForeground(this.backgroundColor);
		this.gc.setLineWidth(this.lineWidth * 4);
		this.gc.drawLine(x, y + this.yOffset, x + this.blockWidth, y + this.yOffset + this.blockHeight);
		this.gc.setForeground(this.foregroundColor);
		this.gc.setLineWidth(this.lineWidth);
		this.gc.drawLine(x, y + this.yOffset, x + this.blockWidth, y + this.yOffset + this.blockHeight);
	}

	public void drawPending(int x, int y) {
		this.drawOutline(x, y, this.foregroundColor);
	}

	public void drawSkipped(int x, int y) {
		this.drawRoundSymbol(x + this.blockWidth / 2, y, this.foregroundColor);
	}

	public void drawIdentity(int x, int y, boolean stale) {
		if (stale) {
			this.drawOutline(x, y, this.foregroundColor);
			this.drawRoundSymbol(x + this.blockWidth - this.halfRadius, y, this.foregroundColor);
		} else {
			this.drawOutline(x, y, this.dimColor);
			this.drawRoundSymbol(x + this.halfRadius, y, this.dimColor);
		}
	}

	public void drawError(int x, int y) {
		this.drawFilled(x, y, this.foregroundColor);
	}

	private void drawHatch(int x, int width, int y, boolean dropBottomEdge) {
		this.gc.setForeground(this.backgroundColor);
		if (dropBottomEdge) {
			// Erases the top and bottom edges of the outline across the width of the symbol.
			this.gc.drawLine(x - Math.floorDiv(width, 2), y + this.yOffset, x + Math.ceilDiv(width, 2), y + this.yOffset);
			this.gc.drawLine(x - Math.floorDiv(width, 2), y + this.yOffset + this.blockHeight, x + Math.ceilDiv(width, 2), y + this.yOffset + this.blockHeight);
		}
		int hatchCount = 4;
		// Lines are drawn only strictly inside the block. Example: a height of 20 gives spacing 5
		// and lines at 5, 10 and 15.
		int hatchSpacing = this.blockHeight / hatchCount;
		this.gc.setLineWidth(this.lineWidth);
		for (int yPos = y + this.yOffset + hatchSpacing; yPos <= y + this.yOffset + this.blockHeight - hatchSpacing; yPos += hatchSpacing) {
			this.gc.drawLine(x - width, yPos, x + width, yPos);
		}
		this.gc.setForeground(this.foregroundColor);
	}

	private void drawOutline(int x, int y, Color color) {
		this.gc.setForeground(color);
		this.gc.drawRoundRectangle(x, y + this.yOffset, this.blockWidth, this.blockHeight, this.cornerRadius, this.cornerRadius);
	}

	private void drawFilled(int x, int y, Color color) {
		this.gc.setForeground(color);
		this.gc.setBackground(color);
		this.gc.drawRoundRectangle(
				x, y + this.yOffset,
				this.blockWidth, this.blockHeight,
				this.cornerRadius, this.cornerRadius
		);
		// SWT fills cover one pixel less than the matching outline on the right and bottom, so the
		// fill is enlarged by one to meet the stroke.
		this.gc.fillRoundRectangle(
				x, y + this.yOffset,
				this.blockWidth + 1, this.blockHeight + 1,
				this.cornerRadius, this.cornerRadius
		);
	}

	private void drawRoundSymbol(int x, int y, Color color) {
		this.drawWidthSymbol(x, y, SymbolWidth.ROUND, color);
	}

	private void drawDot(int x, int y) {
		float lineWidthScale = 1.0F;
		int cornerRadius = (int) (this.cornerRadius * lineWidthScale);
		// Keep the width odd
		int lineWidth = cornerRadius % 2 == 0 ? cornerRadius + 1 : cornerRadius;
		int offsetY = (this.cornerRadius - this.cornerRadius) / 2;
		int halfWidth = lineWidth / 2;
		this.gc.drawRoundRectangle(
				x - halfWidth, y + this.yOffset + offsetY,
				lineWidth, this.cornerRadius,
				lineWidth, this.cornerRadius
		);
	}

	/**
	 * @param widthOption The width of the symbol relative to the corner radius.
	 * @param color       The color used for both stroking and filling the symbol's area,
	 *                    which uses rounded rectangles.
	 */
	private void drawWidthSymbol(int x, int y, SymbolWidth widthOption, Color color) {
		this.gc.setBackground(color);
		this.gc.setForeground(color);

		// The scale is applied to the corner radius. Example: radius 10 with WIDE gives 6, which
		// is bumped to 7, so the shape spans x-3 to x+3. With NARROW it gives 3, which is already
		// odd.
		float lineWidthScale = switch (widthOption) {
			case NARROW -> 0.3f;
			case WIDE -> 0.65f;
			case ROUND -> 1.0f;
		};
		int cornerRadius = (int) (this.cornerRadius * lineWidthScale);
		// Keep the width odd
		int lineWidth = cornerRadius % 2 == 0 ? cornerRadius + 1 : cornerRadius;
		int halfWidth = lineWidth / 2;

		this.gc.drawRoundRectangle(
				x - halfWidth, y + this.yOffset,
				lineWidth, this.cornerRadius,
				lineWidth, this.cornerRadius
		);

		this.gc.fillRoundRectangle(
				x - halfWidth, y + this.yOffset,
				lineWidth + 1, this.cornerRadius + 1,
				lineWidth + 1, this.cornerRadius + 1
		);
	}
}
