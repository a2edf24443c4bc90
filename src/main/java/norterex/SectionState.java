package norterex;

/**
 * How a section of a view is shown when it is opened.
 */
public enum SectionState {
	EXPANDED
}
