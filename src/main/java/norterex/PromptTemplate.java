package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The prompt an LLM is asked with. A template names the values it needs by placeholders ({@code {{gitDiff}}});
 * a plain prompt (from a prompt file) gets the values appended.
 */
public final class PromptTemplate {
    @NotNull
    private final String text;
    private final boolean template;

    private PromptTemplate(@NotNull String text, boolean template) {
        this.text = text;
        this.template = template;
    }

    @NotNull
    public static PromptTemplate fromTemplate(@NotNull String text) {
        return new PromptTemplate(text, true);
    }

    @NotNull
    public static PromptTemplate fromFile(@NotNull String text) {
        return new PromptTemplate(text, false);
    }

    /** The placeholder of the value in a template. */
    @NotNull
    public static String placeholder(@NotNull String name) {
        return "{{" + name + "}}";
    }

    /** The placeholder in the old syntax, which is no longer supported. */
    @NotNull
    public static String placeholderText(@NotNull String name) {
        return "${" + name + "}";
    }

    /** The prompt with the values filled in. */
    @NotNull
    public String render(@NotNull Map<String, String> values) {
        if (template) {
            String result = text;
            for (Map.Entry<String, String> entry : values.entrySet()) {
                result = result.replace(placeholder(entry.getKey()), entry.getValue());
            }
            return result;
        }
        final StringBuilder result = new StringBuilder(text);
        for (String value : values.values()) {
            result.append("\n\n").append(value);
        }
        return result.toString();
    }

    /** Whether the prompt contains the value; a plain prompt gets all values. */
    public boolean uses(@NotNull String name) {
        return !template || text.contains(placeholder(name));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PromptTemplate other && template == other.template && text.equals(other.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode() * 31 + (template ? 1 : 0);
    }
}
