-- The manager's own tables, read by kd.bos.flydb.manager.SuperQueryService.
-- Schema and table numbers are the names used in SQL, kept in lower case.

-- the schemas of each database
CREATE TABLE t_flydb_schema (
    fdatabase VARCHAR(64) NOT NULL,
    fnumber VARCHAR(64) NOT NULL,
    fname VARCHAR(255),
    ftype VARCHAR(32),
    PRIMARY KEY (fdatabase, fnumber)
);

-- the entity tables listed in each schema (fnumber is the entity's name)
CREATE TABLE t_flydb_table (
    fdatabase VARCHAR(64) NOT NULL,
    fschema VARCHAR(64) NOT NULL,
    fnumber VARCHAR(128) NOT NULL,
    fname VARCHAR(255),
    ftype VARCHAR(32),
    PRIMARY KEY (fdatabase, fschema, fnumber)
);

-- the privileges users hold on schemas: JDBC_CONNECT, DICT_SELECT or DATA_SELECT
CREATE TABLE t_flydb_privilege (
    fuserid BIGINT NOT NULL,
    fdatabase VARCHAR(64) NOT NULL,
    fschema VARCHAR(64) NOT NULL,
    fprivilege VARCHAR(32) NOT NULL,
    PRIMARY KEY (fuserid, fdatabase, fschema, fprivilege)
);
