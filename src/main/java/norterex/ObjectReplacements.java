/*
 * Builds and applies the replacement map for git-replace. load scans refs/replace/ and maps each
 * id parsed from a ref name to the object that ref points at; replace then follows the map from an
 * id to its final target.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handling for git-replace: maps object-ids to their replacements as found
 * below <code>refs/replace/</code>. Transitive replacements are followed up to
 * a limited depth:
 * 
 * <pre>
 * parent1 -> replace -> replace -> parent1.revisited
 * </pre>
 */
public class ObjectReplacements {
	private static final Logger log = LoggerFactory.getLogger("git.object.replace");

	/**
	 * Inactive and empty, so replace returns every id unchanged.
	 */
	public static final ObjectReplacements NONE = new ObjectReplacements(null, false);

	/**
	 * Read once when the class is initialised, so a change needs a restart.
	 */
	public static final boolean enabled = new ReplaceFeatureProperty().getValue();

	@Nullable
	private final Map<ObjectId, ObjectId> replacements;
	private final boolean active;

	@NotNull
	public static ObjectReplacements load(@NotNull AbstractRefDatabase refDb, @NotNull ObjectIdFactory objectIdFactory) {
		if (!enabled)
			return new ObjectReplacements(null, false);

		int prefixLen = "refs/replace/".length();
		Map<ObjectId, ObjectId> map = new HashMap<>();
		refDb.scanRefs("refs/replace/", false, ref -> {
			// The part after the prefix must parse strictly as an id; otherwise it is logged and
			// skipped.
			String idStr = ref.getName().substring(prefixLen);
			try {
				ObjectId key = objectIdFactory.fromStringStrict(idStr);
				map.put(key, ref.getObjectId());
			} catch (InvalidObjectIdException e) {
				log.debug("Invalid git-replace for '" + idStr + "'");
			}
		});
		// Active even when no replace refs exist, unlike a disabled instance.
		return new ObjectReplacements(map, true);
	}

	private ObjectReplacements(@Nullable Map<ObjectId, ObjectId> replacements, boolean active) {
		this.replacements = replacements;
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEmpty() {
		return replacements == null || replacements.isEmpty();
	}

	@NotNull
	public ObjectId replace(@NotNull ObjectId id) {
		if (replacements == null)
			return id;

		ObjectId target = id;
		// follow transitive replacements up to a limited depth
		int replCycle = 0;
		// Chains of up to 5 hops resolve: A→B returns B after one lookup. A sixth hop, or any
		// cycle, ends the loop and throws.
		while (replCycle <= 5) {
			ObjectId newTarget = replacements.get(target);
			if (newTarget == null) // not found, return replaced target
				return target;
			target = newTarget;
			++replCycle;
		}

		throw new ReplaceDepthException(id);
	}

	@NotNull
	public Map<ObjectId, ObjectId> getReplacements() {
		// Returns a copy, so callers cannot change the internal map.
		return replacements != null ? new HashMap<>(replacements) : Collections.emptyMap();
	}
}
