/*
 * Holds each user's AI settings in ai.yml under the given settings folder. Flags and strings are
 * read from the inherited store and written by submitting setting tasks to it as a
 * WritableSettingsStore. Repository LLM consents live in two in-memory key sets, loaded once at
 * construction and written back in full whenever a change alters either set. Ask configurations
 * are a stored list matched by prompt. When read, each entry is resolved against an AiConfig's
 * LLMs, and saving an entry moves it to the front.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @term AI Preferences: each user's individual settings pertaining to AI features, stored in {@code ai.yml}
 */
public final class AiPreferences extends SettingsBase {

	/**
	 * Global switch: when its value is false, isDisabled reports true whatever the per-user
	 * "disabled" flag says.
	 */
	public static final com.miratra.q.core.prop.BooleanProperty enabledProperty = new AiEnabledProperty();
	
	/**
	 * Holds consent keys from consentKey. setConsent keeps a key in at most one of the two sets;
	 * if loaded data lists a key in both, getConsent reports granted because it checks this set
	 * first.
	 */
	private final Set<String> grantedRepos = new HashSet<>();
	private final Set<String> deniedRepos = new HashSet<>();

	/**
	 * The ai.yml file sits directly in settingsFolder, and customResources is handed to the base
	 * class as its external defaults.
	 */
	public static AiPreferences create(@NotNull Path settingsFolder, SettingsBackendFactory settingsBackendFactory, @NotNull Set customResources) {
		return new AiPreferences(settingsFolder.resolve("ai.yml"), settingsBackendFactory, customResources);
	}

	private AiPreferences(Path path, SettingsBackendFactory settingsBackendFactory, Set externalDefaults) {
		super(path, settingsBackendFactory, null, externalDefaults);

		// Both consent sets are filled from the store only here, so afterwards they change only
		// through setConsent.
		SettingsHelper.loadStringSet("repoLlmConsentsGranted", this.grantedRepos, this.store);
		SettingsHelper.loadStringSet("repoLlmConsentsDenied", this.deniedRepos, this.store);
	}

	public boolean isDisabled() {
		// Either source disables the feature: the global property set to false, or the user's
		// "disabled" flag, which defaults to false.
		return !enabledProperty.getValue() || this.getFlag("disabled", false);
	}
	
	public void setDisabled(boolean disabled) {
		this.setFlag("disabled", disabled);
	}

	public boolean isCommitMessageRewording() {
		return this.getFlag("commitMessageRewording", false);
	}
	
	public void setCommitMessageRewording(boolean commitMessageRewording) {
		this.setFlag("commitMessageRewording", commitMessageRewording);
	}

	public boolean isCommitMessageRewordingConfirmed() {
		return this.getFlag("commitMessageRewordingConfirmed", false);
	}
	
	public void setCommitMessageRewordingConfirmed(boolean commitMessageRewordingConfirmed) {
		this.setFlag("commitMessageRewordingConfirmed", commitMessageRewordingConfirmed);
	}

	public boolean isStashRewording() {
		return this.getFlag("stashRewording", false);
	}
	
	public void setStashRewording(boolean stashRewordingEnabled) {
		this.setFlag("stashRewording", stashRewordingEnabled);
	}
	
	@NotNull
	public AiConcurrency getConcurrency() {
		// With nothing stored, the id defaults to BACKGROUND's id, and BACKGROUND is also passed
		// to fromId as its fallback.
		return AiConcurrency.fromId(
			this.getString("commitMessageGeneration.concurrency", AiConcurrency.BACKGROUND.getId()),
			AiConcurrency.BACKGROUND
		);
	}

	public void setConcurrency(@NotNull AiConcurrency concurrency) {
		this.setString("commitMessageGeneration.concurrency", concurrency.getId());
	}
	
	public void setTriggerEnabled(String llmId, boolean triggerActive) {
		this.setFlag(triggerKey(llmId), triggerActive);
	}
	
