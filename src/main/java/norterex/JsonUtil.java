package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads typed values from the JSON answers of the hosting providers' REST APIs by slash-separated paths.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    @Nullable
    public static <T> T get(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return JsonPaths.find(json, path, type);
    }

    @Nullable
    public static <T> T getOptional(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return JsonPaths.find(json, path, type);
    }

    @Nullable
    public static <T> T optional(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return JsonPaths.find(json, path, type);
    }

    /**
     * @throws IllegalArgumentException when the value is missing or has another type
     */
    @NotNull
    public static <T> T getRequired(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return JsonPaths.getRequired(json, path, type);
    }

    @NotNull
    public static <T> T required(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return JsonPaths.getRequired(json, path, type);
    }

    @NotNull
    public static <T> T getField(@Nullable Map<?, ?> json, @NotNull String path, @NotNull Class<T> type) {
        return JsonPaths.getRequired(json, path, type);
    }

    /**
     * @return a JSON object holding only the given entry
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public static JSONObject wrap(@NotNull String key, @Nullable Object value) {
        final JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }
}
