-- The stand-in platform database's schema: the platform tables that the integrations read and
-- write (db/Database for File to DC, the data load and the field metadata, gdpr/dao for the
-- GDPR jobs), for MariaDB, and further down the rows and tables that go with the seed data
-- (stubs/seed): the seed's business objects, staging tables and example tables.
-- Every statement ends with a semicolon at the end of a line, and no other line does.
--
-- Names of modules, business objects, fields and records are compared case-sensitively,
-- hence utf8mb4_bin. A business object's id is SPEC_TEMPLATE_ID in the IBS_ tables and
-- BO_ID in the OBJECT_ tables, and the same number in both. The per-object tables named in
-- OBJECT_MAP_HDR (T_..., L_..., snapshot) and IBS_SPEC_TYPE_STAGE (S_... staging tables)
-- belong to the data.

-- Modules.
CREATE TABLE IF NOT EXISTS IBS_MODULE (
	MODULE_ID BIGINT NOT NULL,
	MODULE_NAME VARCHAR(100) NOT NULL,
	PRIMARY KEY (MODULE_ID),
	UNIQUE KEY IBS_MODULE_NAME (MODULE_NAME)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Business objects: TYPE_NAME is the business object's name.
CREATE TABLE IF NOT EXISTS IBS_SPEC_TYPE (
	SPEC_TEMPLATE_ID BIGINT NOT NULL,
	MODULE_ID BIGINT NOT NULL,
	TYPE_NAME VARCHAR(100) NOT NULL,
	PRIMARY KEY (SPEC_TEMPLATE_ID),
	UNIQUE KEY IBS_SPEC_TYPE_NAME (MODULE_ID, TYPE_NAME)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The DataConnect staging table of a business object (NAME, e.g. S_ORGANIZATION).
-- A staging table has the columns DC_JOB_NUMBER, DC_CID, DC_SEQUENCE_ID, DC_STATE,
-- DC_GUI_NAME (filled for every row), DC_ACTION, DC_PATH, DC_PROJECT and one per staged field.
CREATE TABLE IF NOT EXISTS IBS_SPEC_TYPE_STAGE (
	SPEC_TEMPLATE_ID BIGINT NOT NULL,
	NAME VARCHAR(30) NOT NULL,
	PRIMARY KEY (SPEC_TEMPLATE_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The fields of a business object.
-- ATR_TYPE: Text, Number, Date, Date and Time, Time, Duration, Checkbox, Classification, List...
-- ATR_SIZE: the length of a Text field.
-- IS_LOCATOR: 1 for a locator field, which takes the value of the field LOCATOR_ATR_NAME of a
--   record of the business object LOCATOR_SPEC_TEMPLATE_ID, or of any business object of
--   the module LOCATOR_MODULE_ID when LOCATOR_SPEC_TEMPLATE_ID is null.
-- STAGE_TABLE_FIELD: 1 if the field has a column in the staging table.
-- STAGE_KEY: 1 if the field is a key of the staging table (so required).
-- ROOT_CLASS_ID, ROOT_CLASS_NAME: a Classification field's root (an IBS_SPEC record).
-- LIST_ID: a List field's list.
CREATE TABLE IF NOT EXISTS IBS_SPEC_VALUE_META_DATA (
	SPEC_TEMPLATE_ID BIGINT NOT NULL,
	ATR_SEQ BIGINT NOT NULL,
	ATR_NAME VARCHAR(100) NOT NULL,
	ATR_TYPE VARCHAR(50) NOT NULL,
	ATR_SIZE INTEGER,
	IS_LOCATOR INTEGER DEFAULT 0 NOT NULL,
	STAGE_TABLE_FIELD INTEGER DEFAULT 0 NOT NULL,
	STAGE_KEY INTEGER DEFAULT 0 NOT NULL,
	ROOT_CLASS_ID BIGINT,
	ROOT_CLASS_NAME VARCHAR(100),
	LIST_ID BIGINT,
	LOCATOR_MODULE_ID BIGINT,
	LOCATOR_SPEC_TEMPLATE_ID BIGINT,
	LOCATOR_ATR_NAME VARCHAR(100),
	PRIMARY KEY (SPEC_TEMPLATE_ID, ATR_SEQ),
	KEY IBS_SPEC_VALUE_META_DATA_NAME (ATR_NAME)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Records. OBJECT_PATH is the record's path, e.g. \Classifications\Location Primary Use\Industrial:
-- the values of a classification are the records of the root's business object whose
-- path lies under the root's path.
CREATE TABLE IF NOT EXISTS IBS_SPEC (
	SPEC_ID BIGINT NOT NULL,
	SPEC_TEMPLATE_ID BIGINT NOT NULL,
	SPEC_NAME VARCHAR(1000),
	OBJECT_PATH VARCHAR(1000),
	PRIMARY KEY (SPEC_ID),
	KEY IBS_SPEC_TEMPLATE (SPEC_TEMPLATE_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- Note fields of records, and their translations.
CREATE TABLE IF NOT EXISTS IBS_SPEC_VALUE_NOTES (
	SPEC_ID BIGINT NOT NULL,
	ATR_SEQ BIGINT NOT NULL,
	NOTE_VALUE LONGBLOB,
	PRIMARY KEY (SPEC_ID, ATR_SEQ)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS L_IBS_SPEC_VALUE_NOTES (
	SPEC_ID BIGINT NOT NULL,
	ATR_SEQ BIGINT NOT NULL,
	NOTE_VALUE LONGBLOB,
	KEY L_IBS_SPEC_VALUE_NOTES_SPEC (SPEC_ID, ATR_SEQ)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The tables of a business object: TABLE_NAME holds its records (SPEC_ID = IBS_SPEC.SPEC_ID
-- and one column per field), LANGUAGE_TABLE_NAME their translations (also SPEC_NAME and
-- SYS_PATH), SNAPSHOT_TABLE_NAME their revisions.
CREATE TABLE IF NOT EXISTS OBJECT_MAP_HDR (
	BO_ID BIGINT NOT NULL,
	TABLE_NAME VARCHAR(30) NOT NULL,
	LANGUAGE_TABLE_NAME VARCHAR(30),
	SNAPSHOT_TABLE_NAME VARCHAR(30),
	PRIMARY KEY (BO_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The column of each field in the tables of OBJECT_MAP_HDR (LANGUAGE_COLUMN in the
-- language table). COLUMN_TYPE: 1 for a character column.
CREATE TABLE IF NOT EXISTS OBJECT_FIELD_MAP (
	BO_ID BIGINT NOT NULL,
	ATR_SEQ BIGINT NOT NULL,
	ATR_NAME VARCHAR(100) NOT NULL,
	COLUMN_NAME VARCHAR(30) NOT NULL,
	LANGUAGE_COLUMN VARCHAR(30),
	COLUMN_TYPE INTEGER NOT NULL,
	PRIMARY KEY (BO_ID, ATR_SEQ),
	KEY OBJECT_FIELD_MAP_COLUMN (BO_ID, COLUMN_NAME)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- DataConnect jobs. STATE: 1 New (its staging rows are being loaded), 2 Ready (to be
-- processed by the platform, which then moves it on). Staging rows are loaded with
-- DC_STATE 2. CONCURRENCY is the Integration Object's DataConnect concurrency option,
-- CREATED_BY the id of the user who ran the integration.
CREATE TABLE IF NOT EXISTS DC_JOB (
	JOB_NUMBER INTEGER NOT NULL,
	JOB_NAME VARCHAR(100) NOT NULL,
	BO_NAME VARCHAR(100),
	CONCURRENCY INTEGER,
	STATE INTEGER NOT NULL,
	CREATED_BY BIGINT,
	CREATED_DATE DATETIME,
	UPDATED_DATE DATETIME,
	PRIMARY KEY (JOB_NUMBER)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The seed's building (module Location 6, business object triBuilding 61, as in stubs/seed):
-- its staging table and field metadata, for File to DC and the data load.
CREATE TABLE IF NOT EXISTS S_TRIBUILDING (
	DC_JOB_NUMBER INTEGER,
	DC_CID INTEGER,
	DC_SEQUENCE_ID INTEGER,
	DC_STATE INTEGER,
	DC_GUI_NAME VARCHAR(100),
	DC_ACTION INTEGER,
	DC_PATH VARCHAR(1000),
	DC_PROJECT VARCHAR(100),
	TRINAMETX VARCHAR(100),
	TRIADDRESSTX VARCHAR(1000),
	TRICITYTX VARCHAR(100),
	TRISTATUSCL VARCHAR(100)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

INSERT IGNORE INTO IBS_MODULE (MODULE_ID, MODULE_NAME) VALUES (6, 'Location');
INSERT IGNORE INTO IBS_SPEC_TYPE (SPEC_TEMPLATE_ID, MODULE_ID, TYPE_NAME) VALUES (61, 6, 'triBuilding');
INSERT IGNORE INTO IBS_SPEC_TYPE_STAGE (SPEC_TEMPLATE_ID, NAME) VALUES (61, 'S_TRIBUILDING');
INSERT IGNORE INTO IBS_SPEC_VALUE_META_DATA (SPEC_TEMPLATE_ID, ATR_SEQ, ATR_NAME, ATR_TYPE, ATR_SIZE, STAGE_TABLE_FIELD, STAGE_KEY, LIST_ID) VALUES
	(61, 1, 'triNameTX', 'Text', 100, 1, 1, NULL),
	(61, 2, 'triAddressTX', 'Text', 1000, 1, 0, NULL),
	(61, 3, 'triCityTX', 'Text', 100, 1, 0, NULL),
	(61, 4, 'triStatusCL', 'List', NULL, 1, 0, 209);

-- The table the seed's Integration Object 1001 (Outbound Database) writes its rows to, laid out
-- as setup/GenerateSQL gives it: QUATAVIO_RECORD_ID, TRANSACTION_ID, one column per query label.
CREATE TABLE IF NOT EXISTS EXAMPLE_BUILDING_OUT (
	QUATAVIO_RECORD_ID VARCHAR(1000),
	TRANSACTION_ID VARCHAR(1000),
	BUILDING_NAME VARCHAR(1000),
	ADDRESS VARCHAR(1000),
	CITY VARCHAR(1000),
	STATUS VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The table the seed's Integration Object 1003 (Inbound Database) reads, laid out as
-- setup/GenerateSQL gives it (IMD_ID numbered by the database, IMD_STATUS Ready when inserted),
-- with rows to import: a new building, one updated by its key (BUILDING_NAME), one by
-- QUATAVIO_RECORD_ID, and one whose record does not exist. A run sets IMD_STATUS to Processed
-- (IMD_MESSAGE = the record id) or Failed (IMD_MESSAGE = the error).
CREATE TABLE IF NOT EXISTS EXAMPLE_BUILDING_IN (
	IMD_ID BIGINT NOT NULL AUTO_INCREMENT,
	IMD_STATUS VARCHAR(1000) DEFAULT 'Ready',
	IMD_MESSAGE VARCHAR(1000),
	QUATAVIO_RECORD_ID VARCHAR(1000),
	BUILDING_NAME VARCHAR(1000),
	ADDRESS VARCHAR(1000),
	CITY VARCHAR(1000),
	STATUS VARCHAR(1000),
	PRIMARY KEY (IMD_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

INSERT IGNORE INTO EXAMPLE_BUILDING_IN (IMD_ID, QUATAVIO_RECORD_ID, BUILDING_NAME, ADDRESS, CITY, STATUS) VALUES
	(1, NULL, 'South Annex', '9 Quay Street', 'Leeds', 'Planned'),
	(2, NULL, 'North Warehouse', '2 Dock Road', 'Hull', 'Inactive'),
	(3, '1103', 'Old Depot East', '5 Rail Way', 'Capital City', 'Active'),
	(4, '99999', 'Ghost', NULL, 'Nowhere', NULL);

-- The seed's records as the GDPR jobs (gdpr/dao) read them: the tables of the business objects
-- that hold records in stubs/seed (BO_ID = the business object's id there), one row per record
-- with its text fields, and the records in IBS_SPEC. Note values are not seeded.
CREATE TABLE IF NOT EXISTS T_TRIDATALOADSET (
	SPEC_ID BIGINT NOT NULL,
	TRINAMETX VARCHAR(255),
	PRIMARY KEY (SPEC_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS T_TRIDATALOADITEM (
	SPEC_ID BIGINT NOT NULL,
	TRINAMETX VARCHAR(255), TRIDATALOADTX VARCHAR(255),
	PRIMARY KEY (SPEC_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS T_DOCUMENT (
	SPEC_ID BIGINT NOT NULL,
	TRINAMETX VARCHAR(255), TRIFILENAMETX VARCHAR(255),
	PRIMARY KEY (SPEC_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS T_TRIBUILDING (
	SPEC_ID BIGINT NOT NULL,
	TRINAMETX VARCHAR(255), TRIADDRESSTX VARCHAR(255), TRICITYTX VARCHAR(255),
	PRIMARY KEY (SPEC_ID)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

INSERT IGNORE INTO T_TRIDATALOADSET (SPEC_ID, TRINAMETX) VALUES (1301, 'Buildings Load');
INSERT IGNORE INTO T_TRIDATALOADITEM (SPEC_ID, TRINAMETX, TRIDATALOADTX) VALUES (1302, 'Buildings', 'Buildings Load');
INSERT IGNORE INTO T_DOCUMENT (SPEC_ID, TRINAMETX, TRIFILENAMETX) VALUES (1201, 'DataLoadSetTemplate', 'DataLoadTemplate.xlsm');
INSERT IGNORE INTO T_TRIBUILDING (SPEC_ID, TRINAMETX, TRIADDRESSTX, TRICITYTX) VALUES
	(1101, 'Main Office', '1 Main Street', 'Springfield'),
	(1102, 'North Warehouse', '200 Dock Road', 'Shelbyville'),
	(1103, 'Old Depot', '5 Rail Way', 'Capital City');

INSERT IGNORE INTO OBJECT_MAP_HDR (BO_ID, TABLE_NAME, LANGUAGE_TABLE_NAME, SNAPSHOT_TABLE_NAME) VALUES
	(21, 'T_TRIDATALOADSET', NULL, NULL),
	(22, 'T_TRIDATALOADITEM', NULL, NULL),
	(31, 'T_DOCUMENT', NULL, NULL),
	(61, 'T_TRIBUILDING', NULL, NULL);

INSERT IGNORE INTO OBJECT_FIELD_MAP (BO_ID, ATR_SEQ, ATR_NAME, COLUMN_NAME, LANGUAGE_COLUMN, COLUMN_TYPE) VALUES
	(21, 1, 'triNameTX', 'TRINAMETX', NULL, 1),
	(22, 1, 'triNameTX', 'TRINAMETX', NULL, 1),
	(22, 2, 'triDataLoadTX', 'TRIDATALOADTX', NULL, 1),
	(31, 1, 'triNameTX', 'TRINAMETX', NULL, 1),
	(31, 2, 'triFileNameTX', 'TRIFILENAMETX', NULL, 1),
	(61, 1, 'triNameTX', 'TRINAMETX', NULL, 1),
	(61, 2, 'triAddressTX', 'TRIADDRESSTX', NULL, 1),
	(61, 3, 'triCityTX', 'TRICITYTX', NULL, 1);

INSERT IGNORE INTO IBS_SPEC (SPEC_ID, SPEC_TEMPLATE_ID, SPEC_NAME, OBJECT_PATH) VALUES
	(1001, 11, 'Buildings to Database', '\\triIntegration\\triIntegration\\Buildings to Database'),
	(1002, 11, 'Buildings to File', '\\triIntegration\\triIntegration\\Buildings to File'),
	(1003, 11, 'Buildings from Database', '\\triIntegration\\triIntegration\\Buildings from Database'),
	(1101, 61, 'Main Office', '\\Location\\triBuilding\\Main Office'),
	(1102, 61, 'North Warehouse', '\\Location\\triBuilding\\North Warehouse'),
	(1103, 61, 'Old Depot', '\\Location\\triBuilding\\Old Depot'),
	(1201, 31, 'DataLoadSetTemplate', '\\Document\\Document\\DataLoadSetTemplate'),
	(1301, 21, 'Buildings Load', '\\triDataLoad\\triDataLoadSet\\Buildings Load'),
	(1302, 22, 'Buildings', '\\triDataLoad\\triDataLoadItem\\Buildings'),
	(1401, 41, 'Erase Jane Doe', '\\triProcessForm\\triManagePIandSPI\\Erase Jane Doe');
