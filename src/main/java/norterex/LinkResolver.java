package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkResolver {
  public Object getLinkId(Linkable linkable, int n, int n2,
                          ContextResolver contextResolver, @NotNull GraphPanel graphPanel,
                          @NotNull LinkSelection selection, int n3);
}
