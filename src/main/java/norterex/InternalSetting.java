package norterex;

/**
 * The stored configuration entry of a hosting account, in which refreshed credentials of its site are saved.
 */
public interface InternalSetting {
}
