/*
 * An enum of three constants: NONE, DEFAULT and CENTER.
 */
package norterex;

public enum Gravity {
    NONE, DEFAULT, CENTER
}
