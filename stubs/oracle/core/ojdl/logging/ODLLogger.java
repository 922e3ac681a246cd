// Stand-in for the diagnostic logger, which can't be had here: it hands every record on to the
// java.util.logging logger of the same name.
package oracle.core.ojdl.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ODLLogger {

    private final Logger logger;

    private ODLLogger(Logger logger) {
        this.logger = logger;
    }

    public static ODLLogger getODLLogger(String name) {
        return new ODLLogger(Logger.getLogger(name));
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Object param, Throwable thrown) {
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(logger.getName());
        record.setParameters(new Object[] { param });
        record.setThrown(thrown);
        logger.log(record);
    }
}
