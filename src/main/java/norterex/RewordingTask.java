/*
 * Wraps one IoAction so it can run on the reworder's task queue. An IOException from the action
 * becomes an error notification through the reworder's context instead of propagating.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class RewordingTask implements ProgressTask
{
  final IoAction task;
  final CommitMessageReworder reworder;

  RewordingTask(CommitMessageReworder reworder, IoAction task)
  {
    this.reworder = reworder;
    this.task = task;
  }

  @Override
  public String getName()
  {
    return "AI Commit Message Reworder - Main";
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken)
  {
    try
    {
      task.run();
    }
    catch(IOException e)
    {
      String message = e.getMessage();
      // Falls back to a fixed text when the exception has no message; other exception types are
      // not caught here.
      reworder.context.notifyMessage("Error when trying to reword commit messages:\n\n" + (message != null ? message : "<no error message>"), reworder);
    }
  }
}
