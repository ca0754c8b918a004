-- Sample tables of the entities in sample-entities.txt (the host's database, stood in for by in-memory H2).
-- Run once by the stubs' kd.bos.db.DB when it opens the database.

CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
INSERT INTO t_sec_user VALUES (1, 'admin', 'Administrator'), (2, 'alice', 'Alice'), (3, 'bob', 'Bob');

CREATE TABLE t_bd_customer (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
-- multi-language values of bd_customer, one row per locale
CREATE TABLE t_bd_customer_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10),
    fname VARCHAR(100), fdescription VARCHAR(200));
INSERT INTO t_bd_customer VALUES (101, 'C001', 'Acme'), (102, 'C002', 'Globex'), (103, 'C003', 'Initech');
INSERT INTO t_bd_customer_l VALUES
    ('101-zh', 101, 'zh_CN', '艾克米', '老客户'), ('101-en', 101, 'en_US', 'Acme Corp', 'Old customer'),
    ('102-zh', 102, 'zh_CN', '', '新客户'), ('102-en', 102, 'en_US', 'Globex Inc', 'New customer'),
    ('103-en', 103, 'en_US', 'Initech Ltd', 'Prospect');

CREATE TABLE t_bd_material (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fprice DECIMAL(23, 10));
INSERT INTO t_bd_material VALUES (201, 'M001', 'Bolt', 0.5), (202, 'M002', 'Nut', 0.2), (203, 'M003', 'Gear', 12.75);

CREATE TABLE t_demo_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50), fbilldate DATE, fcreatetime TIMESTAMP,
    famount DECIMAL(23, 10), fqty INT, fcustomerid BIGINT);
-- table group "a" of demo_bill
CREATE TABLE t_demo_bill_a (fid BIGINT PRIMARY KEY, fremark VARCHAR(200));
-- link table of the multi-base-data field demo_bill.materials
CREATE TABLE t_demo_bill_mat (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
INSERT INTO t_demo_bill VALUES
    (1001, 'B001', DATE '2024-01-05', TIMESTAMP '2024-01-05 09:30:00', 100.50, 3, 101),
    (1002, 'B002', DATE '2024-02-10', TIMESTAMP '2024-02-10 14:00:00', 2500.00, 10, 102),
    (1003, 'B003', DATE '2024-03-15', TIMESTAMP '2024-03-15 08:15:00', 75.25, 1, 101),
    (1004, 'B004', DATE '2024-03-20', NULL, NULL, NULL, NULL);
INSERT INTO t_demo_bill_a VALUES (1001, 'urgent'), (1002, 'monthly'), (1003, NULL);
INSERT INTO t_demo_bill_mat VALUES (1, 1001, 201), (2, 1001, 202), (3, 1002, 203), (4, 1003, 201);

CREATE TABLE t_demo_bill_entry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fmaterialid BIGINT,
    fprice DECIMAL(23, 10), fqty INT);
INSERT INTO t_demo_bill_entry VALUES
    (10011, 1001, 1, 201, 0.5, 100), (10012, 1001, 2, 202, 0.2, 50),
    (10021, 1002, 1, 203, 12.75, 200), (10031, 1003, 1, 201, 0.5, 10);

CREATE TABLE t_demo_bill_subentry (fdetailid BIGINT PRIMARY KEY, fentryid BIGINT, fnote VARCHAR(200), fplandate DATE);
INSERT INTO t_demo_bill_subentry VALUES
    (100111, 10011, 'first half', DATE '2024-01-10'), (100112, 10011, 'second half', DATE '2024-01-20'),
    (100211, 10021, 'all', DATE '2024-02-28');

-- demo_log is sharded: its rows live in the shard tables t_demo_log$1 and t_demo_log$2; t_demo_log shows them all.
CREATE TABLE t_demo_log$1 (fid BIGINT PRIMARY KEY, flevel VARCHAR(10), fmessage VARCHAR(200), flogtime TIMESTAMP);
CREATE TABLE t_demo_log$2 (fid BIGINT PRIMARY KEY, flevel VARCHAR(10), fmessage VARCHAR(200), flogtime TIMESTAMP);
INSERT INTO t_demo_log$1 VALUES (1, 'INFO', 'started', TIMESTAMP '2024-01-01 00:00:00'),
    (3, 'WARN', 'slow query', TIMESTAMP '2024-01-01 00:05:00');
INSERT INTO t_demo_log$2 VALUES (2, 'INFO', 'login', TIMESTAMP '2024-01-01 00:01:00'),
    (4, 'ERROR', 'disk full', TIMESTAMP '2024-01-01 00:09:00');
CREATE VIEW t_demo_log AS SELECT * FROM t_demo_log$1 UNION ALL SELECT * FROM t_demo_log$2;