	public boolean isTriggerEnabled(String llmId) {
		// Each LLM id has its own flag, and a flag never set reads as false.
		return this.getFlag(triggerKey(llmId), false);
	}
	
	public String getActiveGenerator() {
		// Returns the empty string, not null, when no generator has been chosen.
		return this.getString("commitMessageGeneration.active", "");
	}

	public void setActiveGenerator(@NotNull String llmId) {
		this.setString("commitMessageGeneration.active", llmId);
	}

	@Nullable
	public String getLastApplied(@NotNull Model model) {
		// Null means nothing has been recorded for this model; entries are keyed by the model's
		// id.
		return this.getString(lastAppliedKey(model), null);
	}

	/**
	 * @see #getLastApplied(Model)
	 */
	public void setLastApplied(@NotNull Model model, @NotNull String llmId) {
		this.setString(lastAppliedKey(model), llmId);
	}

	public boolean isPreferGlobalConfiguration() {
		return this.getFlag("preferGlobalConfiguration", true);
	}

	public void setPreferGlobalConfiguration(boolean preferGlobal) {
		this.setFlag("preferGlobalConfiguration", preferGlobal);
	}

	@NotNull
	public LlmConsent getConsent(@NotNull Path repositoryFolder, @NotNull ConsentStore llm) {
		String key = this.consentKey(repositoryFolder, llm);
		if(this.grantedRepos.contains(key))
			return LlmConsent.granted;
		else
			return this.deniedRepos.contains(key) ? LlmConsent.denied : LlmConsent.undecided;
	}
	
	public void setConsent(@NotNull Path repositoryFolder, @NotNull ConsentStore llm, @NotNull LlmConsent consent) {
		// These track whether any add or remove actually changed a set, so the store is rewritten
		// only on a real change. For example, granting an already granted key makes add return
		// false and remove return false, and nothing is saved.
		boolean grantedModified = false;
		boolean deniedModified = false;
		
		String key = this.consentKey(repositoryFolder, llm);
		switch(consent) {
			case granted:
				grantedModified = this.grantedRepos.add(key);
				deniedModified = this.deniedRepos.remove(key);
				break;
			case denied:
				grantedModified = this.grantedRepos.remove(key);
				deniedModified = this.deniedRepos.add(key);
				break;
			case undecided:
				grantedModified = this.grantedRepos.remove(key);
				deniedModified = this.deniedRepos.remove(key);
		}
		
		boolean consentModified = grantedModified | deniedModified;
		if(consentModified) {
			// Both lists are rewritten whole from the current sets rather than patched entry by
			// entry.
			SettingsHelper.saveStringList("repoLlmConsentsGranted", Lists.toList(this.grantedRepos), this.store);
			SettingsHelper.saveStringList("repoLlmConsentsDenied", Lists.toList(this.deniedRepos), this.store);
		}
	}

	@NotNull
	public List<AskConfiguration> getAskConfigurations(@NotNull AiConfig config) {
		StoreList list = this.store.getList("askConfigurations");
		if(list == null) {
			// A missing list yields an empty immutable list, so callers must not add to the
			// result.
			return List.of();
		} else {
			List<AskConfiguration> result = new ArrayList<>();
			// Inside the lambda, return skips only the current entry. Entries missing a prompt or
			// an llm id, or naming an id absent from config.getLlms(), are silently dropped.
			list.forEach(value -> {
				String prompt = value.getString("prompt", null);
				if(prompt == null)
					return;

				String llmId = value.getString("llm", null);
				if(llmId == null)
					return;

				// Uses the first LLM whose id matches, so duplicate ids in the config resolve to
				// the earliest.
				ConsentStore llm = config.getLlms().stream().filter(candidate -> candidate.getId().equals(llmId)).findFirst().orElse(null);
				if(llm == null)
					return;

				boolean runInBackground = value.getBoolean("runInBackground", false);
				boolean preferMultiOverDiffMode = value.getBoolean("preferMultiOverDiffMode", false);
				// The three integer limits default to -1 when absent, matching what
				// saveAskConfiguration stores for unset values.
				int diffSizeLimit = value.getInt("diffSizeLimit", -1);
				int diffContextLines = value.getInt("diffContextLines", -1);
				int timeout = value.getInt("timeout", -1);
				boolean debug = value.getBoolean("debug", false);
				result.add(new AskConfiguration(prompt, llm, runInBackground, preferMultiOverDiffMode, diffSizeLimit, diffContextLines, timeout, debug));
			});
			return result;
		}
	}

