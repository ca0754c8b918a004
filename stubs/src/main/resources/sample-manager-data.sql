-- Sample rows of the manager's own tables (DDL: 001_core's flydb-manager.sql, run before this file by the
-- stubs' kd.bos.db.DB). Users are those of t_sec_user in sample-data.sql.

INSERT INTO t_flydb_schema (fdatabase, fnumber, fname, ftype) VALUES
    ('cosmic_db', 'demo', 'Demo business entities', 'cosmic'),
    ('cosmic_db', 'sys', 'System entities', 'cosmic');

INSERT INTO t_flydb_table (fdatabase, fschema, fnumber, fname, ftype) VALUES
    ('cosmic_db', 'demo', 'demo_bill', 'Demo bill', 'entity'),
    ('cosmic_db', 'demo', 'demo_log', 'Demo log (sharded)', 'entity'),
    ('cosmic_db', 'demo', 'bd_customer', 'Customer', 'entity'),
    ('cosmic_db', 'demo', 'bd_material', 'Material', 'entity'),
    ('cosmic_db', 'sys', 'bos_user', 'User', 'entity');

-- admin (1) may do everything; alice (2) may connect and read metadata of demo but no data; bob (3) holds nothing
INSERT INTO t_flydb_privilege (fuserid, fdatabase, fschema, fprivilege) VALUES
    (1, 'cosmic_db', 'demo', 'JDBC_CONNECT'), (1, 'cosmic_db', 'demo', 'DICT_SELECT'), (1, 'cosmic_db', 'demo', 'DATA_SELECT'),
    (1, 'cosmic_db', 'sys', 'JDBC_CONNECT'), (1, 'cosmic_db', 'sys', 'DICT_SELECT'), (1, 'cosmic_db', 'sys', 'DATA_SELECT'),
    (2, 'cosmic_db', 'demo', 'JDBC_CONNECT'), (2, 'cosmic_db', 'demo', 'DICT_SELECT');
