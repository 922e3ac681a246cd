/*
 * Runs the scripting API outside dev mode, where its connection, home directories and database
 * type come from the tests' registry file rather than from a connection passed in. Each test
 * builds a new API and closes its logger and connection afterwards. The logging tests read
 * per-load files under target/logs and check what each load's logging level lets through.
 */
package com.brinera.aif.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.aif.TestDatabase;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The API in server mode: its connection and homes come from the tests' registry (no server.name, so
 * its first web app), and it logs to the process's own log file.
 */
class ApiServerModeTest {

	private API api;

	@BeforeAll
	static void loadSchema() throws Exception {
		TestDatabase.reset();
	}

	@BeforeEach
	void createApi() {
		api = new API();
	}

	@AfterEach
	void close() throws Exception {
		api.closeLogger();
		api.closeConnection();
	}

	/**
	 * A load's log file lives under basedir, which defaults to the working directory, and a
	 * missing file gives an empty list. Reading it as ISO-8859-1 means the Zürich line matches
	 * only if the process wrote in that encoding.
	 */
	private static List<String> logLines(int loadId) throws Exception {
		Path file = Paths.get(System.getProperty("basedir", "."), "target", "logs", loadId + ".log");
		return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.ISO_8859_1) : List.of();
	}

	@Test
	void contextComesThroughTheRegistryConnection() throws Exception {
		Map context = api.initContext(new BigDecimal(1001));
		assertEquals(new BigDecimal(1001), context.get("LOADID"));
		assertEquals("/epm/EPMSystem11R1", context.get("EPMORACLEHOME"));
		assertEquals("/epm/user_projects/epmsystem1", context.get("EPMORACLEINSTANCEHOME"));
		// The batch script directory follows the registry's instance home /epm/instance1, while
		// EPMORACLEINSTANCEHOME in the context keeps another value.
		assertEquals("/epm/instance1/FinancialDataQuality", context.get("BATCHSCRIPTDIR"));
		assertEquals("January 2026", context.get("PERIODNAME"));
	}

	@Test
	void processLogFileTakesTheLevelAndEncodingOfTheProcess() throws Exception {
		api.initContext(new BigDecimal(1001));
		api.log("Zürich loaded");
		api.logInfo("info line");
		api.logFatal("fatal line");
		api.writeToProcessLogsFile(new BigDecimal(1001), "own load");
		api.writeToProcessLogsFile(new BigDecimal(1003), "for load 1003");
		api.writeToProcessLogsFile(new BigDecimal(1002), "below the level of load 1002");

		List<String> lines = logLines(1001);
		// The last four lines of 1001's log are the three level calls and the own-load write, in
		// call order. The first check matches the whole line: a timestamp with milliseconds, the
		// level and the [AIF] tag.
		assertTrue(lines.get(lines.size() - 4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} DEBUG \\[AIF\\]: Zürich loaded"), lines.toString());
		assertTrue(lines.get(lines.size() - 3).endsWith(" INFO  [AIF]: info line"));
		assertTrue(lines.get(lines.size() - 2).endsWith(" FATAL [AIF]: fatal line"));
		assertTrue(lines.get(lines.size() - 1).endsWith(" DEBUG [AIF]: own load"));
		List<String> otherLoad = logLines(1003);
		assertTrue(otherLoad.get(otherLoad.size() - 1).endsWith(" DEBUG [AIF]: for load 1003"));
		// The message for 1002 is below that load's level, so it never reaches its file.
		assertFalse(logLines(1002).toString().contains("below the level"));
	}

	@Test
	void unknownLoadIsLoggedToTheLoggerTheScriptSets() throws Exception {
		StringWriter written = new StringWriter();
		// A logger set by the script receives the unknown-load error as an ERROR line. After
		// closeLogger, later errors no longer reach it.
		Logger own = Logger.getLogger("script");
		own.addAppender(new WriterAppender(new SimpleLayout(), written));
		api.setLogger(own);
		assertFalse(api.initContext(new BigDecimal(9999)).containsKey("LOADID"));
		assertTrue(written.toString().startsWith("ERROR - No Details Found for Loadid:9999"), written.toString());
		api.closeLogger();
		api.logError("after closing");
		assertFalse(written.toString().contains("after closing"));
	}

	@Test
	void directoriesComeFromTheProfileAndTheRegistry() throws Exception {
		BigDecimal vision = BigDecimal.ONE;
		assertEquals("/data/vision", api.getDirTopLevel(vision));
		assertEquals("/data/vision/inbox", api.getDirInbox(vision));
		assertEquals("/data/vision/outbox", api.getDirOutbox(vision));
		assertEquals("/data/vision/data/scripts", api.getDirScripts(vision));
		assertEquals("/epm/EPMSystem11R1", api.getEPMOracleHome());
		assertEquals("/epm/instance1", api.getEPMOracleInstanceHome());
		assertEquals("/epm/instance1/FinancialDataQuality", api.getBatchScriptDir());
	}

	@Test
	void databaseTypeComesFromTheRegistryOutsideDevMode() {
		// Outside dev mode the registry's ORACLE type takes precedence over setDBTypeDevMode, so
		// the length function stays LENGTH.
		api.setDBTypeDevMode("MS_SQL_SERVER");
		assertEquals("ORACLE", api.getDBType());
		assertEquals("LENGTH", api.getDBProperties().get("LENGTH_FUNCTION"));
	}
}
