package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The log commands that mark a commit as good or bad in the running bisect.
 */
final class BisectActions {
    private BisectActions() {
    }

    /** Creates the command and adds it to the actions that the caller disposes. */
    @NotNull
    static Command createGoodAction(@NotNull ObjectId commitId, @NotNull ModelView modelView, @NotNull ActionEnvironment environment, @NotNull List actions) {
        return register(new MarkAction(true, commitId, modelView, environment), actions);
    }

    /** Creates the command and adds it to the actions that the caller disposes. */
    @NotNull
    static Command createBadAction(@NotNull ObjectId commitId, @NotNull ModelView modelView, @NotNull ActionEnvironment environment, @NotNull List actions) {
        return register(new MarkAction(false, commitId, modelView, environment), actions);
    }

    @NotNull
    private static Command register(@NotNull MarkAction action, @NotNull List actions) {
        action.initialize();
        actions.add(action);
        return action;
    }

    private static final class MarkAction extends AbstractMoveAction<ModelView> {
        private final boolean good;
        @NotNull
        private final ObjectId commitId;
        @NotNull
        private final ActionEnvironment environment;

        MarkAction(boolean good, @NotNull ObjectId commitId, @NotNull ModelView modelView, @NotNull ActionEnvironment environment) {
            super(modelView);
            this.good = good;
            this.commitId = commitId;
            this.environment = environment;
            setLabel("Bisect: Mark as " + (good ? BisectTexts.getGoodLabel() : BisectTexts.getBadLabel()));
        }

        @Override
        protected boolean canEnable(@NotNull ModelView modelView) {
            return modelView.getModel(false) != null;
        }

        @Override
        protected void moveSelected(@NotNull ModelView modelView) {
            environment.run((environmentFactory, progress, cancelToken, uiContext) -> {
                environment.getRepository().createCherryOperations().markBisect(good, commitId, OutputMode.NONE);
                return null;
            });
        }
    }
}
