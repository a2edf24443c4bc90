package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum RefSortOrder {
    BY_NAME, BY_NAME_NUMBERS_REVERSED, BY_DATE;
}
