/*
 * Implements CommandContext for one repository of a StandardFrame by forwarding to its
 * RepositoryController. Tasks go to the controller's task runner, and the environment factory is
 * the environment given at construction. The repository is fixed when the handler is built,
 * because setRepository ignores its argument.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class DelegatingHandler implements CommandContext {
  final StandardFrame frame;
  final RepositoryController controller;
  final FileStatus repository;
  final CommandEnvironment environment;

  DelegatingHandler(
      StandardFrame frame,
      RepositoryController controller,
      FileStatus repository,
      CommandEnvironment environment) {
    this.frame = frame;
    this.controller = controller;
    this.repository = repository;
    this.environment = environment;
  }

  @Override
  public OperationHandle startOperation(RefreshRequest refreshRequest) {
    // The handle is the controller's init task, whose action removes this handler's repository
    // from the frame.
    return controller.createInitTask(() -> {
      frame.removeRepositories(Collections.singleton(repository));
    });
  }

  @NotNull
  @Override
  public ClientEnvironmentFactory getEnvironmentFactory() {
    return this.environment;
  }

  @Override
  public void submit(@NotNull RepositoryTask repositoryTask) {
    controller.getTaskRunner().submit(repositoryTask);
  }

  @Override
  public void setRepository(@NotNull FileStatus repository) {
    // the repository is fixed for this handler
  }

  @Override
  public ExecutionSettings getTitle() {
    // A new UiExecutor for the frame and its UI context is created on each call.
    return new UiExecutor(frame, frame.getUiContext());
  }

}
