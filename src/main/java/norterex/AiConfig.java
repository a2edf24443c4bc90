/*
 * Builds an immutable AI configuration in one pass over parsed config sections: LLM endpoints
 * first, then commit-message, stash-rewording and commit-annotation entries that each name one of
 * those LLMs, and finally an availability flag derived from where norterex-ai-* entries came from.
 * load must read the LLM sections before the others, because readLlm resolves references against
 * the list built so far. In each feature section, the section-level keys (name null) supply
 * defaults that its named subsections override. Accessors expose the copied lists, and
 * getPromptsByNotesRef turns annotations into note configurations keyed by notes ref.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Immutable AI feature configuration assembled from config blocks.
 */
public class AiConfig {
	/** Notes ref for freeform AI questions. */
	public static final ContextRef ASK_REF = ContextRef.of("norterex/ai/ask");
	/**
	 * Default reword mode for commit messages when no promptMarkerReplacement key is set at
	 * section or subsection level.
	 */
	private static final AiRewordMode MARKER =
		AiRewordMode.MARKER_ONLY;
	/**
	 * Configuration with no LLMs, features or stash rewording, using the same fallbacks load
	 * applies: 8192 max diff size, 3 context lines, a 60 timeout and availability missing.
	 */
	public static AiConfig EMPTY = new AiConfig(
		List.of(), List.of(), List.of(), null,
		8192, 3,
		60,
		AiAvailability.missing);

	/** Immutable snapshot. */
	private final List<ConsentStore> llms;
	private final List<CommitMessageConfig> commitMessages;
	private final List<AnnotationConfig> annotations;
	/**
	 * Null unless the stash-rewording section is explicitly enabled.
	 */
	@Nullable private final RewordingPrompt stashRewording;

	/**
	 * These three top-level values come from the commit-annotation section-level defaults, not
	 * from the commit-message or stash sections.
	 */
	private final int maxDiffSize;
	/**
	 * Null when no non-negative diffContextLines was configured; getDiffContextLines then reports
	 * 3.
	 */
	@Nullable private final Integer diffContextLines;
	/**
	 * Kept in seconds as read from config, unlike the per-annotation timeout, which load converts
	 * to milliseconds.
	 */
	private final int timeout;

	@NotNull private final AiAvailability availability;

