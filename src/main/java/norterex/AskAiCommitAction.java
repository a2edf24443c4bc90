/*
 * Runs the Ask AI flow for commits: a dialog collects a prompt, a model and diff limits, then the
 * request is sent to an LLM. The static start method only checks that LLMs are configured and
 * queues an AskAiRunnerItem. In the dialog, runAsk rejects old placeholder syntax and builds an
 * AskConfiguration, then dispatch picks the change source. A commit range then goes through a
 * diff-direction dialog, and other sources through an overwrite check for existing notes. Each
 * path ends in saveAndRun, which records the pending prompt and target, saves the configuration
 * and only then calls the base runAsk. The static annotate methods build the diff text and either
 * show one response or batch many requests whose answers end up as Git notes.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AskAiCommitAction extends BaseDialog implements EditorValidator
{
    final static Logger log = LoggerFactory.getLogger( "norterex.ai.commitAnnotator" );

    /**
     * Placeholders in the syntax the dialog accepts; runAsk rejects prompts that use the form from
     * PromptTemplate.placeholderText instead.
     */
    private static final String DIFF_PLACEHOLDER = PromptTemplate.placeholder( "gitDiff" );
    private static final String COMMIT_MESSAGE_PLACEHOLDER = PromptTemplate.placeholder( "commitMessage" );
    private static final String BRANCH_PLACEHOLDER = PromptTemplate.placeholder( "branch" );

    @NotNull
    private final AiConfig config;

    @NotNull
    private final AiPreferences promptStore;

    /**
     * Source for the file-name completion attached to the prompt field, read through a supplier
     * each time it is needed.
     */
    @NotNull
    private final Set defaultNoteKeys;

    /**
     * Set when the dialog is opened for a commit that already has a note; the constructor asserts
     * it is present exactly when neither change source is.
     */
    @Nullable
    private final CommitWrapper existingNote;

    /**
     * Commit range source; choosing it makes dispatch show a diff-direction dialog before running.
     */
    @Nullable
    private final CommitRangeDiff commitSource;

    /**
     * Source for asking about commits separately; when it is the chosen source, the background
     * option is forced on.
     */
    @Nullable
    private final SeparateCommitsMode selectionSource;

    /**
     * Commit IDs that already carry an Ask AI note, compared against the target's new commit IDs
     * in confirmOverwrite.
     */
    @NotNull
    private final Set existingNoteKeys;

    /**
     * Saved ask configurations, loaded once in the constructor; they fill the Prompts menu, and a
     * prompt equal to one of them skips the missing-diff confirmation.
     */
    @NotNull
    private final List prompts;

    TextPanel promptField;
    private LabelColumnBase modelSelector;
    private CheckBox runInBackgroundOption;
    private NumberField diffSizeLimitField;
    private NumberField diffContextLinesField;
    private NumberField timeoutField;
    private CheckBox writeDebugLogOption;
    /**
     * Set together with pendingTarget in saveAndRun just before the base runAsk, so both hold the
     * request that is being run.
     */
    AskConfiguration pendingPrompt;
    private MoreOptionsPanel moreOptions;
    @Nullable
    private ChoiceSelector askForSelector;
    ChangeSource pendingTarget;
    /**
     * Background value of the last applied prompt; updateBackgroundOption restores it whenever the
     * background checkbox is enabled again.
     */
    private boolean backgroundPreference;


    /**
     * allCommits becomes the runner's selectedCommits and commits its candidateCommits.
     */
    public static void start( @NotNull Model repository, @NotNull List commits,
        @Nullable List allCommits, @NotNull AiConfig config, @NotNull AiPreferences promptStore,
        @NotNull CommitMessageManager commitTemplateManager, @NotNull AiNotesReporter finishCallback,
        @NotNull RefreshSink refreshSink, @NotNull TaskSink commandExecutor,
        @NotNull ResultsHandler resultsHandler, @NotNull UiContext uiContext )
    {
        // At least one commit is needed, and allCommits may only be passed together with a single
        // commit.
        Assertions.assertTrue( commits.size() >= 1 );
        Assertions.assertTrue( commits.size() == 1 || allCommits == null );

        List llms = config.getLlms();
        if ( llms.isEmpty() )
        {
            Dialogs.showWarning( "sgAiAskNoLlmsConfigured", "Ask AI", "No LLMs configured.",
                "Your NorteRex AI configuration is missing 'llm'-entries.", false, uiContext, new ArgumentItem[0] );
        }
        else
        {
            commandExecutor.submit( new AskAiRunnerItem(
                Translations.translate( "Ask AI" ), refreshSink, repository, allCommits, commits, config, promptStore, resultsHandler, commitTemplateManager, finishCallback ) );
        }
    }


    AskAiCommitAction( @NotNull AiConfig config, @NotNull AiPreferences promptStore, @NotNull Set defaultNoteKeys,
        @Nullable CommitWrapper existingNote, @Nullable CommitRangeDiff commitSource,
        @Nullable SeparateCommitsMode selectionSource, @NotNull Set existingNoteKeys,
        @NotNull ResultsHandler resultsHandler, @NotNull UiContext uiContext )
    {
        super( 268437616, "sgAiAsk", "Ask AI on commit", "Ask the AI by providing a prompt.", uiContext );
        // Exactly one of two cases holds: an existing note, or at least one change source, never
        // both and never neither.
        Assertions.assertTrue( existingNote != null ^ (commitSource != null
            || selectionSource != null) );
        this.config = config;
        this.promptStore = promptStore;
        this.defaultNoteKeys = defaultNoteKeys;
        this.existingNote = existingNote;
        this.commitSource = commitSource;
        this.selectionSource = selectionSource;
        this.existingNoteKeys = existingNoteKeys;
        this.prompts = promptStore.getAskConfigurations( config );
        this.setTitle( "Ask AI" );
        this.restoreDialogSize( "aiAsk", 600, resultsHandler );
        this.getOkAction().setText( "Ask" );
    }


    @NotNull
    @Override
    protected Control createContent( @NotNull Composite parent )
    {
        Composite content = CompositeFactory.createComposite( parent );
        this.promptField = new TextPanel( "Prompt", true, 300, 75, true, content );
        new FileNameCompletion( true, () -> this.defaultNoteKeys ).attach( this.promptField.getTextControl() );

        PromptMenu loadPrompt = new PromptMenu( "Prompts" );

        // Menu entries are collected once here; saved prompts come first, followed by a separator
        // only if there was at least one saved prompt, then the three placeholder inserts.
        List commands = new ArrayList<Command>();
        AskConfiguration first = null;
        if ( prompts.size() >= 1 )
        {
            for ( AskConfiguration prompt : (List<AskConfiguration>) prompts )
            {
                String template = prompt.getPrompt();
                String label = PromptLabels.of( template );
                commands.add( new PromptMenuItem( this, label, prompt ) );
                // Remembers the first saved prompt so the dialog opens with it applied.
                if ( first == null )
                    first = prompt;
            }
            commands.add( null );
        }
        for ( String name : List.of( DIFF_PLACEHOLDER, COMMIT_MESSAGE_PLACEHOLDER, BRANCH_PLACEHOLDER ) )
        {
            commands.add( new InsertTextAction( this, name, name ) );
        }

        // a null entry stands for a separator
        loadPrompt.setMenuFiller( menu -> {
            for ( Command command : (List<Command>) commands )
            {
                if ( command == null )
                    menu.addSeparator();
                else
                    menu.addItem( command );
            }
        } );

        this.modelSelector = new NameLabelProvider( this, "Model", content );
        BackgroundModel background = new BackgroundModel( true );
        this.runInBackgroundOption = new CheckBox( "Run in background", background, content );
        // Background runs write their results to the norterex/ai/ask Git notes instead of showing
        // a dialog.
        background.setHint( "Results will be stored in norterex/ai/ask Git Notes" );

        Composite limits = CompositeFactory.createComposite( content );
        this.diffSizeLimitField = new NumberField( "Diff Size Limit", limits, 0, 2147483647 );
        Label bytesHint = CompositeFactory.createLabel( "bytes", limits );
        this.diffContextLinesField = new NumberField( "Diff Context Lines", limits, 0, 2147483647 );
        // Timeout starts at 1 while the two diff fields accept 0; each field checks its own range
        // in validate().
        this.timeoutField = new NumberField( "Timeout (seconds)", limits, 1, 2147483647 );
        this.writeDebugLogOption = new CheckBox( "Write debug log", limits );
        // Configuration defaults shown until applyPrompt below replaces them with the chosen
        // prompt's values.
        this.diffSizeLimitField.setValue( this.config.getMaxDiffSize() );
        this.diffContextLinesField.setValue( this.config.getDiffContextLines() );
        this.timeoutField.setValue( this.config.getTimeout() );
        this.writeDebugLogOption.setSelected( false );

        EditorRegistry editor = this.getEditorRegistry();
        // Registers the four editors so checkEditor is called for each when its value is checked.
        editor.registerCheckingEditor( this.promptField, this );
        editor.registerCheckingEditor( this.diffSizeLimitField.getControl(), this );
        editor.registerCheckingEditor( this.diffContextLinesField.getControl(), this );
        editor.registerCheckingEditor( this.timeoutField.getControl(), this );

        List models = this.config.getLlms();
        this.modelSelector.setItems( models );

        // The Ask for choice only appears when both sources exist; changing it recomputes the
        // background checkbox.
        if ( this.commitSource != null && this.selectionSource != null )
        {
            this.askForSelector = new ChoiceSelector( "Ask for", content );
            this.askForSelector.addChoice( this.commitSource );
            this.askForSelector.addChoice( this.selectionSource );
            this.askForSelector.addChangeListener( l -> this.updateBackgroundOption() );
        }
        else
        {
            this.askForSelector = null;
        }

        this.moreOptions = new MoreOptionsPanel( "More options", content, this );
        this.moreOptions.setContent( limits );

        // Opens with the first saved prompt, or else with a template that holds the diff
        // placeholder and uses the first configured LLM.
        if ( first != null )
        {
            this.applyPrompt( first );
        }
        else
        {
            boolean defaultBackground = this.runInBackgroundOption.isSelected();
            boolean defaultCommitOnly = this.usesDefaultSource();
            AskConfiguration fallback = new AskConfiguration( "Write your question here\n\n" + DIFF_PLACEHOLDER,
                this.config.getLlms().getFirst(), defaultBackground, defaultCommitOnly,
                this.config.getMaxDiffSize(), this.config.getDiffContextLines(), this.config.getTimeout(), false );
            this.applyPrompt( fallback );
        }

        this.updateBackgroundOption();

        // Limits grid: indent, field, gap, field, gap, then a growing column, with the bytes label
        // beside the diff size field.
        GridBuilder limitsLayout = GridBuilder.create( limits );
        limitsLayout.addIndentColumn();
        limitsLayout.addColumn();
        limitsLayout.addGapColumn();
        limitsLayout.addColumn();
        limitsLayout.addGapColumn();
        limitsLayout.addGrowColumn();
        limitsLayout.addLabeled( this.diffSizeLimitField.getControl(), limitsLayout.row(), 1 );
        limitsLayout.addAligned( bytesHint, limitsLayout.sameRow(), limitsLayout.nextColumn(), Alignment.CENTER, Alignment.BEGIN );
        limitsLayout.nextRow();
        limitsLayout.addLabeled( this.diffContextLinesField.getControl(), limitsLayout.row(), 1 );
        limitsLayout.nextRow();
        limitsLayout.addLabeled( this.timeoutField.getControl(), limitsLayout.row(), 1 );
        limitsLayout.nextRow();
        // The debug-log checkbox spans three columns starting after the indent.
        limitsLayout.add( this.writeDebugLogOption, limitsLayout.row(), 1, 1, 3 );

        RowBuilder promptRow = RowBuilder.create( content );
        promptRow.add( this.promptField.getLabelControl(), Alignment.END );
        promptRow.nextRow();
        promptRow.add( loadPrompt.createControl( content ) );

        ButtonArgs controlGroup = ButtonArgs.create();
        this.promptField.attachTo( controlGroup );
        loadPrompt.attachTo( controlGroup );
        this.modelSelector.attachTo( controlGroup );
        this.runInBackgroundOption.attachTo( controlGroup );
        this.moreOptions.attachTo( controlGroup );
        this.diffSizeLimitField.attachTo( controlGroup );
        this.diffContextLinesField.attachTo( controlGroup );
        this.timeoutField.attachTo( controlGroup );
        this.writeDebugLogOption.attachTo( controlGroup );
        if ( this.askForSelector != null )
            this.askForSelector.attachTo( controlGroup );
        controlGroup.finish();

        // Main grid of label, gap and fill columns; the prompt text takes the growing row, and the
        // limits composite sits below the More options control that shows or hides it.
        GridBuilder layout = GridBuilder.create( content );
        layout.addColumn();
        layout.addGapColumn();
        layout.addFillColumn();
        layout.add( promptRow.getControl(), layout.row(), 0, 1, 3 );
        layout.nextRow();
        layout.add( this.promptField.getBottomControl(), layout.fillRow(), 0, 1, 3 );
        layout.nextRow();
        layout.addLabeled( this.modelSelector.getControl(), layout.row(), 0 );
        if ( this.askForSelector != null )
        {
            layout.nextRow();
            layout.add( this.askForSelector, layout.row(), 0 );
        }
        layout.nextRow();
        // The background checkbox sits in the fill column, aligned under the input controls.
        layout.add( this.runInBackgroundOption, layout.row(), 2, 1, 1 );
        layout.nextSection();
        layout.add( this.moreOptions.getControl(), layout.row(), 0, 1, 3 );
        layout.nextRow();
        layout.add( limits, layout.row(), 0, 1, 3 );
        return content;
    }

    @Override
    protected void setInitialFocus()
    {
        this.promptField.setFocus();
    }


    @Override
    public void checkEditor( @NotNull Editor editor ) throws ValidationException
    {
        if ( editor == this.promptField )
        {
            // A prompt that getPromptOrNull treats as empty fails validation.
            if ( this.promptField.getPromptOrNull() == null )
                throw new ValidationException( "Please enter a prompt." );
        }
        else if ( editor == this.diffSizeLimitField.getControl() )
        {
            // Field validation errors are rethrown as the dialog's ValidationException with the
            // same message.
            try
            {
                this.diffSizeLimitField.validate();
            }
            catch ( SettingsValidationException we )
            {
                throw new ValidationException( we.getMessage() );
            }
        }
        else if ( editor == this.diffContextLinesField.getControl() )
        {
            try
            {
                this.diffContextLinesField.validate();
            }
            catch ( SettingsValidationException we )
            {
                throw new ValidationException( we.getMessage() );
            }
        }
        else if ( editor == this.timeoutField.getControl() )
        {
            try
            {
                this.timeoutField.validate();
            }
            catch ( SettingsValidationException we )
            {
                throw new ValidationException( we.getMessage() );
            }
        }
    }


    /**
     * Overrides the base action; the base runAsk is only reached through saveAndRun, after every
     * confirmation has passed.
     */
    @Override
    protected void runAsk()
    {
        String rawPrompt = this.promptField.getText();
        ConsentStore llm = (ConsentStore) this.modelSelector.getSelectedModel();
        int maxDiffSize = this.diffSizeLimitField.getValue();
        int contextLines = this.diffContextLinesField.getValue();
        int timeout = this.timeoutField.getValue();
        boolean writeDebugLog = this.writeDebugLogOption.isSelected();
        // Separate-commit asks always run in the background, whatever the checkbox says.
        boolean background = this.runInBackgroundOption.isSelected() || this.hasPromptSelection();
        boolean commitDiffOnly = this.usesDefaultSource();
        // Line endings are normalized for the stored prompt, e.g. "a\r\nb\rc" becomes "a\nb\nc";
        // the checks below still use the raw text.
        String prompt = rawPrompt.replace( "\r\n", "\n" ).replace( "\r", "\n" );
        AskConfiguration ask = new AskConfiguration( prompt, llm, background, commitDiffOnly, maxDiffSize,
            contextLines, timeout, writeDebugLog );

        // Old-style placeholders stop the ask before anything is built or sent.
        if ( rawPrompt.contains( PromptTemplate.placeholderText( "gitDiff" ) )
            || rawPrompt.contains( PromptTemplate.placeholderText( "commitMessage" ) ) )
        {
            Dialogs.showWarning( "sgAiAskOldVariableStyle", "Ask AI", "Old variable syntax is not supported.",
                "Please switch from the old ${ ... } syntax to the new {{ ... }} syntax.", false, this.getUiContext(), new ArgumentItem[0] );
            return;
        }

        // Sends at once when the diff placeholder is present or the text equals a saved prompt;
        // otherwise the user must confirm sending without the diff.
        if ( rawPrompt.contains( DIFF_PLACEHOLDER ) || this.prompts.stream()
            .anyMatch( c -> Objects.equals( ((AskConfiguration) c).getPrompt(), rawPrompt ) ) )
        {
            this.dispatch( ask );
        }
        else
        {
            (new ConfirmDialog( "sgAiAskNoDiffParameter", "Ask AI", "Send prompt without " + DIFF_PLACEHOLDER + "?",
                "Your prompt does not contain " + DIFF_PLACEHOLDER + ", so the commit diff will not be included. This is usually not what you want. Do you want to send the prompt anyway?",
                "Send", true, this.getUiContext() )
            ).show( new AskWithoutDiffAction( this, ask ) );
        }
    }


    /**
     * True only when the Ask for choice exists and has the separate-commits source selected;
     * without the choice this is false even if only that source exists.
     */
    private boolean usesDefaultSource()
    {
        return this.askForSelector != null && this.askForSelector.getSelection() == this.selectionSource;
    }


    // asking for separate commits always runs in the background
    private void updateBackgroundOption()
    {
        // With separate commits the checkbox is disabled and checked; otherwise it is enabled and
        // reset to backgroundPreference, so a manual tick is lost when the choice changes.
        boolean enabled = !this.hasPromptSelection();
        this.runInBackgroundOption.setEnabled( enabled );
        this.runInBackgroundOption.setSelected( !enabled || this.backgroundPreference );
    }


    private boolean hasPromptSelection()
    {
        // Without the choice, the separate-commits source is the only one that can be present, so
        // its presence decides.
        return this.askForSelector != null ? this.askForSelector.getSelection() instanceof SeparateCommitsMode
            : this.selectionSource != null;
    }


    void applyPrompt( @NotNull AskConfiguration ask )
    {
        this.promptField.setText( ask.getPrompt() );
        // Reads the text back from the field so the selection offsets match what the widget holds.
        String prompt = this.promptField.getText();
        int datePos = prompt.lastIndexOf( DIFF_PLACEHOLDER );
        // Selects the text before the last diff placeholder, trimmed of whitespace, so typing
        // replaces the question and keeps the placeholder; "Explain this\n\n" + DIFF_PLACEHOLDER
        // selects 0 to 12. Without the placeholder the whole text is selected.
        String withoutDate = datePos >= 0 ? StringUtil.trimChars( prompt.substring( 0, datePos ), " \r\n\t", false, true )
            : prompt;
        this.promptField.getTextWidget().setSelection( 0, withoutDate.length() );

        this.modelSelector.setSelectedModel( ask.getModel() );

        boolean background = ask.isBackground();
        this.runInBackgroundOption.setSelected( background );
        // Stored before updateBackgroundOption below, which reapplies it unless separate commits
        // force background.
        this.backgroundPreference = background;

        int diffSizeLimit = ask.getDiffSizeLimit();
        // Negative limits in a saved prompt stand for the configuration defaults, so the fields
        // always get values of 0 or more.
        if ( diffSizeLimit < 0 )
            diffSizeLimit = this.config.getMaxDiffSize();
        int diffContextLines = ask.getDiffContextLines();
        if ( diffContextLines < 0 )
            diffContextLines = this.config.getDiffContextLines();
        int timeout = ask.getTimeout();
        if ( timeout < 0 )
            timeout = this.config.getTimeout();
        boolean writeDebugLog = ask.isWriteDebugLog();
        this.diffSizeLimitField.setValue( diffSizeLimit );
        this.diffContextLinesField.setValue( diffContextLines );
        this.timeoutField.setValue( timeout );
        this.writeDebugLogOption.setSelected( writeDebugLog );

        if ( this.askForSelector != null )
        {
            Assertions.assertTrue( this.commitSource != null && this.selectionSource != null );
            this.askForSelector.setSelection( ask.usesSelectionSource() ? (Object) this.selectionSource : (Object) this.commitSource );
        }

        this.updateBackgroundOption();

        // More options opens only when a value differs from the configuration defaults or the
        // debug log is on.
        this.moreOptions.setExpanded( diffSizeLimit != this.config.getMaxDiffSize()
            || diffContextLines != this.config.getDiffContextLines() || timeout != this.config.getTimeout()
            || writeDebugLog );
    }


    private void confirmOverwrite( @NotNull AskConfiguration ask, @NotNull ChangeSource target )
    {
        // Foreground asks and background asks with no existing notes skip the overwrite check;
        // only background runs write notes.
        if ( !ask.isBackground() )
        {
            this.saveAndRun( ask, target );
        }
        else if ( this.existingNoteKeys.isEmpty() )
        {
            this.saveAndRun( ask, target );
        }
        else
        {
            // New-commit IDs of every change in the target, matched against the commits that
            // already have notes.
            Set commitHashes = (Set) target.getChanges().stream().map(
                change -> change.getNewCommit().getId() ).collect( Collectors.toSet() );

            if ( !Lists.intersects( commitHashes, this.existingNoteKeys ) )
            {
                this.saveAndRun( ask, target );
            }
            else
            {
                StringBuilder message = new StringBuilder();
                // Uses the count of target commits, not of those with notes: two target commits
                // where only one has a note still get the "Multiple commits" text.
                if ( commitHashes.size() == 1 )
                {
                    message.append( this.existingNote != null ? "This commit already has an Ask AI note."
                        : "Commit " + ObjectIdFactory.abbreviate(
                            (ObjectId) commitHashes.iterator().next() ) + " already has an 'Ask AI' note." );
                    message.append( "\n\n" );
                    message.append( "Do you want to overwrite it with a new one?" );
                }
                else
                {
                    message.append( "Multiple commits already have 'Ask AI' notes." );
                    message.append( "\n\n" );
                    message.append( "Do you want to overwrite them with a new one?" );
                }

                (new ConfirmDialog( "sgAiAskOverwriteExistingNotes", "Ask AI", "Overwrite Ask AI note?",
                    message.toString(), "Overwrite", true, this.getUiContext() )
                ).show( new ComputeDiffTask( this, ask, target ) );
            }
        }
    }


    void dispatch( @NotNull AskConfiguration ask )
    {
        ChangeSource target;
        if ( this.askForSelector != null )
        {
            // Source priority: the Ask for choice, then the separate-commits source, then the
            // existing note.
            target = (ChangeSource) this.askForSelector.getSelection();
        }
        else if ( this.selectionSource != null )
        {
            Assertions.assertTrue( this.commitSource == null );
            target = this.selectionSource;
        }
        else
        {
            Assertions.assertTrue( this.existingNote != null );
            target = this.existingNote;
        }

        // Only the commit range source asks for a diff direction first; every other source goes on
        // to the overwrite check.
        if ( target != this.commitSource )
        {
            this.confirmOverwrite( ask, target );
        }
        else
        {
            DiffDirectionDialog dialog = new DiffDirectionDialog( "Ask AI",
                Assertions.assertNotNull( this.commitSource ).range, this.getUiContext() );
            dialog.show( new DiffApplyAction( this, ask, dialog ) );
        }
    }


    final void saveAndRun( @NotNull AskConfiguration prompt, @NotNull ChangeSource target )
    {
        // Pending values are set, and the configuration is saved to the store the constructor
        // reads saved prompts from, before the base runAsk is called.
        this.pendingPrompt = prompt;
        this.pendingTarget = target;
        this.promptStore.saveAskConfiguration( prompt );
        super.runAsk();
    }


    static void annotateWithPrompt( @NotNull Model repository, @NotNull AskConfiguration prompt,
        @NotNull DiffSource source, @NotNull CommitMessageManager commitTemplateManager,
        @NotNull RefreshSink refreshSink, @NotNull ResultsHandler resultsHandler )
    {
        String rawPrompt = prompt.getPrompt();
        // The job opens a repository environment that is closed once the request has run, and
        // returns a callback that shows the result in the UI.
        refreshSink.submit( ( ctx, resolver, updater, refresher ) -> {
            String response;
            try ( GitRepository env = ctx.createClientEnvironment( repository ) )
            {
                AnnotationRequest request = annotate( repository, source, prompt, commitTemplateManager, env );
                response = request.execute( resolver );
            }
            catch ( DiffTooLargeException e )
            {
                // A too-large diff returns an error callback instead of a response dialog.
                return context -> showError( "The diff is too large.", context );
            }

            return context -> {
                // The warning is based on the prompt's text: a prompt without the diff placeholder
                // is flagged in the response dialog.
                String warningLine = !rawPrompt.contains( DIFF_PLACEHOLDER ) ? "Warning! The commit's diff was not part of the prompt."
                    : null;
                (new AiResponseDialog( "Ask AI", response, warningLine, resultsHandler, context )
                ).show( Gravity.DEFAULT );
            };
        } );
    }


    static void annotateAll( @NotNull Model repository, @NotNull AskConfiguration prompt,
        @NotNull List sources, @NotNull AiNotesReporter reporter,
        @NotNull CommitMessageManager templateManager, @NotNull RefreshSink backgroundExecutor )
    {
        // All diffs are built while one repository environment is open; the LLM calls run later in
        // BatchAnnotateTask, after the environment has been closed.
        backgroundExecutor.submit( ( ctx, resolver, updater, refresher ) -> {
            List requests = new ArrayList();
            try ( GitRepository env = ctx.createClientEnvironment( repository ) )
            {
                for ( DiffSource source : (List<DiffSource>) sources )
                {
                    try
                    {
                        requests.add( annotate( repository, source, prompt, templateManager, env ) );
                    }
                    catch ( DiffTooLargeException e )
                    {
                        // A source whose diff is too large gets the error text written as its note
                        // instead of a request; with three sources and one too large, one note is
                        // written and two requests are batched.
                        addNote( source.getNewCommit(), e.getMessage(), env );
                    }
                }
            }

            if ( requests.isEmpty() )
            {
                // With no request left, the reporter is told at once so note views can refresh.
                return context -> reporter.onNote( repository );
            }
            else
            {
                return context -> templateManager.getExecutor().execute(
                    new BatchAnnotateTask( templateManager, requests, prompt, repository, reporter ) );
            }
        } );
    }


    @NotNull
    static String askingFor( int commitCount )
    {
        // The whole sentence, count included, is passed to translate, e.g. "Asking for 3 commits".
        return Translations.translate( "Asking for " + commitCount + " commits" );
    }


    @NotNull
    private static AnnotationRequest annotate( @NotNull Model repository, @NotNull DiffSource source,
        @NotNull AskConfiguration prompt, @NotNull CommitMessageManager commitTemplateManager,
        @NotNull GitRepository gitEnv ) throws GitException
    {
        // These limits come from the configuration as given, so they must already be resolved to
        // non-negative values, as runAsk does by reading the fields.
        int maxDiffSize = prompt.getDiffSizeLimit();
        int diffContextLines = prompt.getDiffContextLines();
        CommitInfo4 commit = source.getNewCommit();
        ObjectId commitId = commit.getId();
        CommitInfo4 baseCommit = source.getBase();
        ObjectId baseId;
        if ( baseCommit != null )
        {
            baseId = baseCommit.getId();
        }
        else
        {
            // Without an explicit base, a merge commit is diffed against its first parent; for
            // other commits the base stays null.
            List parents = commit.getParents();
            baseId = parents.size() >= 2 ? (ObjectId) parents.getFirst() : null;
        }

        byte[] bytes = AiSettingsListener.fetchBytes( commitId, baseId, source.getAncestors(), maxDiffSize,
            diffContextLines, gitEnv.createPushOperations() );
        // fetchBytes returns null when the diff exceeds maxDiffSize, which callers receive as
        // DiffTooLargeException.
        if ( bytes == null )
        {
            throw new DiffTooLargeException();
        }
        else
        {
            String text = new String( bytes, StandardCharsets.UTF_8 );
            return new AnnotationRequest( commit, text, repository, prompt, commitTemplateManager );
        }
    }


    static void addNote( @NotNull CommitInfo4 commit, @NotNull String note,
        @NotNull GitRepository gitEnv ) throws GitException
    {
        GrepOperations gitAddNoteOperations = gitEnv.createGrepOperations();
        // Notes are titled "Ask AI" and stored under the Ask AI notes ref keyed by the commit ID.
        String noteText = NoteAttributes.of( note ).withTitle( "Ask AI" ).build();
        gitAddNoteOperations.write( AiConfig.ASK_REF, commit.getId(), noteText, true, OutputMode.DEFAULT );
    }


    private static LlmSource annotateWith( @NotNull ConsentStore llm, boolean commitDiffOnly )
    {
        // Pairs the chosen LLM with the source flag in a RefWrapper.
        return new RefWrapper( llm, commitDiffOnly );
    }


    private static void showError( @NotNull String message, @NotNull UiContext context )
    {
        // Every Ask AI failure shares this title and headline; only the detail message changes.
        Dialogs.showError( "sgAiAskError", "Ask AI", "Failed to annotate selected commits.", message, false, context,
            new ArgumentItem[]{ArgumentItem.dialogFutherInformation} );
    }
}
