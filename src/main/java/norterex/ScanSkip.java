package norterex;

/**
 * Whether the status scan leaves a directory out because it lies outside the sparse checkout.
 */
final class ScanSkip {
	boolean excluded;
}