	/**
	 * Loads the AI configuration from parsed config blocks.
	 *
	 * @param config parsed config blocks
	 * @param source config source used to resolve prompt files
	 * @return loaded AI configuration
	 * @throws ConfigException if the config contains invalid AI settings
	 */
	@SneakyThrows
	public static @NotNull AiConfig load(
		@NotNull Config config,
		@NotNull ConfigContext source) throws ConfigException
	{
		var llms = new ArrayList<ConsentStore>();
		// Both section spellings feed one list, norterex-ai-llm entries first, so if two entries
		// share a name, readLlm's first match picks the norterex-ai-llm one.
		for(var type: List.of("norterex-ai-llm", "ai-llm")) {
			for(var name: config.getSubsections(type)) {
				final var provider = LlmProvider.forId(
					config.getRequiredString(type, name, "type"));

				// An explicit url wins over the provider's base URI; see resolveUrl for the order.
				final URI url = resolveUrl(config, type, name, "url", provider);
				final String apiValue = config.findValue(type, name, "api");
				// An absent api stays null here rather than becoming AiApi.DEFAULT_API.
				final AiApi api = apiValue != null
					? AiApi.parse(apiValue)
					: null;
				final String urlQueryParams =
					config.findValue(type, name, "urlQueryParams");
				final String responseFilterString =
					config.findValue(type, name, "responseFilter");
				final ResponseFilter responseFilter =
					responseFilterString != null ? ResponseFilter.parse(responseFilterString) : null;
				// Presets such as ${generic} are replaced by the provider's model before the entry
				// is built.
				final String model = resolveModel(
					config.getRequiredString(type, name, "model"), provider);
				final String apiKey =
					config.findValue(type, name, "apiKey");
				final String parameters =
					config.findValue(type, name, "parameters");
				
				final boolean enabled =
					config.getBooleanOrDefault(type, name, "enabled", true);
				// Disabled entries are skipped only after type, url, api, responseFilter and model
				// have been parsed, so a malformed disabled entry still fails the load; they never
				// enter the list, so features naming them fail in readLlm.
				if(!enabled) continue;

				final Map<String,Object> parameterMap = new HashMap<>();
				if(parameters != null) {
					final Object parameterObject;
					try {
						parameterObject = new JSONParser().parse(parameters);
					} catch(ParseException e) {
						throw new ConfigException(
							"Invalid parameter specification '" + parameters + "'"
								+ "", e);
					}

					// Only a JSON object is accepted: {"temperature":0.2} yields one map entry,
					// while an array such as [1] or a bare number throws.
					if(!(parameterObject instanceof JSONObject json)) {
						throw new ConfigException(
							"Invalid parameter specification '" + parameters +
							"'");
					}

					parameterMap.putAll(json);
				}

				final var llm = new ConsentStore(
					name,
					provider,
					url, urlQueryParams,
					api,
					apiKey, model,
					responseFilter,
					parameterMap);

				// Validate query params and URL structure
				try {
					// Building a URI with an empty path checks the base URL plus urlQueryParams
					// now, so a bad query string fails at load time rather than at the first
					// request.
					llm.buildUri("");
				} catch(URISyntaxException e) {
					throw new ConfigException("Invalid URL or query parameter " +
						"for '" + name + "': " + e.getMessage(), e);
				}

				llms.add(llm);
			}
		}

		final var commitMessages = new ArrayList<CommitMessageConfig>();
		// Filled at most once, from the first commit-message spelling that has no subsections and
		// is enabled, and used only if no named subsection produced an entry.
		final var fallbackCommitMessages = new ArrayList<CommitMessageConfig>();
		boolean autoTransferOptions = false;
		for(var type: List.of("norterex-ai-commit-message", "ai-commit-message")) {
			autoTransferOptions =
				config.getBoolean(type, "autoTransferOptions", autoTransferOptions);

			// Section-level keys of this spelling become the defaults for its own subsections;
			// they do not carry over to the other spelling.
			final var defaultMaxDiffSize = readMaxDiffSize(type, null, config, 8192);
			final Integer defaultContextLines =
				readDiffContextLines(type, ((String)null), config, null);
			final var defaultRewordMode =
				readMarker(type, null, config, MARKER);
			final var defaultEnabled = readEnabled(type, null, config, true);
			final var defaultDebug = readDebug(type, null, config, false);

			final var names = config.getSubsections(type);
			// With no subsections and LLMs A and B, two entries named A and B are prepared with
			// MERGE mode and the default prompt; the other spelling then finds the list non-empty
			// and adds nothing.
			if(names.size() < 1) {
				if(defaultEnabled &&
					fallbackCommitMessages.isEmpty())
				{
					for(final var llm: llms) {
						fallbackCommitMessages.add(
							new CommitMessageConfig(
								llm.name,
								llm,
								AiMergeMode.MERGE,
								defaultMaxDiffSize,
								defaultContextLines,
								defaultRewordMode,
								defaultDebug,
								CommitMessageConfig.DEFAULT_PROMPT));
					}
				}
				continue;
			}
			for(var name: names) {
				final var mode = AiMergeMode.fromValue(
					config.findValue(type, name, "mode"), AiMergeMode.MERGE);
				final var maxDiffSize =
					readMaxDiffSize(type, name, config, defaultMaxDiffSize);
				final Integer diffContextLines =
					readDiffContextLines(type, name, config, defaultContextLines);
				final var debug = readDebug(type, name, config, defaultDebug);
				final var enabled = readEnabled(type, name, config, defaultEnabled);
				// Disabled subsections are skipped before readLlm, so they may name an unknown LLM
				// without error.
				if(!enabled) continue;

				final var llm = readLlm(type, name, config, llms);
				// The prompt is optional here; null falls back to
				// CommitMessageConfig.DEFAULT_PROMPT.
				final var prompt = readPrompt(type, name, config, source, false);
				final var rewordMode = readMarker(type, name, config, defaultRewordMode);
				commitMessages.add(
					new CommitMessageConfig(
						name,
						llm,
						mode,
						maxDiffSize,
						diffContextLines,
						rewordMode,
						debug,
						prompt != null ? prompt : CommitMessageConfig.DEFAULT_PROMPT));
			}
		}
		if(commitMessages.isEmpty()) {
			// No explicit commit message configurations: use one per LLM.
			commitMessages.addAll(fallbackCommitMessages);
		}

		RewordingPrompt stashRewording = null;
		final var stashType =
			"norterex-ai-stash-rewording";
		// Stash rewording stays off unless enabled is set, and only section-level keys are read
		// because the name is null; its prompt may remain null.
		final var stashEnabled =
			readEnabled(stashType, null, config, false);
		if(stashEnabled) {
			final var stashMaxDiffSize =
				readMaxDiffSize(stashType, null, config, 8192);
			final Integer stashContextLines =
				readDiffContextLines(stashType, ((String)null), config, null);
			final var stashDebug =
				readDebug(stashType, null, config, false);

			final String stashName = null;
			final var stashLlm =
				readLlm(stashType, stashName, config, llms);

			final var stashPrompt =
				readPrompt(stashType, stashName, config, source, false);
			stashRewording = new RewordingPrompt(
				stashLlm,
				stashMaxDiffSize,
				stashContextLines,
				stashDebug,
				stashPrompt);
		}

		final var annotations = new ArrayList<AnnotationConfig>();
		// Unlike the other features, only the norterex-ai- spelling is read for annotations.
		final var type = "norterex-ai-commit-annotation";
		final var defaultMode = readAnnotationMode(type, null, config, AnnotationMode.INTERACTIVE);
		final var defaultDiff = readAnnotationDiff(type, null, config, AnnotationDiffMode.PER_COMMIT);
		final var defaultMaxDiffSize = readMaxDiffSize(type, null, config, 8192);
		final Integer defaultContextLines =
			readDiffContextLines(type, ((String)null), config, null);
		final var defaultTimeout = readTimeout(type, null, config, 60);
		final var defaultEnabled = readEnabled(type, null, config, true);
		final var defaultDebug = readDebug(type, null, config, false);

		final var names = config.getSubsections(type);
		// Collects the refs of enabled annotations so that a second use of one can be rejected.
		final var notesRefs = new HashSet<ContextRef>();
		for(var name: names) {
			final var mode =
				readAnnotationMode(type, name, config, defaultMode);
			final var diff =
				readAnnotationDiff(type, name, config, defaultDiff);
			final var maxDiffSize =
				readMaxDiffSize(type, name, config, defaultMaxDiffSize);
			final Integer diffContextLines =
				readDiffContextLines(type, name, config, defaultContextLines);
			final var autoStart =
				config.getBooleanOrDefault(type, name, "autoStart", false);
			final var timeout = readTimeout(type, name, config, defaultTimeout);
			final var debug = readDebug(type, name, config, defaultDebug);
			final var enabled = readEnabled(type, name, config, defaultEnabled);
			if(!enabled) continue;

			final var llm = readLlm(type, name, config, llms);
			// The prompt is required here, so a missing prompt key fails the load.
			final var prompt = readPrompt(type, name, config, source, true);

			// title defaults to the subsection name, and notesTitle defaults to title.
			final var title =
				config.getStringOrDefault(type, name, "title", name);
			final String notesTitle =
				config.getStringOrDefault(type, name, "notesTitle", title);
			final var notesRef =
				NoteConfigs.readRef(type, name, "notesRef", null, config);
			// HashSet.add returns false for a ref already taken by an earlier enabled annotation,
			// which fails the load; annotations without a notesRef are not checked.
			if(notesRef != null && !notesRefs.add(notesRef)) {
				throw new ConfigException(
					"For commit annotation '" + name + "' an already used 'notesRef' is configured.");
			}
			final Integer notesColor =
				NoteConfigs.parseColor(config.findValue(type, name, "notesColor"));
			// All three regexes are optional and compiled with DOTALL.
			final var notesGraphMessagePattern =
				compilePattern(
					type, name, "notesGraphMessageRegex", config, false);
			final var matchCommitMessagePattern =
				compilePattern(
					type, name, "matchCommitMessageRegex", config, false);
			final var resolveNotePattern =
				compilePattern(
					type, name, "resolveNoteRegex", config, false);

			// timeout is converted from seconds to milliseconds here, so the default 60 becomes
			// 60000.
			annotations.add(
				new AnnotationConfig(
					name,
					title,
					llm,
					mode,
					diff,
					maxDiffSize,
					notesTitle,
					diffContextLines,
					notesRef,
					notesColor,
					notesGraphMessagePattern,
					prompt,
					matchCommitMessagePattern,
					resolveNotePattern,
					autoStart,
					timeout * 1_000, // config is in seconds
					debug));
		}

		// Availability scans every raw entry, enabled or not; only sections starting with
		// norterex-ai- count, so ai-llm or ai-commit-message sections alone leave it missing.
		final var anyNorterexAi = new BooleanFlag();
		final var allGenerated = new BooleanFlag(true);
		config.forEachEntry((section, subsection, key, value, source1, file) -> {
			if(!section.startsWith("norterex-ai-")) return;
			anyNorterexAi.set(true);
			// Stays true only while every counted entry comes from a source ending with
			// norterex-ai; a null source or a single entry from another source makes the result
			// present.
			allGenerated.set(
				allGenerated.get() && source1 != null && source1.endsWith("norterex-ai"));
		});
		final AiAvailability availability;
		if(!anyNorterexAi.get()) {
			availability = AiAvailability.missing;
		} else if(allGenerated.get()) {
			availability = AiAvailability.generated;
		} else {
			availability = AiAvailability.present;
		}

		// The top-level limits reuse the annotation section defaults computed above.
		return new AiConfig(
			llms,
			commitMessages,
			annotations,
			stashRewording,
			defaultMaxDiffSize,
			defaultContextLines,
			defaultTimeout,
			availability);
	}

