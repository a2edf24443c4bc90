package norterex;

/**
 * A dictionary against which the spelling of the text in the editors is checked.
 */
public interface SpellDictionary {
}
