/*
 * Compares two files and shows the result in the compare window. The static compare method wires
 * up the context adapters for a plain on-disk comparison and opens the window. compareFiles loads
 * both sides and hands them to updateViews, which shows them through updateCompare. updateViews
 * also points the optional SaveCommand at the editable side's text model. getState and
 * runWhenReady gate actions on unsaved edits: they run an action at once, run it after a save, or
 * drop it.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileCompareDialog extends AbstractCompareDialog {
    /**
     * Decides in createTask whether a SaveCommand is created at all.
     */
    private final boolean deferredCompare;

    /**
     * Null unless deferredCompare is set; assigned in createTask, which runs when the components
     * are built.
     */
    private SaveCommand asyncRunner;
    /**
     * Used for the first load only and then cleared, so later loads use the tool's own UiContext.
     */
    private UiContext pendingContext;

    public FileCompareDialog(@NotNull ToolContext toolContext, String titleText, CompareSide leftSide, CompareSide rightSide, UiContext uiContext, boolean deferredCompare, @NotNull DiffConfigSource configSource, @NotNull CompareCommands compareKeys, @NotNull CommandRegistryBuilder registryBuilder, SettingsRegistry settingsRegistry, @NotNull CompareOptions compareOptions, @NotNull ContentSource contentSource, @NotNull CompareContext compareContext) {
        super(leftSide, rightSide, titleText, "", compareOptions, configSource, compareKeys, registryBuilder, settingsRegistry, toolContext, contentSource, compareContext);

        this.pendingContext = uiContext;
        this.deferredCompare = deferredCompare;

        initialize();
    }

    /** Opens the compare of two files of the disk. */
    public static void compare(@NotNull Path left, @NotNull Path right, @NotNull AppContext app, @NotNull UiContext ui) {
        // The open and close callbacks do nothing; only the UiContext is supplied.
        final ToolContext toolContext = new ToolContext() {
            @NotNull
            @Override
            public UiContext getUiContext() {
                return ui;
            }

            @Override
            public void toolOpened(@NotNull Tool tool) {
            }

            @Override
            public void toolClosed(@NotNull Tool tool) {
            }
        };
        final DiffConfigSource configSource = new DiffConfigSource() {
            @NotNull
            @Override
            public DiffSettings getSettings() {
                return app.getDiffSettings();
            }

            @NotNull
            @Override
            public DifferProvider getProvider() {
                return Differ::new;
            }
        };
        final CompareContext compareContext = new CompareContext() {
            @NotNull
            @Override
            public TextSettings getTextSettings() {
                return app.getTextSettings();
            }

            @NotNull
            @Override
            public ParentResolver getParentResolver() {
                // File sides carry no revisions, so every lookup yields ParentRef.None.
                return (leftRevision, rightRevision) -> ParentRef.None;
            }
        };
        // Content access is tied to the right file: length is its size on disk, and apply reads it
        // through that file's stream mapper.
        final ContentSource contentSource = new ContentSource() {
            @Override
            public long length() throws IOException {
                return Files.size(right);
            }

            @Override
            public Object apply(@NotNull ConsumeFunction function) throws GitException {
                return fileSide(right).getEncoding().apply(function);
            }
        };
        // deferredCompare is false, so no SaveCommand and no save command are created; the
        // commands offered are file names, next change and previous change.
        new FileCompareDialog(toolContext, "Compare", fileSide(left), fileSide(right), ui, false, configSource,
                new CompareCommands(null, List.of(CompareCommands.FILE_NAMES, CompareCommands.NEXT_CHANGE, CompareCommands.PREVIOUS_CHANGE)),
                new CommandRegistryBuilder(() -> app::getKeyBindings), app.getSettingsRegistry(), () -> Limits.DEFAULT.getLimit(), contentSource,
                compareContext).activate(true);
    }

    @NotNull
    private static CompareSide fileSide(@NotNull Path file) {
        // A side with a null revision, no line separator provider and no editable file, so it is
        // read-only in the compare.
        return new CompareSide() {
            @NotNull
            @Override
            public String getName() {
                return file.toString();
            }

            @NotNull
            @Override
            public Source getSource() {
                return () -> null;
            }

            @Nullable
            @Override
            public LineSeparatorProvider getLineSeparator() {
                return null;
            }

            @NotNull
            @Override
            public StreamMapper getEncoding() {
                return function -> {
                    // Each call opens a fresh stream and closes it after the function returns; an
                    // IOException is rethrown wrapped in GitException.
                    try (InputStream in = Files.newInputStream(file)) {
                        return function.consume(in);
                    } catch (IOException e) {
                        throw new GitException(e);
                    }
                };
            }

            @Nullable
            @Override
            public EditableFile getEditableFile() {
                return null;
            }
        };
    }

    @Nullable
    @Override
    protected Command createTask() {
        // A deferred compare gets a SaveCommand, which also becomes the panel's save command;
        // otherwise both are null.
        asyncRunner = deferredCompare ? new SaveCommand(this, getUiContext()) : null;
        return asyncRunner;
    }

    @NotNull
    @Override
    protected ProceedState getState() {
        // Without a SaveCommand, or with nothing changed, actions proceed; during a running save
        // they are cancelled.
        if (asyncRunner == null || asyncRunner.isUnmodified()) {
            return ProceedState.PROCEED;
        }

        if (asyncRunner.isSaving()) {
            return ProceedState.CANCEL;
        }

        // If the user agrees to save, SAVE_FIRST makes runWhenReady save first and then run the
        // action; declining proceeds without saving.
        return asyncRunner.askSave() ? ProceedState.SAVE_FIRST : ProceedState.PROCEED;
    }

    @Override
    protected void runWhenReady(@NotNull Runnable runnable) {
        ProceedState state = getState();

        // On CANCEL the runnable is dropped without running.
        if (state == ProceedState.PROCEED) {
            runnable.run();
        } else if (state == ProceedState.SAVE_FIRST) {
            asyncRunner.saveThen(runnable);
        }
    }

    @Override
    protected boolean compareFiles(@NotNull CompareSide leftSide, @NotNull CompareSide rightSide, @Nullable CompareOptions compareOptions, @NotNull CompareTrigger mode) {
        // The stored UiContext from the constructor is used on the first call only; every later
        // call falls back to getUiContext.
        LoadedComparison compareResult = LoadedComparison.load(leftSide.getLineSeparator(), rightSide.getLineSeparator(), StreamMapper.toHandlerOrNull(leftSide.getEncoding()), StreamMapper.toHandlerOrNull(rightSide.getEncoding()), compareOptions, pendingContext != null ? pendingContext : getUiContext());
        pendingContext = null;

        LoadedContent leftSource = compareResult.getLeft();
        LoadedContent rightSource = compareResult.getRight();
        // If either side was skipped, both are shown without editing and true is returned, so the
        // first open shows the info bar.
        if (leftSource.isSkipped() || rightSource.isSkipped()) {
            updateViews(leftSource, leftSide, false, rightSource, rightSide, false, mode);
            return true;
        }

        boolean leftPreview = leftSide.getEditableFile() != null;
        boolean rightPreview = rightSide.getEditableFile() != null;
        // At most one side may be editable.
        Asserts.check(!leftPreview || !rightPreview);

        updateViews(leftSource, leftSide, leftPreview, rightSource, rightSide, rightPreview, mode);

        // Mixed line endings are checked only on an editable side, because only that side can be
        // saved back.
        boolean leftMixed = leftPreview && leftSource.getLineSeparator() == LineEnding.MIXED;
        boolean rightMixed = rightPreview && rightSource.getLineSeparator() == LineEnding.MIXED;

        if (leftMixed || rightMixed) {
            // The warning is queued on the UI thread and does not block the comparison.
            UiThread.runLater(() -> LicenseDialog.createWarning("sgCompareFileInconsistentLineEndings", getTitle(), "The file contains mixed (inconsistent) line-endings.", "If these line-endings are intentionally mixed, be sure to not overwrite them while saving this file.", false, getUiContext()).open(Gravity.DEFAULT), this);
        }

        // A normal load never asks for the info bar.
        return false;
    }

    private void updateViews(LoadedContent leftSource, @NotNull CompareSide leftSide, boolean previewLeft, LoadedContent rightSource, @NotNull CompareSide rightSide, boolean previewRight, @NotNull CompareTrigger mode) {
        CompareView compareView = getCompareView();

        // The content is set first, so the text and annotation models fetched below belong to the
        // new content.
        updateCompare(leftSource, previewLeft, rightSource, previewRight, mode);

        TextModel textModel;
        AnnotationModel annotationModel;
        EditableFile previewFile;
        LineSeparatorProvider separators;

        // The left side wins if editable; otherwise the right; with neither editable, the save
        // target is cleared to nulls.
        if (previewLeft) {
            textModel = compareView.getLeftTextModel();
            annotationModel = compareView.getLeftAnnotationModel();
            previewFile = leftSide.getEditableFile();
            separators = selectLineSeparator(leftSource.getLineSeparator(), leftSide);
        } else if (previewRight) {
            textModel = compareView.getRightTextModel();
            annotationModel = compareView.getRightAnnotationModel();
            previewFile = rightSide.getEditableFile();
            separators = selectLineSeparator(rightSource.getLineSeparator(), rightSide);
        } else {
            textModel = null;
            annotationModel = null;
            previewFile = null;
            separators = null;
        }

        // Without a SaveCommand there is no save target to update.
        if (asyncRunner != null) {
            asyncRunner.setTarget(textModel, annotationModel, previewFile, separators);
        }
    }

    private static LineSeparatorProvider selectLineSeparator(@NotNull LineEnding lineEnding, @NotNull CompareSide diffSide) {
        // The detected line ending is used if it can write separators, as a MIXED value may not;
        // otherwise the side's own provider is used, which is null for file sides.
        if (lineEnding.supplyLineSeparatorWriter() != null) {
            return lineEnding;
        }

        return diffSide.getLineSeparator();
    }
}
