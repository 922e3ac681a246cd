/*
 * Holds parameterised SQL text as string constants, with positional ? placeholders that callers
 * bind in order. Most queries key on a process id, a load id, a partition key or an application
 * id. Several results carry the keys for the next lookup: process details return PARTITIONKEY and
 * RULE_ID, and location details return the target application and source system ids. The class has
 * no methods or mutable state, so the only rules are each statement's parameter count and order.
 */
package com.brinera.aif.scripting;

/**
 * Contains only static final String fields, so the values are compile-time constants and the class
 * is never instantiated for use.
 */
public class APIQueries 
{
	/**
	 * Each of these single-parameter lookups returns one column for the row whose key equals the
	 * bound value; a missing key yields no rows.
	 */
	public static final String PARTITIONKEY_FROM_PROCESS  = "select partitionkey from aif_processes where process_id = ?";
	public static final String CATKEY_FROM_PROCESS  = "select catkey from aif_bal_rule_loads where loadid = ?";
	public static final String POVSTARTPERIOD_FROM_PROCESS  = "select start_periodkey from aif_bal_rule_loads where loadid = ?";
	public static final String POVENDPERIOD_FROM_PROCESS  = "select end_periodkey from aif_bal_rule_loads where loadid = ?";
	public static final String POV_DATA_VALUE_QUERY = "select PARTDATAVALUE from tpovpartition where partitionkey = ?";
	public static final String PROCESS_DETAILS_QUERY_FOR_CONTEXT = "SELECT\n" + 
			" AIF_PROCESSES.EPM_ORACLE_INSTANCE,\n" + 
			" AIF_PROCESSES.LAST_UPDATED_BY,\n" + 
			" AIF_PROCESSES.PARTITIONKEY,\n" + 
			" AIF_PROCESSES.PROCESS_NAME,\n" + 
			" AIF_PROCESSES.RULE_ID\n" + 
			" FROM AIF_PROCESSES\n" + 
			" WHERE AIF_PROCESSES.PROCESS_ID = ?";
	/**
	 * Inner joins mean a load whose rule or category row is missing returns no row at all, rather
	 * than a row with nulls.
	 */
	public static final String RULE_AND_CATEGORY_DETAILS_QUERY_FOR_CONTEXT = "SELECT AIF_BALANCE_RULES.RULE_ID,\n" + 
			" AIF_BALANCE_RULES.RULE_NAME,\n" + 
			" AIF_BAL_RULE_LOADS.START_PERIODKEY,\n" + 
			" AIF_BAL_RULE_LOADS.END_PERIODKEY,\n" + 
			" AIF_BAL_RULE_LOADS.PLAN_TYPE,\n" + 
			" AIF_BAL_RULE_LOADS.FILE_NAME_STATIC,\n" + 
			" AIF_BAL_RULE_LOADS.FILE_PATH,\n" + 
			" AIF_BAL_RULE_LOADS.IMPORT_FROM_SOURCE_FLAG,\n" + 
			" AIF_BAL_RULE_LOADS.EXPORT_TO_TARGET_FLAG,\n" + 
			" AIF_BAL_RULE_LOADS.EXECUTION_MODE,\n" + 
			" AIF_BAL_RULE_LOADS.EXPORT_MODE,\n" + 
			" AIF_BAL_RULE_LOADS.CATKEY,\n" +
			" TPOVCATEGORY.CATNAME\n" +
			" FROM AIF_BAL_RULE_LOADS JOIN\n" + 
			" AIF_BALANCE_RULES ON\n" + 
			" AIF_BAL_RULE_LOADS.RULE_ID = AIF_BALANCE_RULES.RULE_ID\n" +
			" JOIN TPOVCATEGORY ON\n"+
			" TPOVCATEGORY.CATKEY = AIF_BAL_RULE_LOADS.CATKEY\n"+
			" WHERE AIF_BAL_RULE_LOADS.LOADID = ?";
	public static final String LOCATION_DETAILS_QUERY_FOR_CONTEXT = "SELECT\n" + 
			" TPOVPARTITION.PARTNAME,\n" + 
			" TPOVPARTITION.PARTIMPGROUP,\n" + 
			" TPOVPARTITION.PARTTARGETAPPLICATIONID,\n" + 
			" TPOVPARTITION.PARTSOURCESYSTEMID\n" + 
			" FROM TPOVPARTITION\n" + 
			" WHERE PARTITIONKEY = ?";
	/**
	 * The extra "\n" strings only add blank lines to the SQL text and do not change the query.
	 */
	public static final String APPLICATION_DETAILS_QUERY_FOR_CONTEXT = "SELECT AIF_TARGET_APPLICATIONS.APPLICATION_NAME,\n" + 
			"\n" + 
			" AIF_TARGET_APPLICATIONS.ESSBASE_DB_NAME,\n" + 
			"\n" + 
			" AIF_TARGET_APPLICATIONS.TARGET_APPLICATION_TYPE,\n" + 
			"\n" + 
			" AIF_TARGET_APPLICATIONS.APPLICATION_ID,\n" + 
			"\n" + 
			" AIF_TARGET_APPLICATIONS.DATA_LOAD_METHOD\n" + 
			"\n" + 
			" FROM AIF_TARGET_APPLICATIONS WHERE APPLICATION_ID = ?";
	public static final String SOURCE_DETAILS_QUERY_FOR_CONTEXT = "SELECT  AIF_SOURCE_SYSTEMS.SOURCE_SYSTEM_TYPE,\n" +
			" AIF_SOURCE_SYSTEMS.SOURCE_SYSTEM_NAME\n" +
			" FROM AIF_SOURCE_SYSTEMS WHERE\n" +
			" AIF_SOURCE_SYSTEMS.SOURCE_SYSTEM_ID = ?";
	/**
	 * Selecting from AIF_VERSIONS supplies the row that carries the constant Y or N. An empty
	 * AIF_VERSIONS returns nothing, and several rows in it return the same flag once per row.
	 */
	public static final String DOES_APP_PERIOD_MAPPING_EXIST = "SELECT CASE WHEN EXISTS (SELECT 1 FROM TPOVPERIODADAPTOR WHERE INTSYSTEMKEY = ?)\n" +
			"  THEN 'Y'\n" +
			"  ELSE 'N'\n" +
			"  END AS rec_exists\n" +
			"  FROM AIF_VERSIONS";
	public static final String GLOBAL_PERIOD_DETAILS_FOR_CONTEXT = "SELECT TPOVPERIOD.PERIODDESC FROM TPOVPERIOD WHERE PERIODKEY = ?";
	/**
	 * Binds the period key first, then the integration system key.
	 */
	public static final String APP_PERIOD_DETAILS_FOR_CONTEXT = "SELECT TPOVPERIODADAPTOR.PERIODDESC FROM TPOVPERIODADAPTOR WHERE PERIODKEY = ? AND INTSYSTEMKEY = ?";
	public static final String BATCH_DETAILS_FOR_CONTEXT = "SELECT \n" +
					" AIF_BATCHES.BATCH_ID,\n" +
					" AIF_BATCHES.APPLICATION_ID,\n" +
					" AIF_BATCHES.BATCH_NAME\n" +
					" FROM AIF_BATCHES\n" +
					" WHERE AIF_BATCHES.BATCH_ID = ?";
	/**
	 * The join is fixed to language 'en', so a report without an 'en' display-name row is not
	 * returned.
	 */
	public static final String SCRIPT_DETAILS_FOR_CONTEXT = "select\n" +
					" TREPORT.REPORTID,\n" +
					" TREPORT.REPORTFILE,\n" +
					" TREPORT.APPLICATION_ID,\n" +
					" TREPORT_TL.DISPLAYNAME\n" +
					" FROM TREPORT\n" +
					" JOIN TREPORT_TL on\n" +
					" TREPORT.REPORTID = TREPORT_TL.REPORTID\n" +
					" and TREPORT_TL.LANGUAGE = 'en'\n" +
					" WHERE TREPORT.REPORTID = ?";
	public static final String METADATA_DETAILS_FOR_CONTEXT = "select \n" +
					"\n" +
					" AIF_MAPPING_RULES.RULE_ID,\n" +
					" AIF_MAPPING_RULES.RULE_NAME\n" +
					" FROM AIF_MAPPING_RULES\n" +
					" WHERE RULE_ID = ?";

public static final String CATEGORY_LIST_QUERY = "Select CATKEY,CATNAME FROM TPOVCATEGORY";
public static final String PERIOD_LIST_QUERY = "select PERIODKEY,PERIODDESC from TPOVPERIOD";
/**
 * Binds the same system key twice. If the adaptor table has rows for that key, the count is
 * non-zero and only those periods come back. With zero rows, the global period list is used
 * instead. For example, three adaptor rows for key 5 give those three periods, and the UNION also
 * drops duplicate rows. Results are newest key first.
 */
public static final String PERIOD_APP_LIST_QUERY = "SELECT periodkey,perioddesc \nFROM tpovperiodadaptor \nWHERE intsystemkey = ? \nUNION \nSELECT periodkey,perioddesc " +
        "FROM tpovperiod \nWHERE 0 =  (SELECT COUNT(*) FROM tpovperiodadaptor WHERE intsystemkey = ?) \nORDER BY periodKey desc \n";
public static final String VAL_ENT_GROUP_LIST_QUERY = "select VALENTGROUPKEY,VALENTGROUPDESC from tbhvvalentgroup where VALENTGROUPAPPLICATIONID = ?";
public static final String VAL_ENT_GROUP_ITEM_QUERY = "select VALENTLISTORG,VALENTLISTNAME,VALENTLISTCONSOL,VALENTLISTSEQ,\n VALENTLISTSTARTPERIOD,VALENTLISTENTTYPE,VALENTLISTENTONREPORT from tbhvvalentitem where VALENTGROUPKEY = ?";
public static final String VAL_GROUP_LIST_QUERY = "Select VALGROUPKEY, VALGROUPDESC,VALGROUPDATE FROM TBHVVALRULEGROUP where VALGROUPAPPLICATIONID = ?";
public static final String VAL_GROUP_ITEM_QUERY = "   select VALRULETARGETACCTKEY,VALRULETARGETACCTDESC,VALRULEDESC,\n" +
		" VALRULETEXT,VALRULESEQ,VALRULEENTTYPE,VALRULECATKEY,VALRULELOGIC from tbhvvalruleitem where VALGROUPKEY = ?";
/**
 * Matches the process log on the load's start period only, along with partition, category and
 * rule.
 */
public static final String PROCESS_STATES_QUERY = "Select \n" +
		"\n" +
		" TLOGPROCESS.PROCESSIMP,\n" +
		" TLOGPROCESS.PROCESSVAL,\n" +
		" TLOGPROCESS.PROCESSENTLOAD,\n" +
		" TLOGPROCESS.PROCESSENTVAL,\n" +
		" TLOGPROCESS.PROCESSSTATUS\n" +
		" FROM TLOGPROCESS \n" +
		" JOIN AIF_BAL_RULE_LOADS on \n" +
		" AIF_BAL_RULE_LOADS.PARTITIONKEY = TLOGPROCESS.PARTITIONKEY AND\n" +
		" AIF_BAL_RULE_LOADS.CATKEY = TLOGPROCESS.CATKEY AND\n" +
		" AIF_BAL_RULE_LOADS.START_PERIODKEY = TLOGPROCESS.PERIODKEY AND\n" +
		" AIF_BAL_RULE_LOADS.RULE_ID = TLOGPROCESS.RULE_ID\n" +
		" where AIF_BAL_RULE_LOADS.LOADID = ?";
/**
 * Parameter order is the import group key, then the load id.
 */
public static final String UPDATE_IMP_GROUP_IN_LOADS_QUERY = "Update AIF_BAL_RULE_LOADS set IMPGROUPKEY = ? where LOADID = ?";
/**
 * These SELECT * queries return columns in table-definition order, so positional reads depend on
 * that order.
 */
public static final String LOCATION_DETAILS_QUERY = "Select * from tpovpartition where partitionkey = ?";
public static final String RULE_DETAILS_QUERY = "Select * from AIF_BALANCE_RULES where RULE_ID = ?";
public static final String IMP_GROUP_DETAILS = "Select * from tbhvimpgroup where impgroupkey = ?";
public static final String IMP_GROUP_MAP_DETAILS = "Select * from tbhvimpitemfile where impgroupkey = ?";
/**
 * Binds five values in the listed column order. LOG_SEQUENCE is supplied by the caller, and
 * RETURN_DB_LOG later sorts by it.
 */
public static final String AIF_PROCESS_LOGS_INSERT_QUERY = "INSERT INTO AIF_PROCESS_LOGS(PROCESS_ID, ENTITY_TYPE, ENTITY_NAME, LOG_SEQUENCE, LOG_MESSAGE) VALUES (?,?,?,?,?)";
/**
 * AIF_VERSIONS is the driving row, and both joins are outer, so a row comes back even when no
 * category matches. Parameters are the system key, then the category key twice. The adaptor target
 * wins when present; otherwise the global category target is used, and the result is null when
 * neither exists.
 */
public static final String CATEGORY_DETAIL_QUERY = "select coalesce(tpca.cattarget, tpc.cattarget)\n\n from (\n aif_versions \n left outer join Tpovcategoryadaptor tpca\n on tpca.intsystemkey=?\n and tpca.catkey = ?\n )\n left outer join tpovcategory tpc\n  on tpc.catkey = ?";
/**
 * Month and year are coalesced separately, so an adaptor row with a null year still takes the year
 * from TPOVPERIOD.
 */
public static final String PERIOD_DETAIL_QUERY = "   select COALESCE(ppa.PERIODTARGETM, pp.PERIODTARGETM),coalesce(ppa.YEARTARGET,pp.YEARTARGET)\n\n FROM (\n aif_versions\n LEFT OUTER JOIN TPOVPERIODADAPTOR ppa\n ON ppa.INTSYSTEMKEY = ?\n AND ppa.PERIODKEY = ?\n )\n LEFT OUTER JOIN TPOVPERIOD pp \n ON pp.PERIODKEY = ?";// key 1 intsysytemkey key2 = periodkey,key3=periodkey
/**
 * PARAMID -1 marks the UI-object rows handled by the queries below, and this query excludes them.
 */
public static final String SCRIPT_PARAMETERS_QUERY = "select PROCESS_ID,PARAMID,PARAMVALUE,PARAMNAME,\n RULE_ID FROM AIF_PROCESS_PARAMETERS WHERE \n PROCESS_ID = ? AND PARAMID <> -1";
/**
 * Has no PARAMID filter, so a -1 row with the same name can also be returned.
 */
public static final String SCRIPT_PARAMETER_VALUE_QUERY = "select PROCESS_ID,PARAMID,PARAMVALUE,PARAMNAME,\n RULE_ID FROM AIF_PROCESS_PARAMETERS WHERE \n PROCESS_ID = ? AND PARAMNAME = ?";
/**
 * Removes only the -1 rows for one process, leaving ordinary parameters untouched.
 */
public static final String DELETE_UI_OBJECT = "DELETE FROM AIF_PROCESS_PARAMETERS WHERE PROCESS_ID = ? AND PARAMID = -1";
/**
 * Binds PARAMNAME before PARAMVALUE, which is the reverse of the order the SELECT queries above
 * list them.
 */
public static final String INSERT_UI_OBJECT = "  INSERT INTO AIF_PROCESS_PARAMETERS(PROCESS_ID,PARAMID,\n PARAMNAME,PARAMVALUE,RULE_ID) VALUES(?,?,?,?,?)";
public static final String RETURN_UI_OBJECT = "select PARAMVALUE from AIF_PROCESS_PARAMETERS where PARAMID = -1 AND PROCESS_ID = ? AND PARAMNAME = ?";
public static final String RETURN_DB_LOG =  "  select  ENTITY_TYPE, ENTITY_NAME, LOG_SEQUENCE, LOG_MESSAGE\n from AIF_PROCESS_LOGS WHERE PROCESS_ID = ? ORDER BY LOG_SEQUENCE";
/**
 * Binds the same batch load id twice, so both the batch's own audit rows and rows of child batches
 * whose parent is that id are returned. The left outer join keeps processes that have no rule-load
 * row, with every ABRL column null for them. The execution_mode and export_mode columns are
 * aliased import_mode and export_mode.
 */
public static final String BATCH_JOB_DETAIL_QUERY = "SELECT ABT.batch_id,\n" +
		"ABT.batch_name,\n"+
		"ABT.application_id,\n" +
		"ABT.batch_type,\n" +
		"ABT.batch_execution_mode,\n" +
		"ABT.batch_exit_mode,\n" +
		"ABT.batch_wait_timeout,\n" +
		"ABT.user_pov_period,\n" +
		"ABT.open_batch_folder,\n" +
		"ABT.plan_type,\n" +
		"ABT.filename_separator,\n" +
		"ABT.batch_group_id,\n" +
		"ABT.bef_process_batch_script,\n" +
		"ABT.aft_process_batch_script,\n" +
		"ABLA.execution_date,\n" +
		"ABLA.executed_by,\n" +
		"ABLA.loadid,\n" +
		"ABLA.batch_loadid,\n" +
		"ABLA.parent_batch_loadid,\n" +
		"ABRL.partitionkey,\n" +
		"ABRL.catkey,\n" +
		"ABRL.start_periodkey,\n" +
		"ABRL.end_periodkey,\n" +
		"ABRL.import_from_source_flag,\n" +
		"ABRL.export_to_target_flag,\n" +
		"ABRL.recalculate_flag,\n" +
		"ABRL.check_flag,\n" +
		"ABRL.journal_flag,\n" +
		"ABRL.execution_mode import_mode,\n" +
		"ABRL.export_mode export_mode,\n" +
		"ABRL.impgroupkey,\n" +
		"AP.process_name,\n" +
		"AP.rule_type,\n" +
		"AP.log_file,\n" +
		"AP.output_file,\n" +
		"AP.epm_oracle_instance,\n" +
		"AP.odi_session_number,\n" +
		"AP.status\n" +
		"\n" +
		"FROM AIF_BATCHES ABT\n" +
		"JOIN AIF_BATCH_LOAD_AUDIT ABLA on\n" +
		"ABT.batch_id = ABLA.batch_id\n" +
		"JOIN AIF_PROCESSES AP  on\n" +
		"ABLA.loadid = AP.process_id\n" +
		"LEFT OUTER JOIN  AIF_BAL_RULE_LOADS ABRL on\n" +
		"AP.process_id = ABRL.loadid\n" +
		"WHERE (ABLA.batch_loadid = ? OR ABLA.parent_batch_loadid = ?)";

/**
 * Has no WHERE clause and returns every batch.
 */
public static final String BATCH_DETAILS_QUERY = "select BATCH_ID,BATCH_NAME,APPLICATION_ID,BATCH_TYPE,\n" +
		"BATCH_EXECUTION_MODE FROM AIF_BATCHES";

/**
 * Binds seven values in the listed column order.
 */
public static final String INSERT_PROCESS_DETAILS_QUERY = "INSERT INTO AIF_PROCESS_DETAILS(PROCESS_ID,ENTITY_TYPE,ENTITY_NAME,STATUS,\n" +
		"EXECUTION_START_TIME,LAST_UPDATED_BY,LAST_UPDATE_DATE)\n" +
		"VALUES(?,?,?,?,?,?,?)";

/**
 * Parameter order is status, end time, process id, entity type. Every row matching that process
 * and entity type is updated.
 */
public static final String UPDATE_PROCESS_DETAILS_STATUS_QUERY = "UPDATE AIF_PROCESS_DETAILS  SET STATUS = ? ,EXECUTION_END_TIME = ? WHERE PROCESS_ID = ? AND ENTITY_TYPE = ?";

/**
 * Counts dimension columns whose names start with UD, skipping lookup-class dimensions.
 */
public static final String GET_MAX_CUSTOM_DIMS_QUERY = "SELECT COUNT(BALANCE_COLUMN_NAME) as MaxCustomDims FROM AIF_TARGET_APPL_DIMENSIONS WHERE \n" +
		"APPLICATION_ID = ? AND BALANCE_COLUMN_NAME IS NOT NULL AND BALANCE_COLUMN_NAME LIKE 'UD%' \n AND TARGET_DIMENSION_CLASS_NAME <> 'LOOKUP'"; // Key1 = application_id

/**
 * Returns a single count row, which is 0 when the load has no balances.
 */
public static final String GET_NUMBER_OF_RECORDS_QUERY = "SELECT COUNT(*) AS RECORDCOUNT FROM AIF_HS_BALANCES WHERE LOADID = ? "; // KEY1 = process_id

/**
 * Uses the same SQL text as the query above.
 */
public static final String GET_NUMBER_OF_DATA_RECORDS_QUERY = "SELECT COUNT(*) AS RECORDCOUNT FROM AIF_HS_BALANCES WHERE LOADID = ? ";// KEY1 = process_id

/**
 * Uses comma joins with conditions in the WHERE clause. The lookup type is chosen from the
 * application type: an ESSBASE application reads the APPL_PROPERTIES_ESSBASE codes, and any
 * unlisted type falls back to the HPL list.
 */
public static final String TARGET_OPTIONS_QUERY = "SELECT PROPERTY_TYPE, PROPERTY_VALUE \n" +
		"FROM \n" +
		"AIF_TARGET_APPL_PROPERTIES A, \n" +
		"AIF_LOOKUP_VALUES B,\n" +
		"AIF_LOOKUP_TYPES C,\n" +
		"AIF_TARGET_APPLICATIONS D\n" +
		"WHERE\n" +
		"C.LOOKUP_TYPE_ID = B.LOOKUP_TYPE_ID AND\n" +
		"A.PROPERTY_TYPE = B.LOOKUP_CODE AND\n" +
		"D.APPLICATION_ID = A.APPLICATION_ID \n" +
		"AND C.LOOKUP_TYPE=\n" +
		"CASE D.TARGET_APPLICATION_TYPE\n" +
		"WHEN 'HPL' THEN 'APPL_PROPERTIES_HPL'\n" +
		"WHEN 'HFM' THEN  'APPL_PROPERTIES_HFM'\n" +
		"WHEN 'ESSBASE' THEN 'APPL_PROPERTIES_ESSBASE'\n" +
		"WHEN 'ARM' THEN 'APPL_PROPERTIES_ARM'\n" +
		"WHEN 'CUSTOM' THEN 'APPL_PROPERTIES_CUSTOM'\n" +
		"ELSE 'APPL_PROPERTIES_HPL'\n" +
		"END \n" +
		"AND A.APPLICATION_ID = ?\n" +
		"ORDER BY LOOKUP_DISPLAY_CODE ASC";

/**
 * Keeps ATTR1 to ATTR12 and drops only ATTR13 and ATTR14. Sorting is by column name as text, so
 * UD10 comes before UD2.
 */
public static final String ACTIVE_DIMENSIONS_FOR_ICP_LOAD = "SELECT TARGET_DIMENSION_NAME as DIMENSION_NAME, \n "+
"BALANCE_COLUMN_NAME as TDATASEG_COLUMN FROM AIF_TARGET_APPL_DIMENSIONS \n "+
"WHERE APPLICATION_ID = ? AND BALANCE_COLUMN_NAME IS NOT NULL AND \n "+
 "TARGET_DIMENSION_CLASS_NAME <> 'LOOKUP' AND BALANCE_COLUMN_NAME Not In ('ATTR13','ATTR14') ORDER BY BALANCE_COLUMN_NAME" ; // KEY = application_id

/**
 * Drops every attribute column from ATTR1 to ATTR14, leaving only the other mapped balance
 * columns.
 */
public static final String ACTIVE_DIMENSIONS_FOR_NON_ICP_LOAD = "SELECT TARGET_DIMENSION_NAME as DIMENSION_NAME, BALANCE_COLUMN_NAME as TDATASEG_COLUMN \n"+
" FROM AIF_TARGET_APPL_DIMENSIONS WHERE APPLICATION_ID =? AND BALANCE_COLUMN_NAME IS NOT NULL \n"+
" AND TARGET_DIMENSION_CLASS_NAME <> 'LOOKUP' AND \n"+
" BALANCE_COLUMN_NAME Not In ('ATTR1','ATTR2','ATTR3','ATTR4','ATTR5','ATTR6','ATTR7',\n" +
" 'ATTR8','ATTR9','ATTR10','ATTR11','ATTR12','ATTR13','ATTR14') ORDER BY BALANCE_COLUMN_NAME";

/**
 * Returns the rule's icp_load value, which picks between the two dimension queries above by name.
 */
public static final String IS_ICP_LOAD = "select icp_load from aif_balance_rules where rule_id = ?";
	/**
	 * Returns the application id stored on the process row.
	 */
	public static final String APPID_SQL = "select application_id from aif_processes where process_id = ?";
}
