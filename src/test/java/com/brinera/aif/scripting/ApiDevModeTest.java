/*
 * Exercises the scripting API in dev mode against the tests' PostgreSQL database. The schema and
 * test data are reloaded once for the class. Each test gets a new API on the aiftest entry of the
 * dev connection file, and that connection is closed after the test. The tests read load contexts,
 * POV and lookup rows, run script SQL with explicit commit and rollback, write logs, messages and
 * parameters, and check counts and exports against the loaded data. Rows written by one test stay
 * visible to later tests, because nothing reloads the data between them.
 */
package com.brinera.aif.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.aif.TestDatabase;
import com.brinera.aif.util.RegistryUtilCore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The API as a script runs it in dev mode, on a connection from a connection file.
 */
class ApiDevModeTest {

	/**
	 * Period keys of the test data; povLookups shows they are the start and end periods of load
	 * 1002.
	 */
	private static final Date JAN = Date.valueOf("2026-01-31");
	private static final Date FEB = Date.valueOf("2026-02-28");

	/**
	 * Absolute path of the dev connection file on the test class path, resolved once so that
	 * getDevTestConn receives a file system path rather than a resource name.
	 */
	private static String connections;
	/**
	 * A new instance for each test, so context or database type set by one test never reaches
	 * another.
	 */
	private API api;

	@BeforeAll
	static void loadSchema() throws Exception {
		TestDatabase.reset();
		// Paths.get over the resource URI works only while the resource is a plain file rather
		// than an entry inside a jar.
		connections = Paths.get(ApiDevModeTest.class.getResource("/dev-connections.txt").toURI()).toString();
	}

	@BeforeEach
	void startDevMode() throws Exception {
		api = devApi();
	}

	@AfterEach
	void closeConnection() throws Exception {
		// Closes the dev connection even when a test fails; scriptSqlCommitsOnlyWhenAsked has
		// already closed it before this runs.
		api.closeConnection();
	}

	/**
	 * Opens a new connection to the aiftest entry and starts dev mode on it; each caller owns that
	 * connection and must release it through closeConnection.
	 */
	private static API devApi() throws Exception {
		API devApi = new API();
		devApi.initializeDevMode(RegistryUtilCore.getDevTestConn(connections, "aiftest"));
		return devApi;
	}

	/**
	 * Reads one load's context on a separate API and closes that API's connection in finally, so
	 * the test's own api keeps its context and no connection is left open if initContext throws.
	 */
	private static Map contextOf(int loadId) throws Exception {
		API loadApi = devApi();
		try {
			return loadApi.initContext(new BigDecimal(loadId));
		} finally {
			loadApi.closeConnection();
		}
	}

	/**
	 * Drains the result set and collects one named column as strings in row order; afterwards the
	 * set is positioned past its last row and cannot be read again.
	 */
	private static List<String> column(ResultSet resultSet, String name) throws Exception {
		List<String> values = new ArrayList<>();
		while (resultSet.next()) {
			values.add(resultSet.getString(name));
		}
		return values;
	}