	public void saveAskConfiguration(@NotNull AskConfiguration config) {
		StoreList list = this.store.getOrCreateList("askConfigurations");
		// An entry is reused when its stored prompt equals this config's prompt, so a given prompt
		// maps to a single list entry.
		SettingsStore configEntry = list.findOrCreate(value -> config.getPrompt().equals(value.getString("prompt", null)), value -> {});
		
		// move the entry to the top of the list
		list.remove(configEntry);
		// Removing the entry before inserting it keeps only one copy, and getAskConfigurations
		// then returns this configuration first.
		list.insert(0, configEntry);

		int diffSizeLimit = config.diffSizeLimit;
		int diffContextLines = config.diffContextLines;
		int timeout = config.timeout;
		boolean debug = config.debug;

		// Every field is overwritten, including the llm id, so the entry always reflects the
		// configuration saved last for its prompt.
		configEntry.setString("prompt", config.prompt);
		configEntry.setString("llm", config.llm.getId());
		configEntry.setBoolean("runInBackground", config.isRunInBackground());
		configEntry.setBoolean("preferMultiOverDiffMode", config.isPreferMultiOverDiffMode());
		configEntry.setInt("diffSizeLimit", diffSizeLimit);
		configEntry.setInt("diffContextLines", diffContextLines);
		configEntry.setInt("timeout", timeout);
		configEntry.setBoolean("debug", debug);
	}

	/**
	 * @return key made of the absolute repository path and the LLM provider's id, separated by a tab
	 */
	private String consentKey(@NotNull Path repositoryFolder, @NotNull ConsentStore llm) {
		// Requires an absolute path, so the key does not depend on the current working directory.
		Checks.assertTrue(repositoryFolder.isAbsolute());
		LlmProvider provider = llm.getProvider();
		// Consent is per provider rather than per LLM, so LLMs sharing a provider share one
		// consent. For example, repository folder /work/repo and provider id p1 give the key
		// "/work/repo<TAB>p1".
		return repositoryFolder.toString() + "\t" + provider.getId();
	}

	private boolean getFlag(@NotNull String key, boolean def) {
		return this.store.getBoolean(key, def);
	}

	/**
	 * Casts the store to WritableSettingsStore and writes through a BooleanSettingTask, so the
	 * store must be writable.
	 */
	private void setFlag(@NotNull String key, boolean value) {
		((WritableSettingsStore)this.store).write(new BooleanSettingTask(this, key, value));
	}

	/**
	 * The contract means a non-null default always yields a non-null result, which is why
	 * getActiveGenerator and getConcurrency never return null.
	 */
	@Nullable
	@Contract("_, !null -> !null")
	private String getString(@NotNull String key, @Nullable String def) {
		return this.store.getString(key, def);
	}

	/**
	 * Writes through a StringSettingTask, with the same writable-store requirement as setFlag.
	 */
	private void setString(@NotNull String key, @NotNull String value) {
		((WritableSettingsStore)this.store).write(new StringSettingTask(this, key, value));
	}

	@NotNull
	private static String lastAppliedKey(@NotNull Model model) {
		// For example, a model whose id is m1 is stored under
		// "commitMessageGeneration.lastApplied.m1".
		return "commitMessageGeneration.lastApplied." + model.getId();
	}

	@NotNull
	private static String triggerKey(String llmId) {
		// The LLM id is escaped before being appended to the prefix. Flags already stored are
		// found only while this exact key text stays the same.
		return "tigger" + StringUtil.escape(llmId);
	}

}
