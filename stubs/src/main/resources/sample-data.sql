-- Stand-in host: sample data for the example and the tests. Cut-off date of the examples: 2026-06-30.
INSERT INTO bd_currency VALUES (1, 'CNY', '人民币'), (2, 'USD', '美元');
INSERT INTO bd_exrate VALUES (1, 2, 1, 7, DATE '2026-01-01');

-- Orgs; view 8 (the default): 101 > 102 > 104, 101 > 103; view 9: 103 > 105.
INSERT INTO bos_org VALUES (101, 'HQ', '集团总部'), (102, 'EAST', '华东公司'), (103, 'SOUTH', '华南公司'),
    (104, 'SH', '上海分公司'), (105, 'SZ', '深圳分公司');
INSERT INTO bos_org_viewschema VALUES (8, '08', '资金组织视图'), (9, '09', '受益人组织视图');
INSERT INTO bos_org_structure VALUES (1, 8, 101, 0), (2, 8, 102, 101), (3, 8, 103, 101), (4, 8, 104, 102),
    (5, 9, 103, 0), (6, 9, 105, 103);

-- Financial institutions: banks under bank categories, non-banks under their institution types.
INSERT INTO bd_bankcgsetting VALUES (401, 'ICBC', '工商银行'), (402, 'CCB', '建设银行');
INSERT INTO bd_finorgtype VALUES (501, 'BANK', '银行', 'bank'), (502, 'GUAR', '担保公司', 'guarantee'), (503, 'INS', '保险公司', 'insurance');
INSERT INTO bd_finorginfo VALUES (301, 'ICBC-SH', '工行上海分行', 401, 501), (302, 'ICBC-BJ', '工行北京分行', 401, 501),
    (303, 'CCB-SZ', '建行深圳分行', 402, 501), (304, 'HX', '华信担保公司', 0, 502), (305, 'PA', '平安保险', 0, 503);
INSERT INTO bd_bizpartner VALUES (601, 'S01', '供应商甲'), (602, 'C01', '客户乙');
INSERT INTO gm_guarantee VALUES (701, 'LOAN', '借款担保'), (702, 'PERF', '履约担保');
INSERT INTO gm_guaranteetype VALUES (711, 'BID', '投标保函'), (712, 'PERF', '履约保函');
INSERT INTO gm_guaranteevariety VALUES (721, 'FIN', '融资性'), (722, 'NONFIN', '非融资性');

