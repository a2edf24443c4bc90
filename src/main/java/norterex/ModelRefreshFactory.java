/*
 * Supplies the ModelRefresh instances that refresh policies use to rebuild models.
 */
package norterex;

public interface ModelRefreshFactory
{
	ModelRefresh createModelRefresh ();
}
