package norterex;

import java.io.IOException;

@FunctionalInterface
public interface Action2 {
    void run() throws IOException;
}
