/*
 * Deletes tags from the local repository and, if asked, pushes a deletion of each one to every
 * configured remote. Remotes are ordered with preferred entries first. Each tag is then deleted
 * locally before any remote is touched. A failed remote deletion is reported and skipped, but a
 * failed local deletion ends the task.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteTagsTask extends ExecutableTask {
    private final List<String> tagNames;
    private final boolean deleteFromRemotes;

    public DeleteTagsTask(
    @NotNull RepoRef repoRef,
    @NotNull List<String> tagNames,
    boolean flag
    ) {
        super(repoRef);
        this.tagNames = tagNames;
        this.deleteFromRemotes = flag;
    }

    @Override
    @Nullable
    protected final Result execute(
    @NotNull NodeHandle nodeHandle,
    @NotNull GitRepository gitRepository,
    @NotNull CommandOutputSink commandOutputSink,
    @NotNull ModelNotifier modelNotifier,
    @NotNull Progress progress,
    @NotNull CancelToken cancelToken
    ) throws GitException {
        log.info("Delete tag " + nodeHandle + " (tagName=" + tagNames + ")");
        RemoteInfo remoteInfo = RemoteInfo.read(gitRepository.openHandle());
        List<RefStorage> remoteEntries = remoteInfo.getRemoteEntries();
        // With zero or one remote there is nothing to order. addFirst reverses the order among
        // preferred entries. For example, [a, p1, b, p2] becomes [p2, p1, a, b].
        if (remoteEntries.size() > 1) {
            // More than one remote.
            // Use the preferred remote(s) first.
            List<RefStorage> orderedEntries = new ArrayList<>();
            for (RefStorage entry : remoteEntries) {
                if (entry.isPreferred()) {
                    orderedEntries.addFirst(entry);
                } else {
                    orderedEntries.add(entry);
                }
            }

            remoteEntries = orderedEntries;
        }

        DeleteTagCommand tagCommand = gitRepository.createVersionOperations();
        for (String tagName : tagNames) {
            // This call is outside the try block, so a GitException here stops every tag after
            // this one.
            tagCommand.deleteTag(tagName, commandOutputSink.getOutputMode());

            if (deleteFromRemotes) {
                // Delete from remote repositories.
                for (RefStorage remote : remoteEntries) {
                    try {
                        // An empty source with the tag's ref as destination is git's push refspec
                        // for deleting that ref on the remote.
                        List refspecs = Collections.<RefSpec>singletonList(RefSpec.create(
                                                                           "", "refs/tags/" + tagName, false
                                                                       ));
                        JobData jobData = gitRepository.createNotesOperations().push(
                                                     remote, refspecs, LeaseMode.off, false, false, null,
                                                     commandOutputSink.getOutputMode(), progress
                                                 );

                        FollowUpAction.handle(jobData, commandOutputSink, true);
                    } catch (GitException exception) {
                        commandOutputSink.printError("Failed to delete tag '" + tagName + "' from remote '" + remote.getName() + "'");
                    }
                }
            }
        }

        return null;
    }
}