	/**
	 * Column labels are upper-cased because PostgreSQL reports unquoted names in lower case, and
	 * the expected lists are written in capitals.
	 */
	private static List<String> labels(ResultSet resultSet) throws Exception {
		List<String> labels = new ArrayList<>();
		ResultSetMetaData metaData = resultSet.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			labels.add(metaData.getColumnLabel(i).toUpperCase());
		}
		return labels;
	}

	@Test
	void devModeStartsOnlyOnAnOpenNamedConnection() throws Exception {
		// An unknown entry name and a missing connection file both give null rather than an
		// exception.
		assertNull(RegistryUtilCore.getDevTestConn(connections, "unknown"));
		assertNull(RegistryUtilCore.getDevTestConn("missing-file.txt", "aiftest"));

		Path tokens = Files.createTempFile("tokens", ".txt");
		Files.write(tokens, List.of("other 111", "admin abc123"));
		// The token lookup ignores case: the file holds admin, and asking for ADMIN still finds
		// abc123.
		assertEquals("abc123", RegistryUtilCore.getDevToken(tokens.toString(), "ADMIN"));
		assertNull(RegistryUtilCore.getDevToken(tokens.toString(), "nobody"));

		// Dev mode refuses a null connection with exactly this message, and it also refuses a
		// connection that is already closed.
		Exception refused = assertThrows(Exception.class, () -> new API().initializeDevMode(null));
		assertEquals("Invalid connection passed.", refused.getMessage());
		Connection closed = TestDatabase.connect();
		closed.close();
		assertThrows(Exception.class, () -> new API().initializeDevMode(closed));

		// In dev mode the type set here selects the database properties, so MS_SQL_SERVER gives
		// LEN; ApiServerModeTest shows the registry type taking precedence outside dev mode.
		api.setDBTypeDevMode("MS_SQL_SERVER");
		assertEquals("LEN", api.getDBProperties().get("LENGTH_FUNCTION"));
	}

	@Test
	void contextOfAFileLoadWithTheApplicationsOwnPeriods() throws Exception {
		// Lists every key that initContext returns for file load 1001. The whole map is compared,
		// so any extra or missing key fails the test. PERIODNAME here is the application's own
		// period name, not the Jan-26 description that load 1002 gets.
		Map<String, Object> expected = new HashMap<>();
		expected.put("LOADID", new BigDecimal(1001));
		expected.put("USERNAME", "admin");
		expected.put("LOCKEY", new BigDecimal(10));
		expected.put("USERLOCALE", "fr");
		expected.put("EPMORACLEHOME", "/epm/EPMSystem11R1");
		expected.put("EPMORACLEINSTANCEHOME", "/epm/user_projects/epmsystem1");
		expected.put("BATCHSCRIPTDIR", "/epm/user_projects/epmsystem1/FinancialDataQuality");
		expected.put("RULEID", new BigDecimal(1));
		expected.put("RULENAME", "TexasActuals");
		expected.put("PERIODKEY", JAN);
		expected.put("MULTIPERIODLOAD", "N");
		expected.put("TARGETAPPDB", "Plan1");
		expected.put("FILEDIR", "inbox/texas");
		expected.put("IMPORTFLAG", "Y");
		expected.put("EXPORTFLAG", "N");
		expected.put("IMPORTMODE", "REPLACE");
		expected.put("EXPORTMODE", "STORE_DATA");
		expected.put("CATKEY", new BigDecimal(1));
		expected.put("CATNAME", "Actual");
		expected.put("LOCNAME", "Texas");
		expected.put("IMPORTFORMAT", "TexasFormat");
		expected.put("APPID", new BigDecimal(1));
		expected.put("SOURCEID", new BigDecimal(100));
		expected.put("TARGETAPPNAME", "Vision");
		expected.put("TARGETAPPTYPE", "HPL");
		expected.put("APPROOTDIR", "/data/vision");
		expected.put("INBOXDIR", "/data/vision/inbox");
		expected.put("OUTBOXDIR", "/data/vision/outbox");
		expected.put("SCRIPTSDIR", "/data/vision/data/scripts");
		expected.put("SOURCENAME", "Files");
		expected.put("SOURCETYPE", "file");
		expected.put("FILENAME", "texas.csv");
		expected.put("PERIODNAME", "January 2026");
		assertEquals(expected, api.initContext(new BigDecimal(1001)));
	}

	@Test
	void contextFollowsThePeriodsTargetAndLoadMethod() throws Exception {
		// Load 1002 is a multi-period load to another target database. Its period name is the
		// Jan-26 description and its user's locale is en. It names no file, so the map has no
		// FILENAME key at all.
		Map multiPeriod = contextOf(1002);
		assertEquals("Y", multiPeriod.get("MULTIPERIODLOAD"));
		assertEquals("SampDB", multiPeriod.get("TARGETAPPDB"));
		assertEquals("Jan-26", multiPeriod.get("PERIODNAME"));
		assertEquals("en", multiPeriod.get("USERLOCALE"));
		assertFalse(multiPeriod.containsKey("FILENAME"));

		// Load 1003 resolves its period name to FDM.
		assertEquals("FDM", contextOf(1003).get("PERIODNAME"));
	}

	@Test
	void unknownLoadIsLoggedAndGivesAContextWithoutLoadId() throws Exception {
		// In dev mode initContext reports an unknown load on standard output, so the stream is
		// swapped for a buffer. It is restored in finally, which keeps later output on the console
		// even if the assertion throws.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			assertFalse(api.initContext(new BigDecimal(9999)).containsKey("LOADID"));
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("No Details Found for Loadid:9999"));
	}

	@Test
	void contextOfEachOtherProcessKind() throws Exception {
		// Loads 1004 to 1008 cover a custom script, a metadata load, a batch, a refresh and member
		// maps. The script context also carries SCRIPTFILE and the application root directory.
		Map script = contextOf(1004);
		assertEquals(new BigDecimal(500), script.get("RULEID"));
		assertEquals("Custom script", script.get("RULENAME"));
		assertEquals("scripts/custom.py", script.get("SCRIPTFILE"));
		assertEquals("/data/vision", script.get("APPROOTDIR"));

		Map metadata = contextOf(1005);
		assertEquals("TexasMetadata", metadata.get("RULENAME"));
		assertEquals("Texas", metadata.get("LOCNAME"));
		assertEquals("Files", metadata.get("SOURCENAME"));

		Map batch = contextOf(1006);
		assertEquals("NightlyBatch", batch.get("RULENAME"));
		assertEquals("Vision", batch.get("TARGETAPPNAME"));

		// A refresh without a location takes its application from the process row, also when the
		// same API read another load first.
		assertEquals("Sample", contextOf(1007).get("TARGETAPPNAME"));
		// Reading load 1001 first gives this api a location; reading 1007 afterwards must still
		// give Sample, so nothing from the earlier context carries over.
		api.initContext(new BigDecimal(1001));
		assertEquals("Sample", api.initContext(new BigDecimal(1007)).get("TARGETAPPNAME"));
		Map memberMaps = contextOf(1008);
		assertEquals("Texas", memberMaps.get("LOCNAME"));
		assertEquals("Vision", memberMaps.get("TARGETAPPNAME"));
	}

	@Test
	void povLookups() throws Exception {
		// Each POV getter reads one value: the location key of 1001, the category and the start
		// and end periods of 1002, and the data value YTD of location 20 (Ohio in
		// scriptSqlCommitsOnlyWhenAsked).
		assertEquals(new BigDecimal(10), api.getPOVLocation(new BigDecimal(1001)));
		assertEquals(new BigDecimal(2), api.getPOVCategory(new BigDecimal(1002)));
		assertEquals(JAN, api.getPOVStartPeriod(new BigDecimal(1002)));
		assertEquals(FEB, api.getPOVEndPeriod(new BigDecimal(1002)));
		assertEquals("YTD", api.getPOVDataValue(new BigDecimal(20)));
	}

	@Test
	void categoriesAndPeriodsPreferTheApplicationsTargets() throws Exception {
		// Category 1 maps to the Vision-specific target for Vision and falls back to the global
		// target for Sample.
		assertEquals(List.of("Actual", "Budget"), column(api.getCategoryList(), "CATNAME"));
		assertEquals("ActualVision", api.getCategoryMap(BigDecimal.ONE, "Vision"));
		assertEquals("ActualGlobal", api.getCategoryMap(BigDecimal.ONE, "Sample"));

		assertEquals(List.of("Jan-26", "Feb-26"), column(api.getPeriodList(), "PERIODDESC"));
		// January has a Vision-specific period target, while February falls back to the plain Feb;
		// both share the year target FY26.
		assertEquals(Map.of("PERIODTARGET", "JanVision", "YEARTARGET", "FY26"), api.getPeriodDetail(JAN, "Vision"));
		assertEquals(Map.of("PERIODTARGET", "Feb", "YEARTARGET", "FY26"), api.getPeriodDetail(FEB, "Vision"));
	}

	@Test
	void locationRuleAndImportFormat() throws Exception {
		assertEquals(List.of("Texas"), column(api.getLocationDetails(new BigDecimal(10)), "PARTNAME"));
		assertEquals(List.of("TexasActuals"), column(api.getRuleDetails(BigDecimal.ONE), "RULE_NAME"));
		assertEquals(List.of("TexasFormat"), column(api.getImportFormatDetails("TexasFormat"), "IMPGROUPKEY"));
		assertEquals(List.of("TexasFormat"), column(api.getImportFormatMapDetails("TexasFormat"), "IMPGROUPKEY"));

		// updateImportFormat returns the number of rows changed. The new value is read on a
		// separate connection, so the API must already have committed it.
		assertEquals(1, api.updateImportFormat("OhioFormat", new BigDecimal(1002)));
		assertEquals("OhioFormat", TestDatabase.queryValue("select impgroupkey from aif_bal_rule_loads where loadid = ?", 1002));
	}

	@Test
	void checkGroups() throws Exception {
		// Location 1's check entity group is EG1, whose entity list holds E100; check group 1 and
		// rule group RG1 each give one description.
		assertEquals(List.of("EG1"), column(api.getCheckEntityGroupList(BigDecimal.ONE), "VALENTGROUPKEY"));
		assertEquals(List.of("E100"), column(api.getCheckEntityForGroup("EG1"), "VALENTLISTNAME"));
		assertEquals(List.of("Balance checks"), column(api.getCheckGroup(BigDecimal.ONE), "VALGROUPDESC"));
		assertEquals(List.of("Cash is positive"), column(api.getCheckGroupList("RG1"), "VALRULEDESC"));
	}

	@Test
	void scriptSqlCommitsOnlyWhenAsked() throws Exception {
		api.initContext(new BigDecimal(1001));
		// The last argument is the fetch size; passing 0 still leaves 500 on the statement.
		ResultSet batch = api.executeQuery("select partname from tpovpartition where partitionkey = ?", new Object[] { new BigDecimal(10) }, 0);
		assertEquals(500, batch.getStatement().getFetchSize());
		assertEquals(List.of("Texas"), column(batch, "PARTNAME"));
		// The two-argument overload reads the same way, without a fetch size.
		assertEquals(List.of("Ohio"), column(api.executeQuery("select partname from tpovpartition where partitionkey = ?", new Object[] { new BigDecimal(20) }), "PARTNAME"));

		String insert = "insert into aif_process_logs (process_id, log_message) values (?, ?)";
		BigDecimal processId = new BigDecimal(1099);
		// executeDML returns the row count; with false the insert stays uncommitted, so the
		// rollback discards it.
		assertEquals(1, api.executeDML(insert, new Object[] { processId, "Rolled back" }, false));
		api.rollbackTransaction();
		// With true the insert is committed at once; the next insert waits for commitTransaction.
		api.executeDML(insert, new Object[] { processId, "Committed" }, true);
		api.executeDML(insert, new Object[] { processId, "Committed later" }, false);
		api.commitTransaction();
		// The connection is closed first so that the counts, run on another connection, see only
		// committed rows: two for process 1099 and none with the rolled-back message.
		api.closeConnection();
		assertEquals(2L, TestDatabase.queryValue("select count(*) from aif_process_logs where process_id = ?", 1099));
		assertEquals(0L, TestDatabase.queryValue("select count(*) from aif_process_logs where log_message = ?", "Rolled back"));
	}

	@Test
	void staticStatementsBindEachValueByItsType() throws Exception {
		// One value of each kind the static helpers must bind: a null, a decimal, a date, an int
		// and a timestamp. The casts let PostgreSQL type each parameter, and the additions (1.5 +
		// 1 = 2.5, 41 + 1 = 42) prove the numbers arrive as numbers.
		String sql = "select ?::varchar is null, ?::numeric + 1, ?::date, ?::int + 1, ?::timestamp";
		Object[] values = { null, new BigDecimal("1.5"), JAN, 41, java.sql.Timestamp.valueOf("2026-01-31 10:00:00") };
		try (Connection conn = TestDatabase.connect()) {
			// API.createStatement and RegistryUtilCore.createStatement called with false must bind
			// in the same way, so both statements go through identical checks.
			PreparedStatement[] statements = { API.createStatement(conn, sql, values),
					RegistryUtilCore.createStatement(conn, sql, values, false) };
			for (PreparedStatement statement : statements) {
				ResultSet resultSet = statement.executeQuery();
				assertTrue(resultSet.next());
				assertTrue(resultSet.getBoolean(1));
				assertEquals(new BigDecimal("2.5"), resultSet.getBigDecimal(2));
				assertEquals(JAN, resultSet.getDate(3));
				assertEquals(42, resultSet.getInt(4));
				assertEquals("2026-01-31 10:00:00.0", resultSet.getTimestamp(5).toString());
				// closeStatement closes both the statement and its result set; the
				// RegistryUtilCore version below accepts two nulls without throwing.
				API.closeStatement(statement, resultSet);
				assertTrue(statement.isClosed() && resultSet.isClosed());
			}
			RegistryUtilCore.closeStatement(null, null);
		}
	}

	@Test
	void everyQueryTextRunsOnTheSchema() throws Exception {
		// Runs every public String constant of APIQueries with one null per question mark, so any
		// text that fails to parse against the loaded schema fails this test. Selects are run and
		// closed. Other statements go through executeDML uncommitted and are rolled back at the
		// end, which leaves the data unchanged.
		for (Field field : APIQueries.class.getFields()) {
			String sql = (String) field.get(null);
			// Counts question marks as the characters lost when they are removed; for example, a
			// text with two of them gives an array of two nulls.
			Object[] nulls = new Object[sql.length() - sql.replace("?", "").length()];
			if (sql.trim().toLowerCase().startsWith("select")) {
				api.executeQuery(sql, nulls).close();
			} else {
				api.executeDML(sql, nulls, false);
			}
		}
		api.rollbackTransaction();
	}

	@Test
	void databaseLogComesBackInSequence() throws Exception {
		// Messages logged with a context belong to load 1005. They are written with sequence 2
		// before sequence 1, yet getCustomDBLog returns them in sequence order.
		api.initContext(new BigDecimal(1005));
		api.logDB("SCRIPT", "second", 2, "Second message");
		api.logDB("SCRIPT", "first", 1, "First message");
		// writeToProcessLogsDB names its own load, so this message appears only under load 1003
		// and not in the context's log.
		api.writeToProcessLogsDB(new BigDecimal(1003), "SCRIPT", "other", 1, "For another load");
		api.commitTransaction();
		assertEquals(List.of("First message", "Second message"), column(api.getCustomDBLog(), "LOG_MESSAGE"));
		assertEquals(List.of("For another load"), column(api.getCustomDBLog(new BigDecimal(1003)), "LOG_MESSAGE"));

		// showCustomDBLog stores a parameter with paramid -1 whose value LOG_DB is then read back
		// for the process.
		api.showCustomDBLog();
		assertEquals("LOG_DB", TestDatabase.queryValue("select paramvalue from aif_process_parameters where process_id = ? and paramid = ?", 1005, -1));
	}

	@Test
	void scriptParametersLeaveOutUiRows() throws Exception {
		// Only ENTITY and YEAR are listed for load 1004. The context-bound variants give the same
		// names and values, and an unknown name gives null.
		assertEquals(List.of("ENTITY", "YEAR"), column(api.getCustomScriptParameters(new BigDecimal(1004)), "PARAMNAME"));
		assertEquals("2026", api.getCustomScriptParameterValue(new BigDecimal(1004), "YEAR"));

		api.initContext(new BigDecimal(1004));
		assertEquals(List.of("ENTITY", "YEAR"), column(api.getCustomScriptParameters(), "PARAMNAME"));
		assertEquals("E100", api.getCustomScriptParameterValue("ENTITY"));
		assertNull(api.getCustomScriptParameterValue("MISSING"));
	}

	@Test
	void eachMessageOrFileReplacesThePreviousOne() throws Exception {
		// Load 1004 starts with a message from the test data. showCustomMessage replaces it, then
		// showCustomFile clears the message and sets the file, which the load-specific getter also
		// returns.
		assertEquals("Shown before", api.getCustomMessage(new BigDecimal(1004)));
		api.initContext(new BigDecimal(1004));
		api.showCustomMessage("Load done");
		assertEquals("Load done", api.getCustomMessage());
		api.showCustomFile("/data/vision/outbox/report.txt");
		assertNull(api.getCustomMessage());
		assertEquals("/data/vision/outbox/report.txt", api.getCustomFile());
		assertEquals("/data/vision/outbox/report.txt", api.getCustomFile(new BigDecimal(1004)));
		// Leaves out paramid -1, the row kind showCustomDBLog writes; after a message and a file
		// have both been shown, load 1004 has two such rows.
		assertEquals(2L, TestDatabase.queryValue("select count(*) from aif_process_parameters where process_id = ? and paramid <> ?",
				1004, -1));
	}

	@Test
	void profileOptionsTakeUserOverApplicationOverSiteWithinTheMaximumLevel() throws Exception {
		BigDecimal vision = BigDecimal.ONE;
		// admin and clerk each get their own user-level language for application 1; for
		// application 2, clerk gets en.
		assertEquals("fr", api.getProfileOptionValue("PROFILE_USER_LANGUAGE", vision, "admin"));
		assertEquals("de", api.getProfileOptionValue("PROFILE_USER_LANGUAGE", vision, "clerk"));
		assertEquals("en", api.getUserProfileLanguage(new BigDecimal(2), "clerk"));
		// MAX_LEVEL_ID 1005 leaves the user-level row out.
		assertEquals("/data/vision", api.getDirTopLevel(vision));
		try (Connection conn = TestDatabase.connect()) {
			// The static forms on a plain connection must agree with the data: the site root
			// directory, admin's fr language, and null for an option that does not exist.
			assertEquals("/data/site", API.getProfileOptionValue(conn, "PROFILE_APP_ROOT_DIRECTORY", null, "2", "-1"));
			assertEquals("fr", RegistryUtilCore.getProfileOptionValue(conn, "PROFILE_USER_LANGUAGE", "0", null, "admin"));
			assertNull(RegistryUtilCore.getProfileOptionValue(conn, "NO_SUCH_OPTION", "0", "1", "admin"));
		}
	}

	@Test
	void processStatesAreReadOnlyAndRequired() throws Exception {
		// The map holds load 1001's numeric status columns and cannot be modified; for load 1002
		// the call throws rather than returning an empty map.
		Map states = api.getProcessStates(new BigDecimal(1001));
		assertEquals(Map.of("IMPSTATUS", 1, "VALSTATUS", 1, "EXPSTATUS", 0, "CHKSTATUS", 1, "PROCESSSTATUS", 21), states);
		assertThrows(UnsupportedOperationException.class, () -> states.put("IMPSTATUS", 0));
		assertThrows(Exception.class, () -> api.getProcessStates(new BigDecimal(1002)));
	}

	@Test
	void batchJobsIncludeChildEntriesAndLoadsWithoutRules() throws Exception {
		// Batches come back in this order, with ChildBatch after NightlyBatch.
		assertEquals(List.of("NightlyBatch", "ChildBatch"), column(api.getBatchDetails(), "BATCH_NAME"));
		// Jobs of batch process 1006 are keyed by load, so their order does not matter. Load 1004
		// still appears, with a null location, which HashMap accepts as a value.
		ResultSet jobs = api.getBatchJobDetails(new BigDecimal(1006));
		Map<String, String> locationByLoad = new HashMap<>();
		while (jobs.next()) {
			locationByLoad.put(jobs.getString("LOADID"), jobs.getString("PARTITIONKEY"));
		}
		Map<String, String> expected = new HashMap<>();
		expected.put("1001", "10");
		expected.put("1004", null);
		expected.put("1002", "20");
		assertEquals(expected, locationByLoad);
	}

	@Test
	void databasePropertiesOfEachPlatform() {
		// Each named platform has its own property set. POSTGRESQL, the database the tests run on,
		// has none, so getAIFDBProperties returns null for it.
		assertEquals("||", RegistryUtilCore.getAIFDBProperties("oracle").get(RegistryUtilCore.DB_CONCATENATE_OPERATOR));
		assertEquals("[KEY]", RegistryUtilCore.getAIFDBProperties("MS_SQL_SERVER").get(RegistryUtilCore.DB_KEY_COLUMN_NAME));
		assertEquals("INSTR", RegistryUtilCore.getAIFDBProperties("IBM_DB2").get(RegistryUtilCore.DB_INSTRING_FUNCTION));
		assertNull(RegistryUtilCore.getAIFDBProperties("POSTGRESQL"));
	}

	@Test
	void recordCountsSeparateDataFromJournals() throws Exception {
		// The counts need a context and the ORACLE property set. Load 1001 has three records, two
		// data and one journal, and application 1 has one custom dimension.
		api.initContext(new BigDecimal(1001));
		api.setDBTypeDevMode("ORACLE");
		assertEquals(3, api.getNumberOfRecords());
		assertEquals(2, api.getNumberOfDataRecords());
		assertEquals(1, api.getNumberOfJournalRecords());
		assertEquals(1, api.getMaxCustomDims(BigDecimal.ONE));
	}

	@Test
	void processDetailsAreInsertedAndUpdated() throws Exception {
		// The insert and the update each affect one row of the context's load. The check on
		// another connection also requires an end time and admin, the context's user, as last
		// updater.
		api.initContext(new BigDecimal(1001));
		assertEquals(1, api.insertIntoProcessDetails("PROCESS_BAL_EXP", "Vision", "RUNNING"));
		assertEquals(1, api.updateProcessDetails("SUCCESS", "PROCESS_BAL_EXP"));
		assertEquals("SUCCESS", TestDatabase.queryValue("select status from aif_process_details where process_id = ? and entity_type = ?"
				+ " and execution_end_time is not null and last_updated_by = ?", 1001, "PROCESS_BAL_EXP", "admin"));
	}

	@Test
	void targetOptionsFollowTheApplicationType() throws Exception {
		// Application 1 (type HPL in the context test) and application 2 each get the target
		// option of their own type.
		assertEquals(List.of("Plan1"), column(api.getTargetSystemOptions(BigDecimal.ONE), "PROPERTY_VALUE"));
		assertEquals(List.of("Sparse"), column(api.getTargetSystemOptions(new BigDecimal(2)), "PROPERTY_VALUE"));
	}

	@Test
	void exportSumsOverTheActiveDimensions() throws Exception {
		api.initContext(new BigDecimal(1001));
		api.setDBTypeDevMode("ORACLE");
		// For load 1001 under the ORACLE properties, the data-only export has these columns in
		// this order and one row summing to 15.
		ResultSet dataOnly = api.getResultSetToExportDataOnly();
		assertEquals(List.of("ACCOUNT", "ENTITY", "UD1", "YEAR", "PERIOD", "SCENARIO", "DATAVIEW", "VALUE", "AMOUNT", "JOURNALID"), labels(dataOnly));
		assertEquals(List.of("15"), column(dataOnly, "AMOUNT"));
		// The journal-only export gives the single journal JE1, and the export of data and
		// journals gives two rows.
		assertEquals(List.of("JE1"), column(api.getResultSetToExportJournalOnly(), "JOURNALID"));
		assertEquals(2, column(api.getResultSetToExportDataAndJournals(), "AMOUNT").size());

		// A second API reads load 1002 so that the test's own context stays on 1001. Its export
		// starts with ACCOUNT then ATTR1 and sums to 7. It is closed here because @AfterEach
		// closes only api.
		API icpApi = devApi();
		icpApi.initContext(new BigDecimal(1002));
		icpApi.setDBTypeDevMode("ORACLE");
		ResultSet icp = icpApi.getResultSetToExportDataOnly();
		assertEquals(List.of("ACCOUNT", "ATTR1"), labels(icp).subList(0, 2));
		assertEquals(List.of("7"), column(icp, "AMOUNT"));
		icpApi.closeConnection();
	}
}
