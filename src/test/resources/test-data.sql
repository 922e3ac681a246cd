-- Test data on the shipped schema. Loads 1001 (FILE source, the application's own periods), 1002
-- (multi-period ICP load to an ESSBASE target, global periods) and 1003 (FDM load method); 1004 custom
-- script, 1005 metadata rule, 1006 batch, 1007 and 1008 the refresh kinds.
INSERT INTO AIF_TARGET_APPLICATIONS VALUES (1, 'Vision', 'HPL', 'VisDB', 'CLASSIC'), (2, 'Sample', 'ESSBASE', 'SampDB', 'CLASSIC'),
    (3, 'Fdm', 'HPL', NULL, 'FDM');
INSERT INTO AIF_SOURCE_SYSTEMS VALUES (100, 'Files', 'file'), (200, 'Ledger', 'EBS');
INSERT INTO TPOVPARTITION VALUES (10, 'Texas', 'TexasFormat', 1, 100, 'Periodic'), (20, 'Ohio', 'OhioFormat', 2, 200, 'YTD'),
    (30, 'Maine', NULL, 3, 100, NULL);
INSERT INTO TPOVCATEGORY VALUES (1, 'Actual', 'ActualGlobal'), (2, 'Budget', 'BudgetGlobal');
INSERT INTO TPOVCATEGORYADAPTOR VALUES ('Vision', 1, 'ActualVision');
INSERT INTO TPOVPERIOD VALUES (DATE '2026-01-31', 'Jan-26', 'Jan', 'FY26'), (DATE '2026-02-28', 'Feb-26', 'Feb', 'FY26');
INSERT INTO TPOVPERIODADAPTOR VALUES ('Vision', DATE '2026-01-31', 'January 2026', 'JanVision', NULL);
INSERT INTO AIF_BALANCE_RULES VALUES (1, 'TexasActuals', 'N'), (2, 'OhioIcp', 'Y'), (3, 'MaineFdm', 'N');
INSERT INTO AIF_PROCESSES (PROCESS_ID, PROCESS_NAME, RULE_ID, PARTITIONKEY, APPLICATION_ID, EPM_ORACLE_INSTANCE,
    LAST_UPDATED_BY, LOG_FILE, LOG_LEVEL) VALUES
    (1001, 'COMM_LOAD_BALANCES', 1, 10, 1, '/epm/user_projects/epmsystem1', 'admin', '${project.build.directory}/logs/1001.log', 5),
    (1002, 'COMM_LOAD_BALANCES', 2, 20, 2, '/epm/user_projects/epmsystem1', 'clerk', '${project.build.directory}/logs/1002.log', 3),
    (1003, 'COMM_LOAD_BALANCES', 3, 30, 3, '/epm/user_projects/epmsystem1', 'admin', '${project.build.directory}/logs/1003.log', 5),
    (1004, 'COMM_EXECUTE_CUSTOM_SCRIPT', 500, NULL, 1, '/epm/user_projects/epmsystem1', 'admin', NULL, 5),
    (1005, 'COMM_LOAD_DIMENSIONS', 600, 10, 1, '/epm/user_projects/epmsystem1', 'admin', NULL, 5),
    (1006, 'COMM_BATCH', 700, NULL, 1, '/epm/user_projects/epmsystem1', 'admin', NULL, 5),
    (1007, 'COMM_DRM_REFRESH_PROFILES', NULL, NULL, 2, '/epm/user_projects/epmsystem1', 'admin', NULL, 5),
    (1008, 'COMM_DRM_LOAD_MEMBER_MAPS', NULL, 10, 2, '/epm/user_projects/epmsystem1', 'admin', NULL, 5);
INSERT INTO AIF_BAL_RULE_LOADS (LOADID, RULE_ID, PARTITIONKEY, CATKEY, START_PERIODKEY, END_PERIODKEY, PLAN_TYPE,
    FILE_PATH, IMPORT_FROM_SOURCE_FLAG, EXPORT_TO_TARGET_FLAG, EXECUTION_MODE, EXPORT_MODE, IMPGROUPKEY) VALUES
    (1001, 1, 10, 1, DATE '2026-01-31', DATE '2026-01-31', 'Plan1', 'inbox/texas', 'Y', 'N', 'REPLACE', 'STORE_DATA', 'TexasFormat'),
    (1002, 2, 20, 2, DATE '2026-01-31', DATE '2026-02-28', 'Plan2', NULL, 'Y', 'Y', 'APPEND', 'ADD_DATA', NULL),
    (1003, 3, 30, 1, DATE '2026-01-31', DATE '2026-01-31', 'Plan1', NULL, 'Y', 'Y', 'REPLACE', 'STORE_DATA', NULL);
INSERT INTO AIF_PROCESS_DETAILS (PROCESS_ID, ENTITY_TYPE, ENTITY_NAME) VALUES (1001, 'PROCESS_BAL_IMP_FILE', 'texas.csv');
INSERT INTO TREPORT VALUES (500, 'scripts/custom.py', 1);
INSERT INTO TREPORT_TL VALUES (500, 'fr', 'Script du client'), (500, 'en', 'Custom script');
INSERT INTO AIF_MAPPING_RULES VALUES (600, 'TexasMetadata');
INSERT INTO AIF_BATCHES (BATCH_ID, BATCH_NAME, APPLICATION_ID, BATCH_TYPE, BATCH_EXECUTION_MODE) VALUES
    (700, 'NightlyBatch', 1, 'DATA', 'SERIAL'), (701, 'ChildBatch', 2, 'DATA', 'PARALLEL');
INSERT INTO AIF_BATCH_LOAD_AUDIT (BATCH_ID, LOADID, BATCH_LOADID, PARENT_BATCH_LOADID) VALUES
    (700, 1001, 1006, NULL), (700, 1004, 1006, NULL), (701, 1002, 1009, 1006), (701, 1003, 1010, NULL);
INSERT INTO TLOGPROCESS VALUES (10, 1, DATE '2026-01-31', 1, 1, 1, 0, 1, 21);
INSERT INTO AIF_PROFILE_OPTIONS VALUES ('PROFILE_APP_ROOT_DIRECTORY', 1005), ('PROFILE_USER_LANGUAGE', 1010),
    ('FILE_CHARSET_ENCODING', 1010), ('BATCH_SIZE', 1010);
INSERT INTO AIF_PROFILE_OPTION_VALUES VALUES ('PROFILE_APP_ROOT_DIRECTORY', 1000, '0', '/data/site'),
    ('PROFILE_APP_ROOT_DIRECTORY', 1005, '1', '/data/vision'), ('PROFILE_APP_ROOT_DIRECTORY', 1010, '-1', '/data/user'),
    ('PROFILE_USER_LANGUAGE', 1000, '0', 'en'), ('PROFILE_USER_LANGUAGE', 1005, '1', 'de'),
    ('PROFILE_USER_LANGUAGE', 1010, 'admin', 'fr'), ('FILE_CHARSET_ENCODING', 1000, '0', 'ISO-8859-1'),
    ('BATCH_SIZE', 1005, '1', '500'), ('DEPLOYMENT_MODE', 1000, '0', 'ONPREMISE');
INSERT INTO AIF_PROCESS_PARAMETERS VALUES (1004, 1, 'ENTITY', 'E100', 500), (1004, 2, 'YEAR', '2026', 500),
    (1004, -1, 'MESSAGE', 'Shown before', -1);
INSERT INTO TBHVIMPGROUP VALUES ('TexasFormat');
INSERT INTO TBHVIMPITEMFILE VALUES ('TexasFormat');
INSERT INTO TBHVVALENTGROUP VALUES ('EG1', 'Texas entities', 1);
INSERT INTO TBHVVALENTITEM VALUES ('EG1', 'Org', 'E100', 'Total', 1, DATE '2026-01-31', 'ENTITY', 'Y');
INSERT INTO TBHVVALRULEGROUP VALUES ('RG1', 'Balance checks', DATE '2026-01-31', 1);
INSERT INTO TBHVVALRULEITEM VALUES ('RG1', 'A100', 'Cash', 'Cash is positive', '|A100| > 0', 1, 'ENTITY', 1, NULL);
INSERT INTO AIF_LOOKUP_TYPES VALUES (1, 'APPL_PROPERTIES_HPL'), (2, 'APPL_PROPERTIES_ESSBASE');
INSERT INTO AIF_LOOKUP_VALUES VALUES (1, 'PLAN_TYPE', 'A'), (2, 'ESSBASE_OPTION', 'B');
INSERT INTO AIF_TARGET_APPL_PROPERTIES VALUES (1, 'PLAN_TYPE', 'Plan1'), (1, 'ESSBASE_OPTION', 'unused'),
    (2, 'PLAN_TYPE', 'unused'), (2, 'ESSBASE_OPTION', 'Sparse');
INSERT INTO AIF_TARGET_APPL_DIMENSIONS VALUES (1, 'Account', 'Account', 'ACCOUNT'), (1, 'Entity', 'Entity', 'ENTITY'),
    (1, 'Product', 'Generic', 'UD1'), (1, 'Region', 'LOOKUP', 'UD2'), (1, 'Partner', 'Attribute', 'ATTR1'),
    (2, 'Account', 'Account', 'ACCOUNT'), (2, 'Partner', 'Attribute', 'ATTR1'), (2, 'Memo', 'Attribute', 'ATTR13');
INSERT INTO AIF_HS_BALANCES (LOADID, SCENARIO, YEAR, PERIOD, DATAVIEW, DATAVALUE, ACCOUNT, ENTITY, UD1, ATTR1, ATTR13,
    AMOUNT, JOURNALID) VALUES
    (1001, 'Actual', 'FY26', 'Jan', 'YTD', 'Periodic', 'A100', 'E100', 'P1', 'X1', NULL, 10, NULL),
    (1001, 'Actual', 'FY26', 'Jan', 'YTD', 'Periodic', 'A100', 'E100', 'P1', 'X2', NULL, 5, NULL),
    (1001, 'Actual', 'FY26', 'Jan', 'YTD', 'Periodic', 'A200', 'E100', 'P1', NULL, NULL, 7, 'JE1'),
    (1002, 'Budget', 'FY26', 'Jan', 'YTD', 'YTD', 'A100', NULL, NULL, 'IC1', 'm1', 3, NULL),
    (1002, 'Budget', 'FY26', 'Jan', 'YTD', 'YTD', 'A100', NULL, NULL, 'IC1', 'm2', 4, NULL);
