package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tool to detect whether a given path is a submodule and if so what superprojects contain it.
 */
public class SuperprojectFinder {

	private static final Logger LOG = LoggerFactory.getLogger("norterex.repository.utils");

	/**
	 * Walks up from the repository containing {@code directory} and collects each enclosing repository that knows
	 * the inner one as a submodule. Stops at the first parent that is missing, does not know the inner repository
	 * or cannot be queried.
	 *
	 * @param directory the directory to compute the superproject list for
	 * @param config client configuration
	 * @param clientEnvironmentFactory the factory to open the superprojects
	 * @return the list of superprojects, outermost first
	 */
	public static @NotNull List findSuperprojects(@NotNull Path directory, @NotNull GitConfigLocations config, @NotNull ClientEnvironmentFactory clientEnvironmentFactory) {
		Path repositoryPath = Repository2.findWorkingTree(directory, config);
		if (repositoryPath == null) {
			// The directory is not inside any repository, so there are no superprojects.
			return Collections.emptyList();
		} else {
			List result = new ArrayList<>();
			while (true) {
				Path parentDir = repositoryPath.getParent();
				// The filesystem root was reached; nothing above can enclose this repository.
				if (parentDir == null) {
					break;
				}
				// Guards against looping forever if getParent yielded the same location again.
				Assertions.assertTrue(!parentDir.normalize().equals(repositoryPath.normalize()));
				Path parentRepository = Repository2.findWorkingTree(parentDir, config);
				if (parentRepository == null) {
					break;
				}
				ContextRef submodulePath = PathNodeFactory.relativePath(parentRepository, repositoryPath);
				if (submodulePath == null) {
					LOG.warn("Failed to determine relative path between '" + repositoryPath + "' and '" + parentRepository + "'");
					break;
				}
				// try-with-resources closes the parent client even when the loop breaks inside.
				try (GitRepository parentClient = clientEnvironmentFactory.createClientEnvironment(new ClientOptions(parentRepository))) {
					// ask the parent's status whether it knows the submodule path
					ScanContext context = parentClient.createWorkingTree();
					ScanSpec scope = ScanSpec.of(Collections.singleton(new Pair(submodulePath, AccessMode.DEFAULT)));
					StatusScanner scanner = StatusScanner.createScanner(scope, context);
					// Only the modified-path set is read afterwards, so no visitor is needed.
					scanner.scan(scanner.getInitializedRanges(), ChangeVisitor.NONE);
					// The parent must report the submodule path; otherwise the chain ends here.
					if (!scanner.getModifiedPaths().contains(submodulePath)) {
						LOG.warn("Parent repository '" + parentRepository + "' does not know about submodule '" + submodulePath + "', hence stopping now.");
						break;
					}
				} catch (GitException e) {
					LOG.warn(e.getMessage());
					break;
				}
				// Continue from the parent so the next round looks one level higher.
				repositoryPath = parentRepository;
				// Prepending keeps the outermost first: starting in a/b/c, with parents a/b and
				// then a, the result is [a, a/b].
				result.addFirst(parentRepository);
			}
			return result;
		}
	}
}
