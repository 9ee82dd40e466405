-- The stand-in platform database's schema: the platform tables that the integrations read and
-- write (db/Database for File to DC, the data load and the field metadata, gdpr/dao for the
-- GDPR jobs), for MariaDB. Rows come with the stand-in platform's data, not from this file.
-- Every statement ends with a semicolon at the end of a line, and no other line does.
--
-- Names of modules, business objects, fields and records are compared case-sensitively,
-- hence utf8mb4_bin. A business object's id is SPEC_TEMPLATE_ID in the IBS_ tables and
-- BO_ID in the OBJECT_ tables, and the same number in both. The per-object tables named in
-- OBJECT_MAP_HDR (T_..., L_..., snapshot) and IBS_SPEC_TYPE_STAGE (S_... staging tables)
-- belong to the data, not to this file.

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