	private AiConfig(
		List<ConsentStore> llms,
		List<CommitMessageConfig> commitMessages,
		List<AnnotationConfig> annotations,
		@Nullable RewordingPrompt stashRewording,
		int maxDiffSize,
		@Nullable Integer diffContextLines,
		int timeout,
		@NotNull AiAvailability availability)
	{
		// List.copyOf makes the snapshots unmodifiable, so later changes to load's working lists
		// cannot leak in.
		this.llms = List.copyOf(llms);
		this.commitMessages = List.copyOf(commitMessages);
		this.annotations = List.copyOf(annotations);
		this.stashRewording = stashRewording;
		this.maxDiffSize = maxDiffSize;
		this.diffContextLines = diffContextLines;
		this.timeout = timeout;
		this.availability = availability;
	}

	public List<ConsentStore> getLlms() { return llms; }
	public List<CommitMessageConfig> getCommitMessages() { return commitMessages; }
	public List<AnnotationConfig> getAnnotations() { return annotations; }

	/**
	 * Collects the non-null notes refs of enabled annotations in configuration order.
	 */
	public List getNotesRefs() {
		return annotations.stream()
			.map(annotation -> annotation.getNotesRef())
			.filter(notesRef -> notesRef != null)
			.collect(Collectors.toList());
	}

