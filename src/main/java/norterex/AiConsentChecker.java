/*
 * Decides whether repository data may be uploaded to the current AI provider, keeping the answer
 * in AiPreferences keyed by repository path and consent store. currentConsent reads the stored
 * state. askConsent calls back granted at once when consent is already granted. Otherwise it shows
 * a first-time choice dialog for the undecided state or a re-consent dialog for any other state,
 * and stores the user's answer before calling back. requestConsent runs askConsent with a
 * callback, while requestConsentBlocking runs it on the UI thread and waits for the result.
 */
package norterex;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class AiConsentChecker {
    @NotNull
    private final RepoRef repository;
    @NotNull
    private final ConsentStore consentStore;
    @NotNull
    private final AiPreferences storage;

    public AiConsentChecker(@NotNull RepoRef repository, @NotNull ConsentStore consentStore, @NotNull AiPreferences storage) {
        if (repository == null) {
            failNull(0);
        }

        if (consentStore == null) {
            failNull(1);
        }

        if (storage == null) {
            failNull(2);
        }

        this.repository = repository;
        this.consentStore = consentStore;
        this.storage = storage;
    }

    /**
     * Looks consent up by repository path and consent store; a null answer from storage raises
     * IllegalStateException instead of being returned.
     */
    @NotNull
    public LlmConsent currentConsent() {
        Path path = repository.getPath();
        LlmConsent consent = storage.getConsent(path, consentStore);
        if (consent == null) {
            failNull(3);
        }

        return consent;
    }

    public void requestConsent(@NotNull UiContext uiContext, @NotNull ConsentCallback callback) {
        if (uiContext == null) {
            failNull(4);
        }

        if (callback == null) {
            failNull(5);
        }

        askConsent(uiContext, callback);
    }

    /**
     * After the UiThread check, askConsent is posted to the UI thread and this method waits on the
     * flag until the callback stores the result and signals. The AtomicReference carries the
     * result across threads, and the final assertion requires that one was stored.
     */
    public ConsentResult requestConsentBlocking(@NotNull UiContext uiContext) {
        if (uiContext == null) {
            failNull(6);
        }

        UiThread.checkUiThread();
        CompletionFlag flag = new CompletionFlag(false);
        AtomicReference<ConsentResult> atomicReference = new AtomicReference<>(null);
        UiThread.runOnUiThread(() -> {
            this.askConsent(uiContext, (result) -> {
                atomicReference.set(result);
                flag.signal();
            });
        });
        flag.await();
        return Assertions.assertNotNull(atomicReference.get());
    }

    private void askConsent(@NotNull UiContext uiContext, @NotNull ConsentCallback dialog) {
        if (uiContext == null) {
            failNull(7);
        }

        if (dialog == null) {
            failNull(8);
        }

        // Path, consent and provider are read once, before any dialog opens, so the dialog
        // callbacks store the answer under the path read here.
        Path path = this.repository.getPath();
        LlmConsent consent = this.currentConsent();
        LlmProvider provider = this.consentStore.getProvider();
        if (consent == LlmConsent.granted) {
            dialog.process(ConsentResult.granted);
        } else {
            String providerName = provider.getDisplayName();
            String title = "AI Upload Consent";
            String uploadNote = "If allowed, NorteRex may upload repository data required by the AI feature you invoke (for example: diffs, commit messages, and related metadata).";
            // Undecided: Allow/Deny dialog. Closing it (choice -1) reports cancelled and stores
            // nothing, so the question returns next time. Choice 4 stores and reports denied; any
            // other choice must be 8 and stores granted.
            if (consent == LlmConsent.undecided) {
                ChoiceDialog choiceDialog = new ChoiceDialog("sgAiApiKeyRepoLlmConsent", "AI Upload Consent", "Do you allow NorteRex to upload repository data to " + providerName + "?", "This is the first time that NorteRex will access the AI service for this repository:\n\n" + path + "\n\nPlease confirm whether uploads to " + providerName + " are allowed. If allowed, NorteRex may upload repository data required by the AI feature you invoke (for example: diffs, commit messages, and related metadata).\n\nThis is a one-time safety check, and your choice will apply to all future requests for this repository with this AI service.", "Allow", "Deny", false, uiContext);
                choiceDialog.show((choice) -> {
                    if (choice == -1) {
                        dialog.process(ConsentResult.cancelled);
                    } else if (choice == 4) {
                        this.storage.setConsent(path, this.consentStore, LlmConsent.denied);
                        dialog.process(ConsentResult.denied);
                    } else {
                        Assertions.assertTrue(choice == 8);
                        this.storage.setConsent(path, this.consentStore, LlmConsent.granted);
                        dialog.process(ConsentResult.granted);
                    }

                });
            } else {
                // Previously denied: only Allow is offered, so this dialog can lift a denial but
                // never store one. Cancelling (-1) keeps the denial, and any other choice must be
                // 2 and stores granted.
                ConfirmDialog confirmDialog = new ConfirmDialog("sgAiApiKeyRepoLlmReConsent", "AI Upload Consent", "Do you want to change your choice and allow NorteRex to upload repository data to " + providerName + "?", "Uploads are currently blocked because you previously denied access for this repository:\n\n" + path + "\n\nIf allowed, NorteRex may upload repository data required by the AI feature you invoke (for example: diffs, commit messages, and related metadata).", "Allow", true, uiContext);
                confirmDialog.show((choice) -> {
                    if (choice == -1) {
                        dialog.process(ConsentResult.cancelled);
                    } else {
                        Assertions.assertTrue(choice == 2);
                        this.storage.setConsent(path, this.consentStore, LlmConsent.granted);
                        dialog.process(ConsentResult.granted);
                    }

                });
            }
        }

    }

    /**
     * Index 3 is the null return in currentConsent and raises IllegalStateException; every other
     * index raises IllegalArgumentException naming an argument position, e.g. index 5 (callback)
     * reports 1.
     */
    private static void failNull(int index) {
        String format;
        switch (index) {
            case 3:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        // The array is empty for index 3 because its format has no placeholder; cases 1, 5 and 8
        // set their value and fall through into case 3's break.
        Object[] args = new Object[index == 3 ? 0 : 1];
        switch (index) {
            case 1:
            case 5:
            case 8:
                args[0] = "1";
            case 3:
                break;
            case 2:
                args[0] = "2";
                break;
            default:
                args[0] = "0";
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 3:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
