/*
 * Builds a per-load context for scripts and gives them database, logging and folder helpers. It
 * runs everything over one JDBC connection that is opened lazily, has auto-commit turned off and
 * is only written to disk by explicit commits. initContext reads the process row for a load id and
 * fills both the shared fdmContext map and matching fields. It branches on the process name into
 * script, metadata, batch, DRM or data-load paths, and each path chains populate helpers that
 * depend on fields set by earlier ones: LOCKEY leads to APPID and SOURCEID, which lead to
 * application, folder and source details. Methods that read loadId, RULEID, APPID or USERNAME with
 * no argument need initContext to have run first. Logging prints to stdout in dev mode; otherwise
 * it goes to a log4j Logger built on first use from the process row.
 */
package com.brinera.aif.scripting;

import com.brinera.aif.util.ERPIFileLogger;
import com.brinera.aif.util.RegistryUtilCore;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class API {

	/**
	 * Set only by initializeDevMode. When true, every log method prints to stdout, and initContext
	 * derives the home and batch script folders from the process row instead of the registry.
	 */
	private boolean devMode = false;
	/**
	 * Current load id, set by initContext only after its process row is found. The no-argument
	 * methods and getLogger bind this value, so it must be set before they run.
	 */
	private BigDecimal loadId;

	/**
	 * The one shared connection. getConnection creates it when null or closed and always turns
	 * auto-commit off, so pending DML survives until commit or rollback.
	 */
	private Connection DBCONN;
	private String DBTYPE;
	private BigDecimal LOCKEY;
	private String LOCNAME;
	private BigDecimal CATKEY;
	private BigDecimal APPID;
	private String CATNAME;
	private Date PERIODKEY;
	private String PERIODNAME;
	/**
	 * Set to "Y" or "N" by populateRuleAndCategoryDetailsInContextMap by comparing the start and
	 * end period keys.
	 */
	private String MULTIPERIODLOAD = "N";
	private BigDecimal RULEID;
	private String RULENAME;
	private String TARGETAPPNAME;
	private String DATALOADMETHOD;
	private String TARGETAPPDB;
	private String TARGETAPPTYPE;
	private String APPROOTDIR;
	private String INBOXDIR;
	private String OUTBOXDIR;
	private String SCRIPTSDIR;
	private String IMPORTFORMAT;
	private String SOURCETYPE;
	private String SOURCENAME;
	private BigDecimal SOURCEID;
	private String FILENAME;
	private String FILEDIR;
	/**
	 * Status fields filled from the process row by getProcessStates. getInt maps SQL NULL to 0.
	 */
	private Integer IMPSTATUS = 0;
	private Integer VALSTATUS = 0;
	private Integer EXPSTATUS = 0;
	private Integer CHKSTATUS = 0;
	private Integer PROCESSSTATUS;
	private String IMPORTMODE;
	private String EXPORTMODE;
	private String IMPORTFLAG;
	private String EXPORTFLAG;
	private String EPMORACLEHOME;
	private String EPMORACLEINSTANCEHOME;
	private String BATCHSCRIPTDIR;
	/**
	 * Replaced with a new map on each initContext call. The populate helpers write into it, and
	 * the init methods return copies of it.
	 */
	private Map fdmContext;
	private String LOGFILE = null;
	private String USERNAME = null;
	private String USERLOCALE = null;
	/**
	 * Typed as Object but cast to a log4j Logger by every log method, so anything passed to
	 * setLogger must be a Logger. It is null until getLogger or setLogger fills it.
	 */
	private Object logger = null;
	/**
	 * Only written when the mapping query returns a row, so a value left from an earlier period
	 * lookup carries over when a later query finds nothing.
	 */
	private String DOESAPPPERIODEXIST = "N";
	/**
	 * Cached fetch size, where 0 means not loaded yet. getBatchSize fills it from the BATCH_SIZE
	 * profile, but the export methods read the field directly. If no lookup has run, they call
	 * setFetchSize(0), which JDBC treats as no hint.
	 */
	private int batchSize = 0;

	/**
	 * Returns the partitionkey column of the first row, or null when the load has no process row.
	 */
	public BigDecimal getPOVLocation(BigDecimal pLoadId) throws Exception {

		BigDecimal locationId = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {

			String query = APIQueries.PARTITIONKEY_FROM_PROCESS;
			// The load id is the only bind parameter of the partition-key query.
			statement = createStatement(query, new Object[] { pLoadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				locationId = resultSet.getBigDecimal("partitionkey");
			}

		} finally {
			// Both closes sit in finally, so the statement and result set are released even when
			// the query throws.
			closeStatement(statement);
			closeResultSet(resultSet);
		}

		return locationId;

	}

	// Get the List of Category
	public ResultSet getCategoryList() throws Exception {

		// The returned ResultSet is still open and its statement is not closed here, so the caller
		// must close it.
		String query = APIQueries.CATEGORY_LIST_QUERY;
		PreparedStatement statement = createStatement(query, new Object[] {});
		ResultSet resultSet = statement.executeQuery();
		return resultSet;
	}

	// Get the target name of a category
	public String getCategoryMap(BigDecimal pCatKey, String pApplicationName)
			throws Exception {

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String catTarget = null;

		try {
			String query = APIQueries.CATEGORY_DETAIL_QUERY;

			// Bind order is application name first, then the category key twice, filling the
			// query's second and third placeholders.
			statement = createStatement(query, new Object[] { pApplicationName,
					pCatKey, pCatKey });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				// Reads column 1 of the first row only, so any further rows are ignored; the
				// result stays null when there is no row.
				catTarget = resultSet.getString(1);
			}

		} finally {

			closeStatement(statement);
			closeResultSet(resultSet);
		}

		return catTarget;

	}

	// Get the list of periods
	public ResultSet getPeriodList() throws Exception {

		String query = APIQueries.PERIOD_LIST_QUERY;
		PreparedStatement statement = createStatement(query, new Object[] {});
		ResultSet resultSet = statement.executeQuery();
		return resultSet;
	}

	// Get the target period and year of a period
	public Map getPeriodDetail(Date pPeriodKey, String pApplicationName)
			throws Exception {

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// When the query finds no row, the caller gets this empty map rather than null, so callers
		// should test for the keys.
		Map periodDetails = new HashMap();

		try {
			String query = APIQueries.PERIOD_DETAIL_QUERY;
			statement = createStatement(query, new Object[] { pApplicationName,
					pPeriodKey, pPeriodKey });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				String periodTarget = resultSet.getString(1);
				String yearTarget = resultSet.getString(2);
				// Column 1 is stored under PERIODTARGET and column 2 under YEARTARGET.
				periodDetails.put("PERIODTARGET", periodTarget);
				periodDetails.put("YEARTARGET", yearTarget);
			}

		} finally {
			closeStatement(statement);
			closeResultSet(resultSet);

		}

		return periodDetails;
	}

	// Execute a DML statement, optionally committing it
	public int executeDML(String query, Object[] parameters,
			boolean commitTransaction) throws Exception {

		PreparedStatement statement = null;
		int rowsAffected = 0;

		try {

			// Parameters are bound by runtime type through createStatement, starting at JDBC index
			// 1.
			statement = createStatement(query, parameters);
			rowsAffected = statement.executeUpdate();

			// Because auto-commit is off, an update run with commitTransaction false stays pending
			// on the shared connection. It is saved only by a later commitTransaction or any other
			// method that commits, and is lost on rollbackTransaction or when the connection
			// closes without a commit.
			if (commitTransaction) {
				this.getConnection().commit();
			}
		} finally {
			closeStatement(statement);
		}

		return rowsAffected;
	}

	// Commit the transaction changes to the database.
	public void commitTransaction() throws Exception {
		// Commits everything pending on the shared connection, including rows from logDB and
		// writeToProcessLogsDB, which do not commit themselves.
		getConnection().commit();

	}

	// Logs a message to the log file
	public void log(String pLogMessage) throws Exception {
		// Outside dev mode this writes at debug level, the same as logDebug.
		if (devMode) {
			System.out.println(pLogMessage);
		} else {
			logDebug(pLogMessage);
		}
	}

	public void logDebug(String pLogMessage) throws Exception {

		// On the first non-dev call, getLogger queries the process row for this.loadId, so logging
		// before initContext has set loadId looks up a null id.
		if (devMode) {
			System.out.println(pLogMessage);
		} else {
			((Logger) getLogger()).debug(pLogMessage);
		}
	}

	public void logInfo(String pLogMessage) throws Exception {

		if (devMode) {
			System.out.println(pLogMessage);
		} else {
			((Logger) getLogger()).info(pLogMessage);
		}
	}

	public void logWarn(String pLogMessage) throws Exception {

		if (devMode) {
			System.out.println(pLogMessage);
		} else {
			((Logger) getLogger()).warn(pLogMessage);
		}
	}

	public void logError(String pLogMessage) throws Exception {

		if (devMode) {
			System.out.println(pLogMessage);
		} else {
			((Logger) getLogger()).error(pLogMessage);
		}

	}

	public void logFatal(String pLogMessage) throws Exception {

		if (devMode) {
			System.out.println(pLogMessage);
		} else {
			((Logger) getLogger()).fatal(pLogMessage);
		}
	}

	/**
	 * Inserts a process log row for the current loadId. The int sequence is autoboxed to Integer,
	 * which the instance createStatement binds with setObject. Nothing is committed here.
	 */
	public void logDB(String pEntityType, String pEntityName,
			int pLogSequence, String pLogMessage) throws Exception {

		PreparedStatement stmt = null;

		try {

			String query = APIQueries.AIF_PROCESS_LOGS_INSERT_QUERY;
			stmt = createStatement(query, new Object[] { this.loadId,
					pEntityType, pEntityName, pLogSequence, pLogMessage });
			stmt.execute();
		} finally {

			closeStatement(stmt);
		}
	}

	// rollback all the transaction
	public void rollbackTransaction() throws Exception {
		// Rolls back all uncommitted work on the shared connection, including any pending log
		// rows.
		getConnection().rollback();
	}

	// Execute query with out batch size parameter
	public ResultSet executeQuery(String query, Object[] parameters)
			throws Exception {

		// The caller owns the returned open ResultSet.
		PreparedStatement statement = createStatement(query, parameters);
		ResultSet resultSet = statement.executeQuery();

		return resultSet;
	}

	// execute sql query with batch size
	public ResultSet executeQuery(String query, Object[] parameters,
			int batchSize) throws Exception {

		// The batchSize parameter hides the field of the same name. Only a 0 argument triggers the
		// profile lookup.
		PreparedStatement statement = createStatement(query, parameters);

		if (batchSize == 0) {
			// getBatchSize reads the BATCH_SIZE profile for the current APPID and USERNAME and
			// caches it in the field. For example, a profile value of "500" gives a fetch size of
			// 500; a missing profile leaves 0.
			batchSize = getBatchSize(APPID, USERNAME);
		}

		// setFetchSize is only a hint to the driver about how many rows to fetch per round trip;
		// it does not limit the rows returned.
		statement.setFetchSize(batchSize);
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// Get Location details from the partition key
	public ResultSet getLocationDetails(BigDecimal pPartitionKey)
			throws Exception {

		// Binds the partition key; the open ResultSet goes to the caller to close.
		PreparedStatement statement = createStatement(
				APIQueries.LOCATION_DETAILS_QUERY,
				new Object[] { pPartitionKey });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// Get rule details from the rule id
	public ResultSet getRuleDetails(BigDecimal pRuleId) throws Exception {

		// Binds the rule id; the open ResultSet goes to the caller to close.
		PreparedStatement statement = createStatement(
				APIQueries.RULE_DETAILS_QUERY,
				new Object[] { pRuleId });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// Get Import format details
	public ResultSet getImportFormatDetails(String pImpGroupKey)
			throws Exception {

		// The import group key is bound as a String; the caller closes the returned ResultSet.
		PreparedStatement statement = createStatement(
				APIQueries.IMP_GROUP_DETAILS,
				new Object[] { pImpGroupKey });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// get import format Map details
	public ResultSet getImportFormatMapDetails(String pImpGroupKey)
			throws Exception {

		// Same binding as getImportFormatDetails but runs the map-details query; the caller closes
		// the result.
		PreparedStatement statement = createStatement(
				APIQueries.IMP_GROUP_MAP_DETAILS,
				new Object[] { pImpGroupKey });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// Get the POV Category
	public BigDecimal getPOVCategory(BigDecimal pLoadId) throws Exception {

		// Returns the catkey of the first process row for the load, or null when there is none.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		BigDecimal catkey = null;

		try {
			String query = APIQueries.CATKEY_FROM_PROCESS;
			statement = createStatement(query, new Object[] { pLoadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {

				catkey = resultSet.getBigDecimal("catkey");
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);

		}

		return catkey;
	}

	// INITIALIZE THE SCRIPT ENGINE IN DEVELOPMENT MODE
	public void initializeDevMode(Connection pConnection) throws Exception {

		// A null or already closed connection is rejected, so dev mode is never switched on
		// without a usable connection.
		if ((pConnection != null) && (!pConnection.isClosed())) {
			this.DBCONN = pConnection;
			// Auto-commit is turned off to match connections from getConnection, so commits stay
			// explicit in dev mode too. Call this before anything that uses the connection, or
			// those calls open a registry connection instead.
			this.DBCONN.setAutoCommit(false);
			devMode = true;
		} else {
			throw new Exception("Invalid connection passed.");
		}
	}

	// Get the POV Start Period
	public Date getPOVStartPeriod(BigDecimal pLoadId) throws Exception {

		// Returns start_periodkey from the first process row, or null when the load has no row.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Date startPeriodKey = null;

		try {
			String query = APIQueries.POVSTARTPERIOD_FROM_PROCESS;
			statement = createStatement(query, new Object[] { pLoadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {

				startPeriodKey = resultSet.getDate("start_periodkey");
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);

		}

		return startPeriodKey;
	}

	// Get the pOV end periodkey
	public Date getPOVEndPeriod(BigDecimal pLoadId) throws Exception {

		// Returns end_periodkey from the first process row, or null when the load has no row.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Date endPeriodKey = null;

		try {
			String query = APIQueries.POVENDPERIOD_FROM_PROCESS;
			statement = createStatement(query, new Object[] { pLoadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {

				endPeriodKey = resultSet.getDate("end_periodkey");
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);

		}

		return endPeriodKey;

	}

	// Get the POV Data Value
	public String getPOVDataValue(BigDecimal pPartitionKey) throws Exception {

		// Returns PARTDATAVALUE for the partition, or null when the partition has no row.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String dataValue = null;

		try {

			String query = APIQueries.POV_DATA_VALUE_QUERY;
			statement = createStatement(query, new Object[] { pPartitionKey });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				dataValue = resultSet.getString("PARTDATAVALUE");
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);

		}
		return dataValue;

	}

	// Get the Direcotry Information
	public String getDirTopLevel(BigDecimal pApplicationId) throws Exception {

		// The site level is fixed at "0" and the literal "-1" is bound as the user-level value, so
		// only site and application rows, plus any user row with that exact value, can match.
		String rootDirectory = getProfileOptionValue(
				"PROFILE_APP_ROOT_DIRECTORY",
				pApplicationId, "-1");

		return rootDirectory;
	}

	public String getDirOutbox(BigDecimal pApplicationId) throws Exception {

		String rootDirectory = getDirTopLevel(pApplicationId);

		// The result is simple string concatenation, so a null root turns into the text "null"
		// before the separator.
		return rootDirectory + File.separator + "outbox";
	}

	public String getDirInbox(BigDecimal pApplicationId) throws Exception {

		String rootDirectory = getDirTopLevel(pApplicationId);

		// Same derivation as getDirOutbox but with the inbox suffix.
		return rootDirectory + File.separator + "inbox";
	}

	public String getDirScripts(BigDecimal pApplicationId) throws Exception {

		String rootDirectory = getDirTopLevel(pApplicationId);
		// On a system whose separator is "/", a root of /apps/x gives /apps/x/data/scripts.
		return rootDirectory + File.separator + "data" + File.separator
				+ "scripts";
	}

	// Get the sql db connection

	private Connection getConnection() throws Exception {

		// Opens a new registry connection when none exists or the old one was closed, for example
		// after closeConnection, so later calls reconnect on their own.
		if ((this.DBCONN == null) || (this.DBCONN.isClosed())) {
			this.DBCONN = RegistryUtilCore.getAIFDatabaseConnectionRegistry();

			this.DBCONN.setAutoCommit(false);

		}

		return this.DBCONN;

	}

	// Get the connection of sql
	public static Connection getConnection(String pSSOToken) throws Exception {

		// The token is checked before any connection is returned. The new connection is not stored
		// in DBCONN and its auto-commit is not changed here, so the caller owns and closes it.
		RegistryUtilCore.validateToken(pSSOToken);

		return RegistryUtilCore.getAIFDatabaseConnection();

	}

	// Close the Connection
	public void closeConnection() throws Exception {

		// Does nothing when no connection exists or it is already closed. The field keeps the
		// closed object, which getConnection replaces on next use.
		if ((this.DBCONN != null) && (!this.DBCONN.isClosed())) {
			this.DBCONN.close();
		}
	}

	// Close the Connection of Statment
	public void closeStatement(PreparedStatement statement) throws Exception {

		// Skips null or already closed statements, so calling it twice is harmless.
		if ((statement != null) && (!statement.isClosed())) {
			statement.close();
		}

	}

	// Close the Connection of result set
	public void closeResultSet(ResultSet resultSet) throws Exception {

		// Skips null or already closed result sets, so calling it twice is harmless.
		if ((resultSet != null) && (!resultSet.isClosed())) {
			resultSet.close();
		}
	}

	/**
	 * Instance version that uses the shared connection. Unlike the static overload it has no null
	 * or Integer branch, so those values go through setObject.
	 */
	private PreparedStatement createStatement(String query, Object[] parameters)
			throws Exception {

		Connection conn = getConnection();
		PreparedStatement statement = conn.prepareStatement(query);

		if (parameters != null) {
			int i = 1;

			for (Object parameter : parameters) {

				// java.sql.Timestamp extends java.util.Date, not java.sql.Date, so checking Date
				// before Timestamp does not capture timestamps.
				if (parameter instanceof Date) {
					statement.setDate(i, (Date) parameter);
				} else if (parameter instanceof String) {
					statement.setString(i, (String) parameter);
				} else if (parameter instanceof Timestamp) {
					statement.setTimestamp(i, (Timestamp) parameter);
				} else if (parameter instanceof BigDecimal) {
					statement.setBigDecimal(i, (BigDecimal) parameter);
				} else {
					statement.setObject(i, parameter);
				}

				// JDBC parameter indexes start at 1, so the first array element fills the first
				// placeholder.
				i++;
			}
		}

		return statement;
	}

	// Get the Profile option value
	public String getProfileOptionValue(String pProfileOptionName,
			BigDecimal pApplicationId, String pUserName) throws Exception {

		// toPlainString avoids scientific notation. For example, new BigDecimal("1E+3") becomes
		// "1000" here, while toString would give "1E+3" and not match a stored level value.
		String appIdStr = pApplicationId != null ? pApplicationId
				.toPlainString() : null;
		// The site level is always "0" in this overload, and the caller's user name fills the user
		// level.
		String value = getProfileOptionValue(getConnection(),
				pProfileOptionName, "0", appIdStr, pUserName);

		return value;

	}

	// Get the list of the entity group from TBHVVALENTGROUP table
	public ResultSet getCheckEntityGroupList(BigDecimal pApplicationId)
			throws Exception {

		// Binds the application id; the caller closes the returned open ResultSet.
		String query = APIQueries.VAL_ENT_GROUP_LIST_QUERY;
		PreparedStatement statement = createStatement(query,
				new Object[] { pApplicationId });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// Get the list of Entity associated with Valenation Group Key
	public ResultSet getCheckEntityForGroup(String pValGroupKey)
			throws Exception {

		// Binds the group key as a String; the caller closes the result.
		String query = APIQueries.VAL_ENT_GROUP_ITEM_QUERY;
		PreparedStatement statement = createStatement(query,
				new Object[] { pValGroupKey });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;
	}

	// Get Check Group
	public ResultSet getCheckGroup(BigDecimal pApplicationId) throws Exception {

		// Binds the application id; the caller closes the returned open ResultSet.
		String query = APIQueries.VAL_GROUP_LIST_QUERY;
		PreparedStatement statement = createStatement(query,
				new Object[] { pApplicationId });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;

	}

	// Get the list of check item for givien valitem key
	public ResultSet getCheckGroupList(String pValItemKey) throws Exception {

		// Binds the item key as a String; the caller closes the result.
		String query = APIQueries.VAL_GROUP_ITEM_QUERY;
		PreparedStatement statement = createStatement(query,
				new Object[] { pValItemKey });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;
	}

	/**
	 * Used for custom script processes. RULEID holds the script id here, taken from the process
	 * row by initContext.
	 */
	private Map initContextForScripts() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = createStatement(
					APIQueries.SCRIPT_DETAILS_FOR_CONTEXT,
					new Object[] { this.RULEID });
			resultSet = statement.executeQuery();

			// With no script row, only warnings are logged and the context built so far is
			// returned, without rule name, script file or application details.
			if (!resultSet.next()) {
				logWarn("No Details Found in scripts table for scriptId:"
						+ this.RULEID);
				logWarn("Query:" + APIQueries.SCRIPT_DETAILS_FOR_CONTEXT);
				logWarn("Query bind:" + this.RULEID);
			} else {

				// RULEID and APPID are overwritten from the script row.
				// populateApplicationDetailsInContextMap then binds this new APPID, so that call
				// must come after these assignments.
				this.RULEID = resultSet.getBigDecimal("REPORTID");
				this.fdmContext.put("RULEID", this.RULEID);
				this.RULENAME = resultSet.getString("DISPLAYNAME");
				this.fdmContext.put("RULENAME", this.RULENAME);
				this.fdmContext.put("SCRIPTFILE",
						resultSet.getString("REPORTFILE"));
				this.APPID = resultSet.getBigDecimal("APPLICATION_ID");
				this.fdmContext.put("APPID", this.APPID);
				populateApplicationDetailsInContextMap();
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
		}

		// Returns a copy so that changes the caller makes to the map do not alter fdmContext.
		return new HashMap(this.fdmContext);

	}

	/**
	 * Used for dimension-load processes. It looks up the rule row, then fills location,
	 * application and source details.
	 */
	private Map initContextForMetadataRules() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = createStatement(APIQueries.METADATA_DETAILS_FOR_CONTEXT,
					new Object[] { this.RULEID });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				logWarn("No Details Found in mapping table for Rule ID:"
						+ this.RULEID);
				logWarn("Query:" + APIQueries.METADATA_DETAILS_FOR_CONTEXT);
				logWarn("Query bind:" + this.RULEID);
			} else {

				this.RULEID = resultSet.getBigDecimal("RULE_ID");
				this.fdmContext.put("RULEID", this.RULEID);
				this.RULENAME = resultSet.getString("RULE_NAME");
				this.fdmContext.put("RULENAME", this.RULENAME);

				// Order matters: location details set APPID and SOURCEID, which the application
				// and source lookups that follow bind.
				populateLocationDetailsInContextMap();
				populateApplicationDetailsInContextMap();
				populateSourceDetailsInContextMap();
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
		}

		return new HashMap(this.fdmContext);

	}

	/**
	 * Used for batch processes. RULEID holds the batch id from the process row and is replaced by
	 * BATCH_ID.
	 */
	private Map initContextForBatches() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = createStatement(
					APIQueries.BATCH_DETAILS_FOR_CONTEXT,
					new Object[] { this.RULEID });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				logWarn("No Details Found in batch table for batchId:"
						+ this.RULEID);
				logWarn("Query:" + APIQueries.BATCH_DETAILS_FOR_CONTEXT);
				logWarn("Query bind:" + this.RULEID);
			} else {

				// APPID must be set before populateApplicationDetailsInContextMap, which binds it.
				this.RULEID = resultSet.getBigDecimal("BATCH_ID");
				this.fdmContext.put("RULEID", this.RULEID);
				this.RULENAME = resultSet.getString("BATCH_NAME");
				this.fdmContext.put("RULENAME", this.RULENAME);
				this.APPID = resultSet.getBigDecimal("APPLICATION_ID");
				this.fdmContext.put("APPID", this.APPID);
				populateApplicationDetailsInContextMap();
			}

		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
		}

		return new HashMap(this.fdmContext);
	}

	/**
	 * Used for DRM processes. initContext ignores its return value and continues with the full
	 * data-load chain afterward.
	 */
	private Map initContextForDRM() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			// The partition lookup may set APPID first. The process-table query below runs only
			// when APPID is still null, for example when no partition row was found.
			populateLocationDetailsInContextMap();
			if (this.APPID == null) {
				statement = createStatement(
						APIQueries.APPID_SQL,
						new Object[] { this.loadId });
				resultSet = statement.executeQuery();

				if (!resultSet.next()) {
					logWarn("No application id detail found in process table for LOADID:"
							+ this.loadId);
					logWarn("Query:" + APIQueries.APPID_SQL);
					logWarn("Query bind:" + this.loadId);
				} else {
					this.APPID = resultSet.getBigDecimal("APPLICATION_ID");
					this.fdmContext.put("APPID", this.APPID);
				}
			}
			// Runs even if no application id was found, in which case the lookup binds null and
			// only logs warnings.
			populateApplicationDetailsInContextMap();
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
		}

		return new HashMap(this.fdmContext);
	}

	/**
	 * This reads the load's rule, periods, plan type, flags and category. If END_PERIODKEY differs
	 * from START_PERIODKEY, MULTIPERIODLOAD becomes "Y", otherwise "N". A null START_PERIODKEY
	 * makes the getTime call throw.
	 */
	private void populateRuleAndCategoryDetailsInContextMap() throws Exception {
		// With no loads row it returns early and leaves the period, mode and category fields as
		// they were. A null END_PERIODKEY would also make compareTo throw.
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = createStatement(APIQueries.RULE_AND_CATEGORY_DETAILS_QUERY_FOR_CONTEXT,
					new Object[] { this.loadId });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				logWarn("No details found in loads table for Loadid:"
						+ this.loadId);
				logWarn("Query:" + APIQueries.RULE_AND_CATEGORY_DETAILS_QUERY_FOR_CONTEXT);
				logWarn("Query bind:" + this.loadId);
				return;
			}

			this.RULEID = resultSet.getBigDecimal("RULE_ID");
			this.fdmContext.put("RULEID", this.RULEID);
			this.RULENAME = resultSet.getString("RULE_NAME");
			this.fdmContext.put("RULENAME", this.RULENAME);
			this.PERIODKEY = resultSet.getDate("START_PERIODKEY");
			// The map gets its own Date copy, so changing the map value does not change PERIODKEY.
			this.fdmContext.put("PERIODKEY", new Date(this.PERIODKEY
					.getTime()));

			Date endPeriodKey = resultSet.getDate("END_PERIODKEY");
			// For example, a start and end of the same month give "N", while a start in January
			// and an end in March give "Y".
			if (this.PERIODKEY.compareTo(endPeriodKey) != 0) {
				this.MULTIPERIODLOAD = "Y";
			} else {
				this.MULTIPERIODLOAD = "N";
			}
			this.fdmContext.put("MULTIPERIODLOAD", this.MULTIPERIODLOAD);

			// Replaces the "NA" placeholder that initContext put in the map.
			// populateApplicationDetailsInContextMap may overwrite this value again.
			this.TARGETAPPDB = resultSet.getString("PLAN_TYPE");
			this.fdmContext.put("TARGETAPPDB", this.TARGETAPPDB);
			this.FILEDIR = resultSet.getString("FILE_PATH");
			this.fdmContext.put("FILEDIR", this.FILEDIR);
			this.IMPORTFLAG = resultSet.getString("IMPORT_FROM_SOURCE_FLAG");
			this.fdmContext.put("IMPORTFLAG", this.IMPORTFLAG);
			this.EXPORTFLAG = resultSet.getString("EXPORT_TO_TARGET_FLAG");
			this.fdmContext.put("EXPORTFLAG", this.EXPORTFLAG);
			this.IMPORTMODE = resultSet.getString("EXECUTION_MODE");
			this.fdmContext.put("IMPORTMODE", this.IMPORTMODE);
			this.EXPORTMODE = resultSet.getString("EXPORT_MODE");
			this.fdmContext.put("EXPORTMODE", this.EXPORTMODE);
			this.CATKEY = resultSet.getBigDecimal("CATKEY");
			this.fdmContext.put("CATKEY", this.CATKEY);
			this.CATNAME = resultSet.getString("CATNAME");
			this.fdmContext.put("CATNAME", this.CATNAME);
		} finally {
			statement.close();
			resultSet.close();
		}
	}

	/**
	 * Binds LOCKEY, which initContext sets from the process row's PARTITIONKEY, so initContext
	 * must run first.
	 */
	private void populateLocationDetailsInContextMap() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = createStatement(
					APIQueries.LOCATION_DETAILS_QUERY_FOR_CONTEXT,
					new Object[] { this.LOCKEY });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				logWarn("No details found in partition table for partitionkey:"
						+ this.LOCKEY);
				logWarn("Query:" + APIQueries.LOCATION_DETAILS_QUERY_FOR_CONTEXT);
				logWarn("Query bind:" + this.LOCKEY);
				return;
			}

			this.LOCNAME = resultSet.getString("PARTNAME");
			this.fdmContext.put("LOCNAME", this.LOCNAME);
			this.IMPORTFORMAT = resultSet.getString("PARTIMPGROUP");
			this.fdmContext.put("IMPORTFORMAT", this.IMPORTFORMAT);
			// APPID and SOURCEID set here are what the application and source lookups bind when
			// they run next.
			this.APPID = resultSet.getBigDecimal("PARTTARGETAPPLICATIONID");
			this.fdmContext.put("APPID", this.APPID);
			this.SOURCEID = resultSet.getBigDecimal("PARTSOURCESYSTEMID");
			this.fdmContext.put("SOURCEID", this.SOURCEID);
		} finally {
			statement.close();
			resultSet.close();
		}
	}

	/**
	 * Binds APPID, so a location, script, batch or process lookup must set it first. With no row,
	 * the folder fields and DATALOADMETHOD keep their earlier values.
	 */
	private void populateApplicationDetailsInContextMap() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = createStatement(APIQueries.APPLICATION_DETAILS_QUERY_FOR_CONTEXT,
					new Object[] { this.APPID });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				logWarn("No details found in applications table for APPID:"
						+ this.APPID);
				logWarn("Query:" + APIQueries.APPLICATION_DETAILS_QUERY_FOR_CONTEXT);
				logWarn("Query bind:" + this.APPID);
				return;
			}

			this.TARGETAPPNAME = resultSet.getString("APPLICATION_NAME");
			this.fdmContext.put("TARGETAPPNAME", this.TARGETAPPNAME);
			this.TARGETAPPTYPE = resultSet.getString("TARGET_APPLICATION_TYPE");
			this.fdmContext.put("TARGETAPPTYPE", this.TARGETAPPTYPE);

			// Only the target type checked here takes the database name from the application row;
			// for other types the plan type from the rule row stays in TARGETAPPDB.
			if ("ESSBASE".equals(this.TARGETAPPTYPE)) {
				this.TARGETAPPDB = resultSet.getString("ESSBASE_DB_NAME");
				this.fdmContext.put("TARGETAPPDB", this.TARGETAPPDB);
			}
			// Kept only in the field, not the map. initContext reads it to choose how PERIODNAME
			// is filled.
			this.DATALOADMETHOD = resultSet.getString("DATA_LOAD_METHOD");
			// Builds the folder paths from the root-directory profile for this APPID.
			populateAppRootFolders(this.APPID);
		} finally {
			statement.close();
			resultSet.close();
		}
	}

	/**
	 * Binds SOURCEID, which populateLocationDetailsInContextMap sets from the partition row.
	 */
	private void populateSourceDetailsInContextMap() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = createStatement(
					APIQueries.SOURCE_DETAILS_QUERY_FOR_CONTEXT,
					new Object[] { this.SOURCEID });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				logWarn("No details found in source table for sourceID:"
						+ this.SOURCEID);
				logWarn("Query:" + APIQueries.SOURCE_DETAILS_QUERY_FOR_CONTEXT);
				logWarn("Query bind:" + this.SOURCEID);
				return;
			}
			this.SOURCENAME = resultSet.getString("SOURCE_SYSTEM_NAME");
			this.fdmContext.put("SOURCENAME", this.SOURCENAME);
			this.SOURCETYPE = resultSet.getString("SOURCE_SYSTEM_TYPE");
			this.fdmContext.put("SOURCETYPE", this.SOURCETYPE);

			// The check ignores case, so "file" and "File" also match. For other source types
			// FILENAME keeps any earlier value and is not added to the map.
			if ("FILE".equalsIgnoreCase(this.SOURCETYPE)) {
				this.FILENAME = getFileName(this.loadId);
				this.fdmContext.put("FILENAME", this.FILENAME);
			}
		} finally {
			statement.close();
			resultSet.close();
		}
	}

	/**
	 * First asks whether the application has its own period mapping, then reads PERIODDESC from
	 * either the application mapping or the global periods.
	 */
	private void populatePeriodDetailsForContext(Date periodKey, String appName)
			throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = createStatement(
					APIQueries.DOES_APP_PERIOD_MAPPING_EXIST,
					new Object[] { appName });
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				this.DOESAPPPERIODEXIST = resultSet.getString(1);
			}
			// Releases the first query's resources before the variables are reused for the second
			// query.
			closeStatement(statement, resultSet);

			String query = APIQueries.GLOBAL_PERIOD_DETAILS_FOR_CONTEXT;

			if ("Y".equals(this.DOESAPPPERIODEXIST)) {
				// The application query binds the period key and then the application name; the
				// global query binds only the period key.
				query = APIQueries.APP_PERIOD_DETAILS_FOR_CONTEXT;
				statement = createStatement(query, new Object[] { periodKey,
						appName });
			} else {
				statement = createStatement(query, new Object[] { periodKey });
			}

			resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				logWarn("No details found in periods table for period Key:"
						+ periodKey);
				logWarn("Query:" + query);

				if ("Y".equals(this.DOESAPPPERIODEXIST)) {
					logWarn("Query bind:" + periodKey + "," + appName);
				} else {
					logWarn("Query bind:" + periodKey);
				}
				return;
			}
			// With no period row, the method returns earlier and PERIODNAME is not put in the map.
			this.PERIODNAME = resultSet.getString("PERIODDESC");
			this.fdmContext.put("PERIODNAME", this.PERIODNAME);
		} finally {
			statement.close();
			resultSet.close();
		}
	}

	/**
	 * Entry point, to be called before any method that relies on loadId, RULEID, APPID or
	 * USERNAME.
	 */
	public Map initContext(BigDecimal pLoadId) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			// A new map on each call keeps keys from a previous load out of the new context.
			this.fdmContext = new HashMap();
			statement = createStatement(APIQueries.PROCESS_DETAILS_QUERY_FOR_CONTEXT,
					new Object[] { pLoadId });
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				String errorMessage = "No Details Found for Loadid:" + pLoadId;
				logError(errorMessage);
				logWarn("Query:" + APIQueries.PROCESS_DETAILS_QUERY_FOR_CONTEXT);
				logWarn("Query bind:" + pLoadId);
				// Returns the live (empty) fdmContext rather than a copy. loadId and the other
				// fields keep their earlier values on this path.
				return this.fdmContext;
			}

			this.loadId = pLoadId;
			this.fdmContext.put("LOADID", pLoadId);
			// Cleared so that the APPID of a previously loaded process does not carry over;
			// initContextForDRM relies on it being null.
			this.APPID = null;

			this.USERNAME = resultSet.getString("LAST_UPDATED_BY");
			this.fdmContext.put("USERNAME", this.USERNAME);

			if (devMode) {
				this.EPMORACLEHOME = resultSet
						.getString("EPM_ORACLE_INSTANCE");

				// In dev mode the home folder comes from the instance path. For example,
				// /x/user_projects/epmsystem1 becomes /x/EPMSystem11R1 where the separator is "/".
				// A null instance value would throw here.
				this.EPMORACLEHOME = this.EPMORACLEHOME.replace(
						("user_projects" + File.separator + "epmsystem1"),
						"EPMSystem11R1");

			} else {
				this.EPMORACLEHOME = getEPMOracleHome();
			}

			this.fdmContext.put("EPMORACLEHOME", this.EPMORACLEHOME);
			this.LOCKEY = resultSet.getBigDecimal("PARTITIONKEY");
			this.fdmContext.put("LOCKEY", this.LOCKEY);
			// APPID is still unset here, so the locale lookup uses only the site and user levels.
			this.USERLOCALE = getUserProfileLanguage(this.APPID, this.USERNAME);
			this.fdmContext.put("USERLOCALE", this.USERLOCALE);
			this.EPMORACLEINSTANCEHOME = resultSet
					.getString("EPM_ORACLE_INSTANCE");
			this.fdmContext.put("EPMORACLEINSTANCEHOME",
					this.EPMORACLEINSTANCEHOME);

			if (devMode) {
				// Mirrors getBatchScriptDir but uses the instance path from the process row
				// instead of the registry.
				this.BATCHSCRIPTDIR = (this.EPMORACLEINSTANCEHOME
						+ File.separator + "FinancialDataQuality");
			} else {
				this.BATCHSCRIPTDIR = getBatchScriptDir();
			}

			this.fdmContext.put("BATCHSCRIPTDIR", this.BATCHSCRIPTDIR);
			// Placeholder that the rule or application lookups overwrite when they find a value.
			this.fdmContext.put("TARGETAPPDB", "NA");
			this.RULEID = resultSet.getBigDecimal("RULE_ID");
			this.fdmContext.put("RULEID", this.RULEID);

			String processName = resultSet.getString("PROCESS_NAME");

			// Process names are compared ignoring case. Script, dimension-load and batch processes
			// return their own context right away and skip the data-load chain below.
			if ("COMM_EXECUTE_CUSTOM_SCRIPT".equalsIgnoreCase(processName)) {
				return initContextForScripts();
			} else if ("COMM_LOAD_DIMENSIONS".equalsIgnoreCase(processName)) {
				return initContextForMetadataRules();
			} else if ("COMM_BATCH".equalsIgnoreCase(processName)) {
				return initContextForBatches();
			}
			// DRM processes run initContextForDRM and then still go through the full chain below.
			if ("COMM_DRM_REFRESH_PROFILES".equalsIgnoreCase(processName)
					|| "COMM_DRM_LOAD_MEMBER_MAPS"
							.equalsIgnoreCase(processName)) {
				initContextForDRM();
			}

			// Order matters: the rule lookup sets PERIODKEY, the location lookup sets APPID and
			// SOURCEID, and the application lookup sets TARGETAPPNAME and DATALOADMETHOD, which
			// the period step then uses.
			populateRuleAndCategoryDetailsInContextMap();
			populateLocationDetailsInContextMap();
			populateApplicationDetailsInContextMap();
			populateSourceDetailsInContextMap();

			// When the data load method is "FDM", PERIODNAME gets that literal and no period
			// lookup runs.
			if ("FDM".equals(this.DATALOADMETHOD)) {
				this.fdmContext.put("PERIODNAME", "FDM");
			} else {
				populatePeriodDetailsForContext(this.PERIODKEY,
						this.TARGETAPPNAME);
			}

		} finally {

			// This finally also runs on the early returns above, so the process query resources
			// are always released.
			closeResultSet(resultSet);
			closeStatement(statement);
		}

		return new HashMap(this.fdmContext);
	}

	/**
	 * Derives the root, inbox, outbox and scripts folders with the same layout as the getDir
	 * methods, but reads the profile only once.
	 */
	private void populateAppRootFolders(BigDecimal pApplicationId)
			throws Exception {
		String topDir = getDirTopLevel(pApplicationId);

		this.APPROOTDIR = topDir;
		this.fdmContext.put("APPROOTDIR", this.APPROOTDIR);

		this.INBOXDIR = (topDir + File.separator + "inbox");
		this.fdmContext.put("INBOXDIR", this.INBOXDIR);

		this.OUTBOXDIR = (topDir + File.separator + "outbox");
		this.fdmContext.put("OUTBOXDIR", this.OUTBOXDIR);

		this.SCRIPTSDIR = (topDir + File.separator + "data" + File.separator + "scripts");
		this.fdmContext.put("SCRIPTSDIR", this.SCRIPTSDIR);
	}

	private String getFileName(BigDecimal pLoadId) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			// Selects the file-import entity recorded for the process.
			String query = "SELECT ENTITY_NAME From AIF_PROCESS_DETAILS WHERE PROCESS_ID =? AND ENTITY_TYPE = 'PROCESS_BAL_IMP_FILE'";

			statement = createStatement(query, new Object[] { pLoadId });
			resultSet = statement.executeQuery();

			// Returns null when the process has no file entity. The finally block still closes the
			// resources on both return paths.
			if (!resultSet.next()) {
				return null;
			}
			return resultSet.getString("ENTITY_NAME");
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
		}
	}

	/**
	 * Unlike most lookups here, a missing process row makes this throw instead of returning null
	 * or an empty map.
	 */
	public Map getProcessStates(BigDecimal pLoadId) throws Exception {

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Map processStates = new HashMap();

		try {
			statement = createStatement(
					APIQueries.PROCESS_STATES_QUERY,
					new Object[] { pLoadId });

			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				throw new Exception("NO Details Found for Loadid:" + pLoadId);
			}

			this.IMPSTATUS = resultSet.getInt("PROCESSIMP");
			processStates.put("IMPSTATUS", this.IMPSTATUS);

			this.VALSTATUS = resultSet.getInt("PROCESSVAL");
			processStates.put("VALSTATUS", this.VALSTATUS);

			this.EXPSTATUS = resultSet.getInt("PROCESSENTLOAD");
			processStates.put("EXPSTATUS", this.EXPSTATUS);

			this.CHKSTATUS = resultSet.getInt("PROCESSENTVAL");
			processStates.put("CHKSTATUS", this.CHKSTATUS);

			this.PROCESSSTATUS = resultSet.getInt("PROCESSSTATUS");
			processStates.put("PROCESSSTATUS", this.PROCESSSTATUS);
		} finally {

			closeResultSet(resultSet);
			closeStatement(statement);

		}
		// Returns a read-only view, so callers cannot add or change status entries.
		return Collections.unmodifiableMap(processStates);

	}

	public int updateImportFormat(String pImpgroupKey, BigDecimal pLoadId)
			throws Exception {
		PreparedStatement statement = null;
		int rowsAffected = 0;
		try {
			statement = createStatement(
					APIQueries.UPDATE_IMP_GROUP_IN_LOADS_QUERY,
					new Object[] { pImpgroupKey, pLoadId });
			// Binds the import group key first and the load id second.
			rowsAffected = statement.executeUpdate();
			// This commit also saves any other pending work on the shared connection.
			getConnection().commit();
		} finally {
			closeStatement(statement);
		}
		return rowsAffected;
	}

	/**
	 * Like logDB but with an explicit load id. It does not commit.
	 */
	public void writeToProcessLogsDB(BigDecimal pLoadId, String pEntityType,
			String pEntityName, int pLogSequence, String pLogMessage)
			throws Exception {

		PreparedStatement stmt = null;
		try {
			String query = APIQueries.AIF_PROCESS_LOGS_INSERT_QUERY;
			stmt = createStatement(query, new Object[] { pLoadId, pEntityType,
					pEntityName, pLogSequence, pLogMessage });
			stmt.execute();
		} finally {

			closeStatement(stmt);
		}

	}

	public void writeToProcessLogsFile(BigDecimal pLoadId, String pLogMessage)
			throws Exception {

		if (devMode) {
			// Covers three cases: dev mode prints, the current load uses this instance's logger,
			// and any other load gets a separate file logger.
			System.out.println(pLogMessage);
		} else if ((loadId != null) && (pLoadId.compareTo(loadId) == 0)) {
			((Logger) getLogger()).debug(pLogMessage);
		} else {

			// For a different load, this looks up that process's log file and level, writes one
			// debug line, then closes that file's logging.
			Map<String, String> procDetails = getDetailsFromProcess(pLoadId);
			String fileName = procDetails.get("LOG_FILE");
			String logLevel = procDetails.get("LOG_LEVEL");
			String appIdStr = procDetails.get("APPLICATION_ID");
			initLogger(fileName, logLevel, appIdStr);
			ERPIFileLogger.logDebug(pLogMessage, fileName);
			ERPIFileLogger.closeLogging(fileName);
		}
	}

	private void initLogger(String fileName, String profileLogLevel,
			String appIdStr) throws Exception {

		// The encoding is resolved at site "0" and application level only, since the user level is
		// null.
		String encoding = getProfileOptionValue(getConnection(),
				"FILE_CHARSET_ENCODING", "0", appIdStr, null);
		// Configures file logging for this file name with the process's level and the resolved
		// encoding.
		ERPIFileLogger.configLogger(fileName, profileLogLevel, encoding);
	}

	private Map<String, String> getDetailsFromProcess(BigDecimal pLoadId)
			throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Returns an empty map when the process has no row, so the caller's file name, level and
		// application id are then null.
		Map<String, String> procDetails = new HashMap<>(3);
		try {
			String query = "select LOG_LEVEL,APPLICATION_ID,LOG_FILE FROM AIF_PROCESSES where process_id = ?";
			statement = createStatement(query, new Object[] { pLoadId });
			resultSet = statement.executeQuery();
			if (resultSet.next()) {

				// toString is called on LOG_LEVEL and APPLICATION_ID directly, so both columns
				// must be non-null when a row exists.
				procDetails.put("LOG_LEVEL", resultSet.getBigDecimal("LOG_LEVEL").toString());
				procDetails.put("APPLICATION_ID", resultSet.getBigDecimal("APPLICATION_ID").toString());
				procDetails.put("LOG_FILE", resultSet.getString("LOG_FILE"));
			}

		} finally {
			resultSet.close();
			statement.close();
		}
		return procDetails;

	}

	public ResultSet getCustomScriptParameters(BigDecimal pLoadId)
			throws Exception {

		// Binds the given load id; the caller closes the returned ResultSet.
		String query = APIQueries.SCRIPT_PARAMETERS_QUERY;
		PreparedStatement statement = createStatement(query,
				new Object[] { pLoadId });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;
	}

	public ResultSet getCustomScriptParameters() throws Exception {
		String query = APIQueries.SCRIPT_PARAMETERS_QUERY;
		// Same query bound to the current loadId from initContext.
		PreparedStatement statement = createStatement(query,
				new Object[] { this.loadId });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;
	}

	public Object getCustomScriptParameterValue(BigDecimal pLoadId,
			String pParameterName) throws Exception {

		Object paramValue = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {

			String query = APIQueries.SCRIPT_PARAMETER_VALUE_QUERY;
			statement = createStatement(query, new Object[] { pLoadId,
					pParameterName });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				// getObject returns whatever Java type the driver maps the column to; the result
				// is null when the parameter is missing.
				paramValue = resultSet.getObject("PARAMVALUE");
			}

		} finally {
			statement.close();
			resultSet.close();
		}

		return paramValue;
	}

	public Object getCustomScriptParameterValue(String pParameterName)
			throws Exception {

		Object paramValue = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			String query = APIQueries.SCRIPT_PARAMETER_VALUE_QUERY;
			// Same lookup as the two-argument overload, using the current loadId.
			statement = createStatement(query, new Object[] { this.loadId,
					pParameterName });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				paramValue = resultSet.getObject("PARAMVALUE");
			}

		} finally {

			statement.close();
			resultSet.close();
		}

		return paramValue;
	}

	public String getEPMOracleHome() throws Exception {

		// Plain wrapper over the registry lookup; initContext uses it outside dev mode.
		String epmOracleHome = RegistryUtilCore.getEPMOracleHome();
		return epmOracleHome;
	}

	public String getEPMOracleInstanceHome() throws Exception {
		String epmOracleInstanceHome = RegistryUtilCore.getEPMOracleInstanceHome();
		return epmOracleInstanceHome;
	}

	public String getBatchScriptDir() throws Exception {

		// The registry instance home plus the FinancialDataQuality folder.
		String batchScriptDir = getEPMOracleInstanceHome() + File.separator
				+ "FinancialDataQuality";
		return batchScriptDir;
	}

	// Replaces the UI object (PARAMID -1) stored for the current process
	private int showUIObject(String objectType, String objectValue)

			throws Exception {
		// The delete is bound only to loadId and runs before the insert. One commit at the end
		// saves both changes together.
		PreparedStatement statement = null;
		int rowsAffected = 0;
		try {
			String query = APIQueries.DELETE_UI_OBJECT;
			statement = createStatement(query, new Object[] { this.loadId });
			statement.execute();
			// The first statement is closed here because the variable is reused for the insert,
			// and the finally closes only the last statement.
			statement.close();

			query = APIQueries.INSERT_UI_OBJECT;

			// The insert binds -1 twice, in its second and last placeholders.
			BigDecimal paramId = new BigDecimal(-1);
			statement = createStatement(query, new Object[] { this.loadId, paramId,
					objectType, objectValue, paramId });
			rowsAffected = statement.executeUpdate();

			getConnection().commit();
		} finally {

			statement.close();
		}
		return rowsAffected;
	}

	public void showCustomMessage(String message) throws Exception {
		// Stored under type "MESSAGE", which getCustomMessage reads back.
		showUIObject("MESSAGE", message);
	}

	public void showCustomFile(String filePath) throws Exception {
		// Stored under type "FILE", which getCustomFile reads back.
		showUIObject("FILE", filePath);
	}

	public void showCustomDBLog() throws Exception {
		// The literal "LOG_DB" is used as both type and value.
		showUIObject("LOG_DB", "LOG_DB");
	}

	public String getCustomMessage() throws Exception {
		// Uses the current loadId, so initContext must have run.
		return getCustomMessage(this.loadId);
	}

	public String getCustomMessage(BigDecimal pLoadId) throws Exception {
		String customMessage = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			String query = APIQueries.RETURN_UI_OBJECT;
			// Reads the first row stored with type "MESSAGE" for the load, or null when there is
			// none.
			statement = createStatement(query, new Object[] { pLoadId,
					"MESSAGE" });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				customMessage = resultSet.getString("PARAMVALUE");
			}

		} finally {

			statement.close();
			resultSet.close();
		}

		return customMessage;
	}

	public String getCustomFile() throws Exception {
		return getCustomFile(this.loadId);
	}

	public String getCustomFile(BigDecimal pLoadId) throws Exception {
		String customFileName = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {

			String query = APIQueries.RETURN_UI_OBJECT;
			// Reads the first row stored with type "FILE" for the load, or null when there is
			// none.
			statement = createStatement(query, new Object[] { pLoadId, "FILE" });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				customFileName = resultSet.getString("PARAMVALUE");
			}

		} finally {

			statement.close();
			resultSet.close();
		}

		return customFileName;

	}

	public ResultSet getCustomDBLog() throws Exception {
		// Uses the current loadId; the caller closes the returned ResultSet.
		return getCustomDBLog(this.loadId);
	}

	public ResultSet getCustomDBLog(BigDecimal pLoadId) throws Exception {
		String query = APIQueries.RETURN_DB_LOG;
		PreparedStatement statement = createStatement(query,
				new Object[] { pLoadId });
		ResultSet resultSet = statement.executeQuery();
		return resultSet;
	}

	public ResultSet getBatchJobDetails(BigDecimal pLoadId) throws Exception {
		String query = APIQueries.BATCH_JOB_DETAIL_QUERY;
		// The load id fills both placeholders of the batch job query.
		PreparedStatement statement = createStatement(query, new Object[] {
				pLoadId, pLoadId });
		ResultSet resultSet = statement.executeQuery();
		return resultSet;
	}

	public ResultSet getBatchDetails() throws Exception {
		String query = APIQueries.BATCH_DETAILS_QUERY;
		// Runs with no bind parameters; the caller closes the result.
		PreparedStatement statement = createStatement(query, new Object[] {});
		ResultSet resultSet = statement.executeQuery();
		return resultSet;
	}

	public void setEPMOracleHomeDevMode(String epmOracleHome) {
		// Ignored outside dev mode. initContext overwrites EPMORACLEHOME, so call this after
		// initContext for the value to stick.
		if (devMode) {
			this.EPMORACLEHOME = epmOracleHome;
		}
	}

	public void setLogger(Object logger) {
		// Lets a caller supply the logger so getLogger skips the process lookup. It must be a
		// log4j Logger.
		this.logger = logger;
	}

	private Object getLogger() throws Exception {
		if (this.logger == null) {
			// Builds the logger from the process row of the current loadId and stores the file
			// name in LOGFILE.
			Map<String, String> procDetails = getDetailsFromProcess(this.loadId);
			String fileName = procDetails.get("LOG_FILE");
			this.LOGFILE = fileName;
			String logLevel = procDetails.get("LOG_LEVEL");
			String appIdStr = procDetails.get("APPLICATION_ID");
			initLogger(fileName, logLevel, appIdStr);
			this.logger = ERPIFileLogger.getAIFLogger(this.LOGFILE);
		}
		return this.logger;
	}

	public void closeLogger() {

		// Removes every appender but keeps the logger object. Any exception is ignored, so closing
		// the logger never fails the caller.
		if (this.logger != null) {
			try {
				((Logger) getLogger()).removeAllAppenders();
			} catch (Exception e) {
			}

		}
	}

	public String getDBType() {

		// Read from the registry on each call; it does not consider the dev-mode DBTYPE override.
		return RegistryUtilCore.getAIFDatabasePlatform();
	}

	public void setDBTypeDevMode(String pDbType) {
		// Ignored outside dev mode. Once set, getDBProperties uses this value instead of the
		// registry platform.
		if (devMode) {
			this.DBTYPE = pDbType;
		}
	}

	public Map getDBProperties() {
		if (DBTYPE == null) {
			// With no override, properties come from the registry's database platform.
			return RegistryUtilCore.getAIFDBProperties(getDBType());
		} else {
			return RegistryUtilCore.getAIFDBProperties(DBTYPE);
		}
	}

	public String getUserProfileLanguage(BigDecimal pApplicationId,
			String pUserName) throws Exception {
		// Uses toString rather than toPlainString, unlike getProfileOptionValue, so a scaled
		// application id may be bound in exponent form.
		String appIdStr = (pApplicationId != null) ? pApplicationId.toString()
				: null;
		return getProfileOptionValue(getConnection(),
				"PROFILE_USER_LANGUAGE", "0", appIdStr,
				pUserName);
	}

	private int getBatchSize(BigDecimal pApplicationId, String pUserName)
			throws Exception {

		// Only the first lookup that finds a value is cached. While the profile is missing, each
		// call queries again and returns 0.
		if (batchSize == 0) {
			String appIdStr = (pApplicationId != null) ? pApplicationId
					.toString() : null;
			String batchSizeStr = getProfileOptionValue(getConnection(),
					"BATCH_SIZE", "0", appIdStr, pUserName);
			if (batchSizeStr != null) {
				// Integer.parseInt throws NumberFormatException for non-numeric text; "1000" gives
				// 1000.
				batchSize = Integer.parseInt(batchSizeStr);
			}
		}
		return batchSize;

	}

	public int getNumberOfJournalRecords() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int numberOfJournalRecords = 0;

		try {

			String query = APIQueries.GET_NUMBER_OF_RECORDS_QUERY;
			// Adds a journal filter with the platform's length function name. With "LENGTH" the
			// text appended is " AND (LENGTH(JournalID) > 0 OR (JournalID IS NOT  Null))".
			query = query
					+ " AND ("
					+ getDBProperties().get(RegistryUtilCore.DB_LENGTH_FUNCTION)
					+ "(JournalID) > 0 OR (JournalID IS NOT  Null))";

			statement = createStatement(query, new Object[] { this.loadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				numberOfJournalRecords = resultSet.getInt(1);
			}

		} finally {
			statement.close();
			resultSet.close();
		}

		return numberOfJournalRecords;

	}

	public int getNumberOfDataRecords() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int numberOfDataRecords = 0;

		try {

			String query = APIQueries.GET_NUMBER_OF_DATA_RECORDS_QUERY;
			// Adds the opposite filter, matching rows whose JournalID length is 0 or that have no
			// JournalID.
			query = query
					+ " AND ("
					+ getDBProperties().get(RegistryUtilCore.DB_LENGTH_FUNCTION)
					+ "(JournalID) = 0 OR (JournalID Is  Null))";
			statement = createStatement(query, new Object[] { this.loadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				numberOfDataRecords = resultSet.getInt(1);
			}

		} finally {
			statement.close();
			resultSet.close();
		}

		return numberOfDataRecords;

	}

	public int getNumberOfRecords() throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int numberOfRecords = 0;

		try {

			// Same base query with no journal filter.
			String query = APIQueries.GET_NUMBER_OF_RECORDS_QUERY;
			statement = createStatement(query, new Object[] { this.loadId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				numberOfRecords = resultSet.getInt(1);

			}

		} finally {
			statement.close();
			resultSet.close();
		}

		return numberOfRecords;
	}

	public int getMaxCustomDims(BigDecimal pApplicationId) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int numberOfCustomDims = 0;

		try {

			// Returns column 1 of the first row, or 0 when there is none.
			String query = APIQueries.GET_MAX_CUSTOM_DIMS_QUERY;

			statement = createStatement(query, new Object[] { pApplicationId });
			resultSet = statement.executeQuery();

			if (resultSet.next()) {

				numberOfCustomDims = resultSet.getInt(1);
			}

		} finally {
			statement.close();
			resultSet.close();
		}

		return numberOfCustomDims;
	}

	public int insertIntoProcessDetails(String entityType, String entityName,
			String status) throws Exception {
		PreparedStatement statement = null;
		int rowsAffected = 0;

		try {

			String query = APIQueries.INSERT_PROCESS_DETAILS_QUERY;

			// USERNAME comes from initContext, and both time values are taken from the current
			// clock.
			String lastUpdatedBy = this.USERNAME;
			statement = createStatement(query,
					new Object[] { this.loadId, entityType, entityName, status,
							new Timestamp(new java.util.Date().getTime()),
							lastUpdatedBy,
							new Date(new java.util.Date().getTime()) });
			rowsAffected = statement.executeUpdate();
			// Commits right away, together with any other pending work on the connection.
			getConnection().commit();

		} finally {

			statement.close();
		}

		return rowsAffected;
	}

	public int updateProcessDetails(String status, String entityType)
			throws Exception {
		PreparedStatement statement = null;
		int rowsAffected = 0;

		try {

			String query = APIQueries.UPDATE_PROCESS_DETAILS_STATUS_QUERY;

			// Binds status, timestamp, loadId and entity type in that order, then commits.
			statement = createStatement(query,
					new Object[] { status,
							new Timestamp(new java.util.Date().getTime()),
							this.loadId, entityType });
			rowsAffected = statement.executeUpdate();
			getConnection().commit();

		} finally {

			statement.close();
		}

		return rowsAffected;
	}

	public ResultSet getTargetSystemOptions(BigDecimal pApplicationId)
			throws Exception {

		String query = APIQueries.TARGET_OPTIONS_QUERY;
		// Binds the application id; the caller closes the returned ResultSet.
		PreparedStatement statement = createStatement(query,
				new Object[] { pApplicationId });
		ResultSet resultSet = statement.executeQuery();

		return resultSet;
	}

	public ResultSet getResultSetToExportDataOnly() throws Exception {
		ResultSet rs = null;
		PreparedStatement statement = null;
		// The flags are (data only, journal only): true,false selects data rows, false,false
		// selects all rows and false,true selects journal rows.
		String query = getRecordSetQuery(true, false);
		statement = createStatement(query, new Object[] { this.loadId });
		// Uses the cached batchSize field, which stays 0 unless a profile lookup has already run.
		statement.setFetchSize(batchSize);
		rs = statement.executeQuery();
		return rs;
	}

	public ResultSet getResultSetToExportDataAndJournals() throws Exception {
		ResultSet rs = null;
		PreparedStatement statement = null;
		String query = getRecordSetQuery(false, false);
		statement = createStatement(query, new Object[] { this.loadId });
		statement.setFetchSize(batchSize);
		rs = statement.executeQuery();
		return rs;
	}

	public ResultSet getResultSetToExportJournalOnly() throws Exception {
		ResultSet rs = null;
		PreparedStatement statement = null;
		String query = getRecordSetQuery(false, true);
		statement = createStatement(query, new Object[] { this.loadId });
		statement.setFetchSize(batchSize);
		rs = statement.executeQuery();
		return rs;
	}

	// Builds the export query, grouping by the active target dimensions
	private String getRecordSetQuery(boolean isDataOnly, boolean isJournalOnly)
			throws Exception {
		// The ICP flag comes from the rule, and the dimension list comes from APPID, so both must
		// be set by initContext first.
		PreparedStatement statement = createStatement(
				APIQueries.IS_ICP_LOAD,
				new Object[] { this.RULEID });
		ResultSet icpResultSet = null;
		ResultSet activeDimRS = null;
		String query = null;
		try {
			icpResultSet = statement.executeQuery();
			// Stays "N" when the rule has no row.
			String icpLoad = "N";

			if (icpResultSet.next()) {
				icpLoad = icpResultSet.getString("ICP_LOAD");
			}
			// Closes the flag query before the variable is reused for the dimension query.
			closeStatement(statement, icpResultSet);
			if ("Y".equalsIgnoreCase(icpLoad)) {
				statement = createStatement(
						APIQueries.ACTIVE_DIMENSIONS_FOR_ICP_LOAD,
						new Object[] { this.APPID });
			} else {
				statement = createStatement(
						APIQueries.ACTIVE_DIMENSIONS_FOR_NON_ICP_LOAD,
						new Object[] { this.APPID });

			}
			activeDimRS = statement.executeQuery();

			StringBuilder strSelect = new StringBuilder(
					"SELECT ");
			StringBuilder strGroupBy = new StringBuilder(
					"GROUP BY SCENARIO, PERIOD, DATAVIEW,");

			while (activeDimRS.next()) {
				String dataSegColumn = activeDimRS
						.getString("TDATASEG_COLUMN");
				// Each dimension column is added to both SELECT and GROUP BY with a trailing
				// comma, because the fixed columns follow. With ACCOUNT and ENTITY, the select
				// begins "SELECT ACCOUNT,ENTITY,YEAR as YEAR".
				strSelect.append(dataSegColumn);
				strSelect.append(",");
				strGroupBy.append(dataSegColumn);
				strGroupBy.append(",");
			}

			strSelect.append("YEAR as YEAR, PERIOD as PERIOD, SCENARIO AS SCENARIO,");
			strSelect
					.append("DATAVIEW AS DATAVIEW, DATAVALUE AS VALUE, SUM(AMOUNT) AS AMOUNT, JOURNALID as JOURNALID");
			strSelect.append("\n FROM AIF_HS_BALANCES");

			// LOADID is the query's only placeholder, which the export methods bind to loadId.
			strSelect.append("\n WHERE LOADID = ?");

			if (isDataOnly) {
				strSelect
						.append("\n AND ("
								+ getDBProperties().get(RegistryUtilCore.DB_LENGTH_FUNCTION)
								+ "(JournalID) = 0 OR (JournalID Is  Null))");
			}
			if (isJournalOnly) {
				strSelect
						.append("\n AND ("
								+ getDBProperties().get(RegistryUtilCore.DB_LENGTH_FUNCTION)
								+ "(JournalID) > 0 OR (JournalID IS NOT  Null))");
			}
			// The grouping covers every non-summed column selected, so AMOUNT is summed per unique
			// combination.
			strGroupBy.append("YEAR,PERIOD,SCENARIO,DATAVIEW,DATAVALUE,JOURNALID");
			query = strSelect.toString() + "\n" + strGroupBy.toString();

		} finally {
			icpResultSet.close();
			activeDimRS.close();
			statement.close();
		}

		return query;
	}

	// Resolves a profile option, preferring user over application over site level
	public static String getProfileOptionValue(Connection pConn,
			String pProfileOptionName, String pSiteLevelValue,
			String pAppLevelValue, String pUserLevelValue) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String profileOptionvalue = null;

		// A null site value becomes "0", the same site value the instance methods pass.
		if (pSiteLevelValue == null) {
			pSiteLevelValue = "0";
		}
		try {
			StringBuffer qs = new StringBuffer();
			// COALESCE picks the user value first, then the application value, then the site
			// value. For example, a site value "500" with a user value "1000" returns "1000".
			qs = qs.append("SELECT COALESCE(usr.PROFILE_OPTION_VALUE, app.PROFILE_OPTION_VALUE, site.PROFILE_OPTION_VALUE) PROFILE_OPTION_VALUE ");
			qs = qs.append("FROM AIF_PROFILE_OPTIONS po ");

			// Left joins keep the option row even when a level has no value, so the missing level
			// gives null to COALESCE.
			qs = qs.append("LEFT OUTER JOIN AIF_PROFILE_OPTION_VALUES site ");
			qs = qs.append("  ON site.PROFILE_OPTION_NAME = po.PROFILE_OPTION_NAME ");
			qs = qs.append("  AND site.LEVEL_ID = 1000 ");
			qs = qs.append("  AND site.LEVEL_VALUE = ? ");
			// A level whose id is above the option's MAX_LEVEL_ID is not joined, so values stored
			// at disallowed levels are ignored.
			qs = qs.append("  AND site.LEVEL_ID <= po.MAX_LEVEL_ID ");

			qs = qs.append("LEFT OUTER JOIN AIF_PROFILE_OPTION_VALUES app ");
			qs = qs.append("  ON app.PROFILE_OPTION_NAME = po.PROFILE_OPTION_NAME ");
			qs = qs.append("  AND app.LEVEL_ID = 1005 ");
			qs = qs.append("  AND app.LEVEL_VALUE = ? ");
			qs = qs.append("  AND app.LEVEL_ID <= po.MAX_LEVEL_ID ");

			qs = qs.append("LEFT OUTER JOIN AIF_PROFILE_OPTION_VALUES usr ");
			qs = qs.append("  ON usr.PROFILE_OPTION_NAME = po.PROFILE_OPTION_NAME ");
			qs = qs.append("  AND usr.LEVEL_ID = 1010 ");
			qs = qs.append("  AND usr.LEVEL_VALUE = ? ");
			qs = qs.append("  AND usr.LEVEL_ID <= po.MAX_LEVEL_ID ");

			qs = qs.append("WHERE po.PROFILE_OPTION_NAME = ? ");

			// Bind order must match the placeholders: site, application and user values, then the
			// option name.
			statement = createStatement(pConn, qs.toString(), new Object[] {
					pSiteLevelValue, pAppLevelValue, pUserLevelValue,
					pProfileOptionName });
			resultSet = statement.executeQuery();
			// Returns null when the option name is unknown or no level has a value.
			if (resultSet.next()) {
				profileOptionvalue = resultSet.getString("PROFILE_OPTION_VALUE");
			}
		} finally {
			closeStatement(statement, resultSet);

		}

		return profileOptionvalue;
	}

	public static PreparedStatement createStatement(Connection conn,
			String query, Object[] parameters) throws Exception {
		// Static version that works on any connection given to it, including one from
		// getConnection(token).
		PreparedStatement statement = conn.prepareStatement(query);
		if (parameters != null) {
			int i = 1;
			for (Object parameter : parameters) {
				// A null value is bound with setString, so a null argument becomes a string-typed
				// SQL NULL.
				if (parameter == null) {
					statement.setString(i, (String) parameter);
				} else if (parameter instanceof String) {
					statement.setString(i, (String) parameter);
				} else if (parameter instanceof BigDecimal) {
					statement.setBigDecimal(i, (BigDecimal) parameter);
				} else if (parameter instanceof Date) {
					statement.setDate(i, (Date) parameter);
				} else if (parameter instanceof Integer) {
					statement.setInt(i, (Integer) parameter);
				} else if (parameter instanceof Timestamp) {
					statement.setTimestamp(i, (Timestamp) parameter);
				} else {
					statement.setObject(i, parameter);
				}
				i++;
			}
		}
		return statement;
	}

	public static void closeStatement(PreparedStatement statement,
			ResultSet resultSet) throws Exception {

		// The result set is closed before its statement; either argument may be null.
		if ((resultSet != null) && (!resultSet.isClosed())) {
			resultSet.close();
		}

		if ((statement != null) && (!statement.isClosed())) {
			statement.close();
		}
	}

}