	public @Nullable RewordingPrompt getStashRewording() { return stashRewording; }

	public int getMaxDiffSize() { return maxDiffSize; }
	public int getDiffContextLines() {
		// A null value means nothing non-negative was configured, so 3 context lines are used.
		return diffContextLines != null ? diffContextLines : 3;
	}
	public int getTimeout() { return timeout; }

	public @NotNull AiAvailability getAvailability() { return availability; }

	/**
	 * Returns note configurations keyed by notes ref for AI-backed notes.
	 * Ensures the Ask AI entry is present and maps annotation titles and colors.
	 */
	public NoteConfigs getPromptsByNotesRef() {
		// The insertion order follows the annotations, so NoteConfigs receives entries in
		// configuration order.
		final var notesRefPrompts =
			new LinkedHashMap<ContextRef,AskPrompt>();
		for(final var annotation: annotations) {
			final var notesRef =
				annotation.notesRef;
			final var notesTitle =
				annotation.notesTitle;
			// Annotations without a notesRef get no note entry.
			if(notesTitle == null || notesRef == null) continue;
			notesRefPrompts.put(
				notesRef,
				new AskPrompt(
					notesTitle,
					notesRef,
					annotation.getNotesGraphMessagePattern(),
					annotation.notesColor));
		}
		// Ask AI is appended last unless an annotation already claims ASK_REF, in which case that
		// annotation's title, pattern and color stay.
		if(!notesRefPrompts.containsKey(ASK_REF)) {
			notesRefPrompts.put(
				ASK_REF,
				new AskPrompt("Ask AI", ASK_REF, null, null));
		}
		return NoteConfigs.of(notesRefPrompts);
	}

