package com.brinera.aif.util;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Logger class
 *
 */
public class ERPIFileLogger
{
    /**
     * Profile log level options run from "0" (nothing logged) to "5" (everything down to DEBUG);
     * any other value falls through to Level.ALL.
     */
    private static final String LEVEL_OFF = "0";
    private static final String LEVEL_FATAL = "1";
    private static final String LEVEL_ERROR = "2";
    private static final String LEVEL_WARN = "3";
    private static final String LEVEL_INFO = "4";
    private static final String LEVEL_DEBUG = "5";

    /**
     * This method is used to get Log4J level according to the log level option
     * set in Profile's execution parameter
     *
     * @param logLevelOptionValue a string value which is got from Profile's execution parameter
     * @return Log4J level
     * @throws Exception
     */
    private static Level getAifLogLevel(String logLevelOptionValue)  throws Exception
    {
        // Unknown, empty or null option values keep this default, so the logger records every
        // level rather than failing.
        Level aifLogLevel = Level.ALL;

        if (LEVEL_OFF.equalsIgnoreCase(logLevelOptionValue))
        {
            aifLogLevel = Level.OFF;
        }
        else if (LEVEL_FATAL.equalsIgnoreCase(logLevelOptionValue))
        {
            aifLogLevel = Level.FATAL;
        }
        else if (LEVEL_ERROR.equalsIgnoreCase(logLevelOptionValue))
        {
            aifLogLevel = Level.ERROR;
        }
        else if (LEVEL_WARN.equalsIgnoreCase(logLevelOptionValue))
        {
            aifLogLevel = Level.WARN;
        }
        else if (LEVEL_INFO.equalsIgnoreCase(logLevelOptionValue))
        {
            aifLogLevel = Level.INFO;
        }
        else if (LEVEL_DEBUG.equalsIgnoreCase(logLevelOptionValue))
        {
            aifLogLevel = Level.DEBUG;
        }

        return aifLogLevel;
    }

    /**
     * Get Log4J logger object according to aif log file name
     *
     * @param aifLogfileName
     * @return Log4J logger object
     */
    public static Logger getAIFLogger(String aifLogfileName)
    {
        // The file name doubles as the Log4J logger name, so every call with the same name shares
        // one logger and its appenders.
        return Logger.getLogger(aifLogfileName);
    }

    /**
     * Log messages into aif log file in INFO level
     *
     * @param message
     * @param aifLogfileName
     */
    public static void logInfo(String message, String aifLogfileName)
    {
        Logger logger = getAIFLogger(aifLogfileName);
        if (logger.isInfoEnabled())
        {
            logger.info(message);
        }
    }

    /**
     * Log messages into aif log file in WARN level
     *
     * @param message
     * @param aifLogfileName
     */
    public static void logWarn(String message, String aifLogfileName)
    {
        Logger logger = getAIFLogger(aifLogfileName);
        logger.warn(message);
    }

    /**
     * Log messages into aif log file in ERROR level
     *
     * @param message
     * @param aifLogfileName
     */
    public static void logError(String message, String aifLogfileName)
    {
        Logger logger = getAIFLogger(aifLogfileName);
        logger.error(message);
    }

    /**
     * Log messages into aif log file in FATAL level
     *
     * @param message
     * @param aifLogfileName
     */
    public static void logFatal(String message, String aifLogfileName)
    {
        Logger logger = getAIFLogger(aifLogfileName);
        logger.fatal(message);
    }

    /**
     * Log messages into aif log file in DEBUG level
     *
     * @param message
     * @param aifLogfileName
     */
    public static void logDebug(String message, String aifLogfileName)
    {
        Logger logger = getAIFLogger(aifLogfileName);
        if (logger.isDebugEnabled())
        {
            logger.debug(message);
        }
    }

    /**
     * Config log file according to aif log file name, log level and encoding
     *
     * @param fileName
     * @param profileLogLevel
     * @param encoding
     * @throws Exception
     */
    public static void configLogger(String fileName, String profileLogLevel, String encoding) throws Exception
    {
        Level logLevel = getAifLogLevel(profileLogLevel);
        Logger aifLogger = getAIFLogger(fileName);
        // Appenders are cleared first so that configuring the same file twice does not write each
        // message twice.
        aifLogger.removeAllAppenders();

        // Each line holds the timestamp, the level left-aligned and padded to five characters, the
        // fixed "[AIF]:" tag, the message and a line separator.
        String logPattern = "%d %-5p [AIF]: %m%n";
        Layout logLayout = new PatternLayout(logPattern);

        // This constructor appends to an existing file rather than truncating it.
        FileAppender fileAppender = new FileAppender(logLayout, fileName);
        fileAppender.setEncoding(encoding);
        fileAppender.setName(fileName);
        // Called after the encoding is set so that the file writer is opened with that encoding.
        fileAppender.activateOptions();

        // Additivity is turned off so messages go only to this file and are not repeated by
        // appenders on parent loggers.
        aifLogger.setAdditivity(false);
        aifLogger.setLevel(logLevel);
        aifLogger.addAppender(fileAppender);
    }

    /**
     * Destroy log file appender
     *
     * @param aifLogName
     */
    public static void closeLogging(String aifLogName)
    {
        Logger logger = getAIFLogger(aifLogName);
        // Messages logged after this call reach no appender until configLogger is called again for
        // the same name.
        logger.removeAllAppenders();
    }
}