-- Contracts: 1001-1007 count at the cut-off; 1008 closed after it, 1009 closed before it,
-- 1010 not audited, 1011 begun after it.
INSERT INTO gm_guaranteecontract (id, billno, org, bizdate, createtime, billstatus, bizstatus, closetime, begindate, enddate,
    currency, amount, guarantee, guaranteeway, guaranteetype, guaranteeorg, guaranteeorgtext, reguaranteetype, guaranteedorg,
    guaranteedorgtext, creditortype, creditor, creditortext, iscrossguarantee) VALUES
 (1001, 'GC-001', 102, DATE '2026-01-05', TIMESTAMP '2026-01-05 09:00:00', 'C', 'doing', NULL, DATE '2026-01-05', DATE '2099-12-31',
    1, 1000000, 701, '保证', 'tmc_org', 101, '集团总部', 'tmc_org', 102, '华东公司', 'tmc_bank', 301, '工行上海分行', FALSE),
 (1002, 'GC-002', 102, DATE '2026-02-01', TIMESTAMP '2026-02-01 09:00:00', 'C', 'doing', NULL, DATE '2026-02-01', DATE '2099-12-31',
    2, 100000, 702, '保证', 'tmc_org', 102, '华东公司', 'tmc_org', 104, '上海分公司', 'tmc_otherbank', 304, '华信担保公司', FALSE),
 (1003, 'GC-003', 103, DATE '2026-02-10', TIMESTAMP '2026-02-10 09:00:00', 'C', 'doing', NULL, DATE '2026-02-10', DATE '2099-12-31',
    1, 500000, 701, '抵押', 'tmc_bank', 303, '建行深圳分行', 'tmc_org', 103, '华南公司', 'bd_bizpartner', 601, '供应商甲', FALSE),
 (1004, 'GC-004', 101, DATE '2026-03-01', TIMESTAMP '2026-03-01 09:00:00', 'C', 'doing', NULL, DATE '2026-03-01', DATE '2026-10-31',
    1, 300000, 702, '保证', 'tmc_otherbank', 304, '华信担保公司', 'bd_bizpartner', 601, '供应商甲', 'other', 0, '张三', FALSE),
 (1005, 'GC-005', 102, DATE '2026-01-10', TIMESTAMP '2026-01-10 09:00:00', 'C', 'doing', NULL, DATE '2026-01-10', DATE '2099-12-31',
    1, 200000, 701, '质押', 'bd_bizpartner', 601, '供应商甲', 'tmc_org', 102, '华东公司', 'tmc_org', 103, '华南公司', FALSE),
 (1006, 'GC-006', 102, DATE '2026-02-01', TIMESTAMP '2026-02-01 10:00:00', 'C', 'doing', NULL, NULL, DATE '2099-12-31',
    1, 100000, 702, '保证', 'other', 0, '李四', 'other', 0, '王五', 'tmc_bank', 303, '建行深圳分行', FALSE),
 (1007, 'GC-007', 104, DATE '2026-03-01', TIMESTAMP '2026-03-01 10:00:00', 'C', 'doing', NULL, DATE '2026-03-01', DATE '2099-12-31',
    1, 50000, 701, '保证', 'tmc_org', 104, '上海分公司', 'tmc_org', 102, '华东公司', 'tmc_bank', 301, '工行上海分行', TRUE),
 (1008, 'GC-008', 102, DATE '2026-01-01', TIMESTAMP '2026-01-01 09:00:00', 'C', 'closed', TIMESTAMP '2026-08-01 00:00:00', DATE '2026-01-01', DATE '2099-12-31',
    1, 400000, 701, '保证', 'tmc_org', 102, '华东公司', 'tmc_org', 104, '上海分公司', 'tmc_bank', 301, '工行上海分行', FALSE),
 (1009, 'GC-009', 102, DATE '2026-01-01', TIMESTAMP '2026-01-01 08:00:00', 'C', 'closed', TIMESTAMP '2026-03-01 00:00:00', DATE '2026-01-01', DATE '2099-12-31',
    1, 70000, 701, '保证', 'tmc_org', 101, '集团总部', 'tmc_org', 102, '华东公司', 'tmc_bank', 301, '工行上海分行', FALSE),
 (1010, 'GC-010', 102, DATE '2026-01-01', TIMESTAMP '2026-01-01 07:00:00', 'A', 'doing', NULL, DATE '2026-01-01', DATE '2099-12-31',
    1, 90000, 701, '保证', 'tmc_org', 101, '集团总部', 'tmc_org', 102, '华东公司', 'tmc_bank', 301, '工行上海分行', FALSE),
 (1011, 'GC-011', 102, DATE '2026-09-01', TIMESTAMP '2026-09-01 09:00:00', 'C', 'doing', NULL, DATE '2026-09-01', DATE '2099-12-31',
    1, 80000, 701, '保证', 'tmc_org', 101, '集团总部', 'tmc_org', 102, '华东公司', 'tmc_bank', 301, '工行上海分行', FALSE);
INSERT INTO gm_guaranteecontract_entry_guaranteeorg VALUES
 (11001, 1001, 'tmc_org', 101, '集团总部', 100, 1000000), (11002, 1002, 'tmc_org', 102, '华东公司', 50, 50000),
 (11003, 1002, 'bos_org', 104, '上海分公司', 50, 50000), (11004, 1003, 'tmc_bank', 303, '建行深圳分行', 100, 500000),
 (11005, 1004, 'tmc_otherbank', 304, '华信担保公司', 100, 300000), (11006, 1005, 'bd_bizpartner', 601, '供应商甲', 100, 200000),
 (11007, 1006, 'other', 0, '李四', 100, 100000), (11008, 1007, 'tmc_org', 104, '上海分公司', 100, 50000),
 (11009, 1008, 'tmc_org', 102, '华东公司', 100, 400000), (11010, 1009, 'tmc_org', 101, '集团总部', 100, 70000),
 (11011, 1010, 'tmc_org', 101, '集团总部', 100, 90000), (11012, 1011, 'tmc_org', 101, '集团总部', 100, 80000);
