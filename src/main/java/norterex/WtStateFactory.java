package norterex;

import org.jetbrains.annotations.NotNull;

public interface WtStateFactory {

    WtState createWtState(@NotNull LogState state);

}
