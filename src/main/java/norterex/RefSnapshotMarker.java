/*
 * Empty interface; it declares no members and adds no behavior.
 */
package norterex;

interface RefSnapshotMarker { }