INSERT INTO gm_guaranteecontract_entry_guaranteedorg VALUES
 (12001, 1001, 'tmc_org', 102, '华东公司', 100), (12002, 1002, 'tmc_org', 104, '上海分公司', 100),
 (12003, 1003, 'tmc_org', 103, '华南公司', 100), (12004, 1004, 'bd_bizpartner', 601, '供应商甲', 100),
 (12005, 1005, 'tmc_org', 102, '华东公司', 100), (12006, 1006, 'other', 0, '王五', 100),
 (12007, 1007, 'tmc_org', 102, '华东公司', 100), (12008, 1008, 'tmc_org', 104, '上海分公司', 100),
 (12009, 1009, 'tmc_org', 102, '华东公司', 100), (12010, 1010, 'tmc_org', 102, '华东公司', 100),
 (12011, 1011, 'tmc_org', 102, '华东公司', 100);

-- Uses of the contracts, one source bill type each; 9002 is a credit limit, 9003 has ratio 0,
-- 9012 a paid-off payable bill on the cross guarantee 1007 (its duty stays 0).
INSERT INTO gm_guaranteeuse VALUES
 (9001, 'C', 1001, 'cfm_loanbill_b_l', 8001, 'LN-001', '工行上海分行', 1, 800000, 500000, 1, 100, DATE '2026-02-01', DATE '2027-02-01'),
 (9002, 'C', 1001, 'cfm_creditlimit', 8500, 'CL-001', '工行上海分行', 1, 300000, 300000, 1, 100, DATE '2026-02-01', DATE '2027-02-01'),
 (9003, 'C', 1001, 'cfm_loanbill', 8003, 'LN-003', '工行上海分行', 1, 1000, 1000, 1, 0, DATE '2026-01-01', DATE '2027-01-01'),
 (9004, 'C', 1002, 'gm_letterofguarantee', 7001, 'LG-001', '客户乙', 2, 80000, 80000, 1, 50, DATE '2026-03-01', DATE '2027-03-01'),
 (9005, 'C', 1003, 'cdm_payablebill', 6001, 'PB-001', '供应商甲', 1, 200000, 200000, 1, 100, DATE '2026-02-15', DATE '2026-08-15'),
 (9006, 'C', 1003, 'cdm_payablebill', 6002, 'PB-002', '供应商甲', 1, 100000, 0, 1, 100, DATE '2026-01-20', DATE '2026-07-20'),
 (9007, 'C', 1004, 'lc_lettercredit', 5001, 'LC-001', '客户乙', 1, 110000, 110000, 1, 100, DATE '2026-03-01', DATE '2026-12-01'),
 (9008, 'C', 1005, 'gm_debt_register', 4001, 'DR-001', '华南公司', 1, 150000, 80000, 1, 100, DATE '2026-01-10', DATE '2027-01-10'),
 (9009, 'C', 1006, 'fl_receiptbill', 3001, 'FL-001', '建行深圳分行', 1, 90000, 60000, 1, 100, DATE '2026-02-01', DATE '2028-02-01'),
 (9010, 'C', 1007, 'cfm_loanbill_e_l', 8002, 'LN-002', '工行上海分行', 1, 50000, 50000, 1, 100, DATE '2026-03-01', DATE '2027-03-01'),
 (9011, 'C', 1008, 'ifm_loan', 8600, 'IF-001', '工行上海分行', 1, 100000, 100000, 1, 100, DATE '2026-01-01', DATE '2027-01-01'),
 (9012, 'C', 1007, 'cdm_payablebill', 6003, 'PB-003', '客户乙', 1, 30000, 30000, 1, 100, DATE '2026-03-05', DATE '2026-09-05');

-- Source bills of the uses, and what paid them down before and after the cut-off.
INSERT INTO cfm_loanbill VALUES (8001, 'bl', DATE '2026-02-01', 800000), (8002, 'el', DATE '2026-03-01', 50000), (8003, 'bl', DATE '2026-01-01', 1000);
INSERT INTO cfm_repaymentbill VALUES (8101, 'C', DATE '2026-05-01'), (8102, 'C', DATE '2026-08-01');
INSERT INTO cfm_repaymentbill_loans VALUES (8111, 8101, 8001, 200000), (8112, 8102, 8001, 100000);
INSERT INTO cdm_payablebill VALUES (6001, 'PB-001', 200000, DATE '2026-02-15', 'registered'), (6002, 'PB-002', 100000, DATE '2026-01-20', 'splited'),
    (6003, 'PB-003', 30000, DATE '2026-03-05', 'payoffed');
