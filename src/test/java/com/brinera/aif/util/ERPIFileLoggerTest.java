/*
 * Checks the file logger, which is keyed by file name. configLogger opens a file at a profile
 * level and an encoding, the log calls write through it, and closeLogging stops any further
 * writes. The level of each written line is read back from its third space-separated field.
 */
package com.brinera.aif.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ERPIFileLoggerTest {

    /**
     * Logs one message at each level to a new file configured at the given profile level; returns
     * the levels written.
     */
    private static List<String> levelsWritten(String profileLogLevel) throws Exception {
        // A new temp file on each call keeps each level's output apart; the fatal message logged
        // after closeLogging must not appear in it.
        Path file = Files.createTempFile("aif", ".log");
        String name = file.toString();
        ERPIFileLogger.configLogger(name, profileLogLevel, "UTF-8");
        ERPIFileLogger.logDebug("debug", name);
        ERPIFileLogger.logInfo("info", name);
        ERPIFileLogger.logWarn("warn", name);
        ERPIFileLogger.logError("error", name);
        ERPIFileLogger.logFatal("fatal", name);
        ERPIFileLogger.closeLogging(name);
        ERPIFileLogger.logFatal("after closing", name);
        List<String> levels = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            // The date and the time fill the first two fields, so index 2 is the level.
            levels.add(line.split(" ")[2]);
        }
        return levels;
    }

    @Test
    void profileLevelDecidesWhatIsWritten() throws Exception {
        // Profile level n writes the n most severe levels: 0 writes nothing, 1 only FATAL, 3 from
        // WARN up, and 5 everything; null behaves like 5.
        assertEquals(List.of(), levelsWritten("0"));
        assertEquals(List.of("FATAL"), levelsWritten("1"));
        assertEquals(List.of("WARN", "ERROR", "FATAL"), levelsWritten("3"));
        assertEquals(List.of("DEBUG", "INFO", "WARN", "ERROR", "FATAL"), levelsWritten("5"));
        assertEquals(List.of("DEBUG", "INFO", "WARN", "ERROR", "FATAL"), levelsWritten(null));
    }

    @Test
    void configuringAgainAppendsOnceInTheGivenEncoding() throws Exception {
        Path file = Files.createTempFile("aif", ".log");
        String name = file.toString();
        // Configuring the same file twice must not add a second writer, or the info line would
        // appear twice. The file is read back as UTF-16BE to check the encoding.
        ERPIFileLogger.configLogger(name, "4", "UTF-16BE");
        ERPIFileLogger.configLogger(name, "4", "UTF-16BE");
        ERPIFileLogger.logInfo("Café", name);
        ERPIFileLogger.closeLogging(name);
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_16BE);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).matches("\\S+ \\S+ INFO  \\[AIF\\]: Café"), lines.get(0));
    }
}