	private static @NotNull String resolveModel(
		@NotNull String configModel,
		@NotNull LlmProvider provider)
			throws ConfigException
	{
		// Only values wrapped in ${ and } are presets; for example my-model is returned unchanged,
		// while ${fast} throws below.
		if(!configModel.startsWith("${") || !configModel.endsWith("}")) {
			return configModel;
		}

		final String model = switch(configModel) {
			case "${generic}" -> provider.getDefaultModel();
			case "${reasoning}" -> provider.getReasoningModel();
			default -> throw new ConfigException(
				"Invalid model preset '" + configModel + "'");
		};
		// A preset that the provider leaves undefined is reported here rather than passed on as
		// null.
		if(model == null) {
			throw new ConfigException(
				"Provider '" + provider.id + "' does not support default model '" + configModel + "'");
		}
		return model;
	}

	private static @NotNull ConsentStore readLlm(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		List<ConsentStore> llms)
			throws ConfigException
	{
		// Lookup is by exact name against the enabled LLMs already loaded, so a disabled or
		// misspelled LLM fails with not found.
		final var llmName = config.getRequiredString(
			type, name, "llm");
		return llms.stream()
			.filter(llm -> llm.name.equals(llmName))
			.findFirst()
			.orElseThrow(() -> new ConfigException("LLM '" + llmName + "' not found."));
	}

	private static int readMaxDiffSize(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		int defaultMaxDiffSize)
			throws ConfigFileException
	{
		return config.getIntOrDefault(
			type, name, "maxDiffSize", defaultMaxDiffSize);
	}

	private static int readTimeout(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		int defaultTimeout)
			throws ConfigFileException
	{
		return config.getIntOrDefault(
			type, name, "timeout", defaultTimeout);
	}

	private static @Nullable Integer readDiffContextLines(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		@Nullable Integer defaultContextLines)
			throws ConfigFileException
	{
		// Without a default, -1 is requested, and any negative result maps to null; for example
		// diffContextLines = -5 yields null and later 3, while 0 is kept.
		final int contextLines = config.getIntOrDefault(
			type,
			name,
			"diffContextLines",
			defaultContextLines != null ? defaultContextLines : -1);
		return contextLines >= 0 ? contextLines : null;
	}

	@Contract("_, _, _, _, true -> !null")
	private static @Nullable PromptTemplate readPrompt(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		@NotNull ConfigContext source,
		boolean required)
			throws ConfigException
	{
		// The order of precedence is promptTemplate, then promptFile, then the legacy prompt key;
		// the first two both name files, whose contents go to fromTemplate and fromFile
		// respectively.
		final String promptTemplate =
			readPromptFile("promptTemplate", type, name, config, source);
		if(promptTemplate != null) {
			return PromptTemplate.fromTemplate(promptTemplate);
		}
		final String promptFile =
			readPromptFile("promptFile", type, name, config, source);
		if(promptFile != null) {
			return PromptTemplate.fromFile(promptFile);
		}
		// The legacy value itself, not file contents, is handed to fromFile; required only rejects
		// the key being absent.
		final String promptLegacy =
			config.findValue(type, name, "prompt");
		if(promptLegacy == null && required) {
			throw new ConfigException(
				"Missing prompt for " + type + "." + name);
		}
		final String legacy = StringUtil.emptyToNull(promptLegacy);
		return legacy != null ? PromptTemplate.fromFile(legacy) : null;
	}