INSERT INTO cdm_drafttradebill VALUES (6101, 'C', 'billsplit', DATE '2026-04-01'), (6102, 'C', 'payoff', DATE '2026-05-10');
INSERT INTO cdm_drafttradebill_entrys VALUES (6111, 6101, 6002), (6112, 6102, 6003);
INSERT INTO lc_lettercredit VALUES (5001, DATE '2026-03-01', 100000, 10);
INSERT INTO lc_arrival VALUES (5101, 'C', 5001, DATE '2026-04-01', 30000), (5102, 'C', 5001, DATE '2026-07-15', 20000);
INSERT INTO lc_arrival_entrys VALUES (5111, 5101, TIMESTAMP '2026-04-02 10:00:00'), (5112, 5102, TIMESTAMP '2026-07-16 10:00:00');
INSERT INTO gm_debt_register VALUES (4001, 'B1', 'occupy', 'C', DATE '2026-01-10', DATE '2026-01-10', 150000, NULL),
    (4002, 'B1', 'release', 'C', NULL, DATE '2026-05-01', NULL, 50000), (4003, 'B1', 'release', 'C', NULL, DATE '2026-09-01', NULL, 20000);
INSERT INTO fl_receiptbill VALUES (3001, DATE '2026-02-01', 90000);
INSERT INTO fl_rentpaybill VALUES (3101, 'C', DATE '2026-03-01');
INSERT INTO fl_rentpaybill_loans VALUES (3111, 3101, 3001, 30000);

-- Letters sent (applying org) and received (beneficiary org in applyorg).
INSERT INTO gm_letterofguarantee VALUES
 (7001, 'LG-001', 'C', 'registered', 102, 301, 712, 722, 2, 80000, DATE '2026-03-01', DATE '2027-03-01', NULL, NULL, 'bd_bizpartner', '客户乙', 1.5, 'once'),
 (7002, 'LG-002', 'C', 'registered', 102, 302, 711, 722, 1, 100000, DATE '2026-02-01', DATE '2027-02-01', NULL, NULL, 'bd_bizpartner', '客户乙', 1.2, 'year'),
 (7003, 'LG-003', 'C', 'claimed', 104, 303, 711, 721, 1, 50000, DATE '2026-04-01', DATE '2027-04-01', DATE '2026-05-01', NULL, 'bd_bizpartner', '客户乙', 1.0, 'once'),
 (7004, 'LG-004', 'C', 'cancelled', 101, 304, 712, 722, 1, 30000, DATE '2026-01-15', DATE '2027-01-15', NULL, DATE '2026-09-01', 'other', '赵六', 2.0, 'once'),
 (7005, 'LG-005', 'C', 'registering', 103, 301, 711, 722, 1, 20000, DATE '2026-05-01', DATE '2027-05-01', NULL, NULL, 'other', '赵六', 1.0, 'once'),
 (7006, 'LG-006', 'C', 'registered', 102, 303, 712, 722, 1, 60000, DATE '2026-08-01', DATE '2027-08-01', NULL, NULL, 'other', '赵六', 1.0, 'once'),
 (7007, 'LG-007', 'C', 'changing', 101, 302, 711, 722, 1, 15000, DATE '2026-02-20', DATE '2027-02-20', NULL, NULL, 'other', '赵六', 1.0, 'once');
INSERT INTO gm_receiveletter VALUES
 (7101, 'RL-001', 'C', 'registered', 102, 303, 711, 722, 1, 40000, DATE '2026-03-01', DATE '2027-03-01', NULL, NULL, 'bd_bizpartner', '供应商甲'),
 (7102, 'RL-002', 'C', 'registered', 103, 304, 712, 722, 2, 10000, DATE '2026-02-01', DATE '2027-02-01', NULL, NULL, 'other', '孙七'),
 (7103, 'RL-003', 'C', 'claimed', 105, 301, 711, 721, 1, 25000, DATE '2026-04-15', DATE '2027-04-15', DATE '2026-06-01', NULL, 'other', '孙七');
