package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories a hosting account has access to, as loaded from the provider.
 */
public final class RefsResult {
  @NotNull private final List refs;

  public RefsResult(@NotNull List refs) {
    this.refs = refs;
  }

  @NotNull
  public List getRefs() {
    return refs;
  }
}
