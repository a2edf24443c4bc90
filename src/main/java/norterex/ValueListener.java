package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback interface notified when a string-keyed value is set or cleared, each call carrying an
 * int.
 */
public interface ValueListener {
    void onSet(@NotNull String s, int denominator);

    void onClear(@NotNull String s, int generation);
}