	private static @Nullable String readPromptFile(
		@NotNull String key,
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		@NotNull ConfigContext source)
			throws ConfigException
	{
		final var promptFile = config.findValue(type, name, key);
		if(promptFile == null) {
			return null;
		}

		// Relative paths resolve against the outermost config file that set the key, with the
		// context's include base also passed to resolveInclude; a source without a file path is
		// rejected.
		final var basePath =
			Assertions.notNull(Config.findOutermostSource(config, type, name, key)).getFilePath();
		if(basePath == null) {
			throw new ConfigException(
				"Can't resolve '" + promptFile + "' against unknown config base file");
		}
		final var includePath =
			FileConfigSource.resolveInclude(promptFile, basePath, source.getIncludeBase());
		if(includePath == null) {
			throw new ConfigException(
				"Can't resolve '" + promptFile + "' against config base file '" + basePath + "'");
		}
		try {
			// Line endings are normalized to LF and surrounding whitespace is trimmed, so CRLF and
			// LF copies of a file give the same prompt.
			return Files.readString(includePath)
				.replace("\r\n", "\n")
				.replace("\r", "\n")
				.trim();
		} catch(IOException e) {
			throw new ConfigException("Failed to read '" + promptFile + "'");
		}
	}

	private static AiRewordMode readMarker(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		@NotNull AiRewordMode defaultMode)
	{
		final var modeName = config.findValue(
			type, name, "promptMarkerReplacement");
		// When the key is absent the default is returned; a present value is parsed by fromValue,
		// which also receives the default.
		if(modeName == null) {
			return defaultMode;
		}
		return AiRewordMode.fromValue(
			modeName, defaultMode);
	}

	private static AnnotationMode readAnnotationMode(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		@NotNull AnnotationMode defaultMode)
			throws ConfigException
	{
		final var mode = config.findValue(
			type, name, "mode");
		// Absent keys fall back to the default, while a present value must match a constant
		// exactly or parse throws.
		if(mode == null) {
			return defaultMode;
		}
		return AnnotationMode.parse(mode);
	}

	private static AnnotationDiffMode readAnnotationDiff(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		@NotNull AnnotationDiffMode defaultDiff)
			throws ConfigException
	{
		final var diff = config.findValue(
			type, name, "diff");
		// Absent keys fall back to the default, while a present value must match a constant
		// exactly or parse throws.
		if(diff == null) {
			return defaultDiff;
		}
		return AnnotationDiffMode.parse(diff);
	}

	private static boolean readDebug(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		boolean defaultDebug)
			throws ConfigFileException
	{
		return config.getBooleanOrDefault(
			type, name, "debug", defaultDebug);
	}

	private static boolean readEnabled(
		@NotNull String type,
		@Nullable String name,
		@NotNull Config config,
		boolean defaultEnabled)
			throws ConfigFileException
	{
		return config.getBooleanOrDefault(
			type, name, "enabled", defaultEnabled);
	}

	/**
	 * An absent key yields null when not required; present values compile with DOTALL so that '.'
	 * also matches line terminators in multi-line text.
	 */
	@Contract("_, _, _, _, true -> !null")
	private static @Nullable Pattern compilePattern(
		@NotNull String type,
		@NotNull String name,
		@NotNull String key,
		@NotNull Config config,
		boolean required)
			throws ConfigException
	{
		final var raw =
			config.findValue(type, name, key);
		if(raw == null) {
			if(!required) {
				return null;
			}

			throw new ConfigException(
				"Missing '" + key + "' for " + type+ "." + name);
		}
		try {
			return Pattern.compile(raw, Pattern.DOTALL);
		} catch(PatternSyntaxException e) {
			throw new ConfigException(e);
		}
	}

	private static @NotNull URI resolveUrl(
		@NotNull Config config,
		String type,
		String name,
		String key,
		@NotNull LlmProvider provider)
			throws ConfigException
	{
		try {
			final var url = config.findValue(type, name, key);
			if(url != null) {
				// Trailing slashes are stripped from an explicit url; for example a value ending
				// in /v1/ becomes /v1.
				return new URI(StringUtil.removeTrailing(url, '/'));
			}

			final URI providerUrl = provider.getBaseUri();
			if(providerUrl != null) {
				return providerUrl;
			}

			// With neither an explicit url nor a provider base URI, getRequiredString is asked for
			// the key; if it returns, GitRuntimeException is thrown.
			config.getRequiredString(type, name, key);
			throw new GitRuntimeException();
		} catch(URISyntaxException e) {
			throw new ConfigException(e);
		}
	}
}
