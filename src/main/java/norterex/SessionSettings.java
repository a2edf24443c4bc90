/*
 * An empty final class that declares no state or behaviour.
 */
package norterex;

public final class SessionSettings {
}
