/*
 * Supplies the StashSettings that apply globally through a single getter.
 */
package norterex;

public interface GlobalStashSettingsProvider {
   StashSettings getGlobalStashSettings();
}
