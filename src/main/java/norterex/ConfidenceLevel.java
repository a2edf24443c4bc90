/*
 * Four confidence grades; declaration order fixes their ordinals and compareTo ranking.
 */
package norterex;

public enum ConfidenceLevel
{
	BUGTRAQ,
	LOW,
	HIGH,
	DEFINITIVE
}
