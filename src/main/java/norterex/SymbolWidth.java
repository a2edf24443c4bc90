package norterex;

/**
 * Thickness of symbol shape
 */
enum SymbolWidth {
	/**
	 * drawWidthSymbol scales these to 0.3, 0.65 and 1.0 of the corner radius.
	 */
	NARROW,
	WIDE,
	ROUND
}
