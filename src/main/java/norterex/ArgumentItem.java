/*
 * Lists four kinds of text: label, tooltip, toolBarTip and dialogFutherInformation.
 */
package norterex;

public enum ArgumentItem {
    label, tooltip, toolBarTip, dialogFutherInformation
}
