// Stand-in for the diagnostic logger's levels, which can't be had here: java.util.logging's levels,
// plus the ERROR level that the project's code names.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

    public static final Level ERROR = new ODLLevel("ERROR", 950);

    private ODLLevel(String name, int value) {
        super(name, value);
    }
}
