package norterex;

import com.miratra.q.core.prop.BooleanProp;
import org.jetbrains.annotations.NotNull;

/**
 * The options of how the commit graph draws its refs.
 */
public final class GraphOptions {
    private static final BooleanProp refOptions = new ShowSignatureStatusProp();

    @NotNull
    public BooleanProp getRefOptions() {
        return refOptions;
    }
}
