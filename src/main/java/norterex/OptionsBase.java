package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options of the text editors for messages: what may be done, how Git is run and which dictionary checks the spelling.
 */
public interface OptionsBase {
	boolean isMergeAllowed();

	@NotNull
	GitHandle getGitHandle();

	boolean isDiffAllowed();

	/**
	 * Null when no dictionary is active; spelling is not checked then.
	 */
	@Nullable
	SpellDictionary getActiveDictionary();
}
