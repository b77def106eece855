-- Tables of the entities the guarantee reports query, with the columns the plugins, the form
-- metadata and the helpers name. A reference column holds the id of the row it names (0 when
-- empty) and has a foreign key to its table; an entry is the table ENTITY_ENTRY, linked to its
-- entity by parentid. Those keys are the paths a query may walk.

CREATE TABLE bd_currency (id BIGINT PRIMARY KEY, number VARCHAR(20), name VARCHAR(80));
CREATE TABLE bd_exrate (id BIGINT PRIMARY KEY, fromcurrency BIGINT REFERENCES bd_currency(id),
    tocurrency BIGINT REFERENCES bd_currency(id), rate DECIMAL(23,10), effectdate DATE);

CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));
CREATE TABLE bos_org_viewschema (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));
CREATE TABLE bos_org_structure (id BIGINT PRIMARY KEY, view BIGINT REFERENCES bos_org_viewschema(id),
    org BIGINT REFERENCES bos_org(id), parent BIGINT DEFAULT 0 REFERENCES bos_org(id));

CREATE TABLE bd_bankcgsetting (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));
CREATE TABLE bd_finorgtype (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80), type VARCHAR(20));
CREATE TABLE bd_finorginfo (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80),
    bank_cate BIGINT DEFAULT 0 REFERENCES bd_bankcgsetting(id), finorgtype BIGINT DEFAULT 0 REFERENCES bd_finorgtype(id));
CREATE TABLE bd_bizpartner (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));

CREATE TABLE gm_guarantee (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));
CREATE TABLE gm_guaranteetype (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));
CREATE TABLE gm_guaranteevariety (id BIGINT PRIMARY KEY, number VARCHAR(40), name VARCHAR(80));

CREATE TABLE gm_guaranteecontract (id BIGINT PRIMARY KEY, billno VARCHAR(40), org BIGINT REFERENCES bos_org(id),
    bizdate DATE, createtime TIMESTAMP, billstatus VARCHAR(2), bizstatus VARCHAR(20), closetime TIMESTAMP,
    begindate DATE, enddate DATE, currency BIGINT REFERENCES bd_currency(id), amount DECIMAL(23,10),
    guarantee BIGINT DEFAULT 0 REFERENCES gm_guarantee(id), guaranteeway VARCHAR(20),
    guaranteetype VARCHAR(20), guaranteeorg BIGINT DEFAULT 0, guaranteeorgtext VARCHAR(80),
    reguaranteetype VARCHAR(20), guaranteedorg BIGINT DEFAULT 0, guaranteedorgtext VARCHAR(80),
    creditortype VARCHAR(20), creditor BIGINT DEFAULT 0, creditortext VARCHAR(80), iscrossguarantee BOOLEAN DEFAULT FALSE);
CREATE TABLE gm_guaranteecontract_entry_guaranteeorg (id BIGINT PRIMARY KEY, parentid BIGINT REFERENCES gm_guaranteecontract(id),
    a_guaranteetype VARCHAR(20), a_guaranteeorg BIGINT DEFAULT 0, a_guaranteeorgtext VARCHAR(80),
    a_gratio DECIMAL(10,4), a_gamount DECIMAL(23,10));
CREATE TABLE gm_guaranteecontract_entry_guaranteedorg (id BIGINT PRIMARY KEY, parentid BIGINT REFERENCES gm_guaranteecontract(id),
    b_reguaranteetype VARCHAR(20), b_guaranteedorg BIGINT DEFAULT 0, b_guaranteedorgtext VARCHAR(80), b_gratio DECIMAL(10,4));

CREATE TABLE gm_guaranteeuse (id BIGINT PRIMARY KEY, billstatus VARCHAR(2), gcontract BIGINT REFERENCES gm_guaranteecontract(id),
    gsrcbilltype VARCHAR(40), gsrcbillid BIGINT, gsrcbillno VARCHAR(40), gcparty VARCHAR(80),
    gdebtcurrency BIGINT REFERENCES bd_currency(id), gdebtamount DECIMAL(23,10), gdebtbalance DECIMAL(23,10),
    gexchrate DECIMAL(23,10), gratio DECIMAL(10,4), gdebtstartdate DATE, gdebtenddate DATE);

CREATE TABLE gm_letterofguarantee (id BIGINT PRIMARY KEY, billno VARCHAR(40), billstatus VARCHAR(2), bizstatus VARCHAR(20),
    applyorg BIGINT REFERENCES bos_org(id), finorginfo BIGINT DEFAULT 0 REFERENCES bd_finorginfo(id),
    guaranteetype BIGINT DEFAULT 0 REFERENCES gm_guaranteetype(id), guaranteevariety BIGINT DEFAULT 0 REFERENCES gm_guaranteevariety(id),
    currency BIGINT REFERENCES bd_currency(id), amount DECIMAL(23,10), startdate DATE, expiredate DATE, claimdate DATE, canceldate DATE,
    beneficiarytype VARCHAR(20), textbeneficiary VARCHAR(80), comprehfeerate DECIMAL(10,4), feepaymentmethod VARCHAR(20));
CREATE TABLE gm_receiveletter (id BIGINT PRIMARY KEY, billno VARCHAR(40), billstatus VARCHAR(2), bizstatus VARCHAR(20),
    applyorg BIGINT REFERENCES bos_org(id), finorginfo BIGINT DEFAULT 0 REFERENCES bd_finorginfo(id),
    guaranteetype BIGINT DEFAULT 0 REFERENCES gm_guaranteetype(id), guaranteevariety BIGINT DEFAULT 0 REFERENCES gm_guaranteevariety(id),
    currency BIGINT REFERENCES bd_currency(id), amount DECIMAL(23,10), startdate DATE, expiredate DATE, claimdate DATE, canceldate DATE,
    beneficiarytype VARCHAR(20), textbeneficiary VARCHAR(80));

CREATE TABLE cdm_payablebill (id BIGINT PRIMARY KEY, billno VARCHAR(40), amount DECIMAL(23,10), issuedate DATE, draftbillstatus VARCHAR(20));
CREATE TABLE cdm_drafttradebill (id BIGINT PRIMARY KEY, billstatus VARCHAR(2), tradetype VARCHAR(20), bizdate DATE);
CREATE TABLE cdm_drafttradebill_entrys (id BIGINT PRIMARY KEY, parentid BIGINT REFERENCES cdm_drafttradebill(id),
    draftbill BIGINT REFERENCES cdm_payablebill(id));
CREATE TABLE lc_lettercredit (id BIGINT PRIMARY KEY, bizdate DATE, amount DECIMAL(23,10), amountscaleupper DECIMAL(10,4));
CREATE TABLE lc_arrival (id BIGINT PRIMARY KEY, billstatus VARCHAR(2), lettercredit BIGINT REFERENCES lc_lettercredit(id),
    arrivaldate DATE, doneamount DECIMAL(23,10));
CREATE TABLE lc_arrival_entrys (id BIGINT PRIMARY KEY, parentid BIGINT REFERENCES lc_arrival(id), realpaydate TIMESTAMP);
CREATE TABLE cfm_loanbill (id BIGINT PRIMARY KEY, loantype VARCHAR(20), bizdate DATE, drawamount DECIMAL(23,10));
CREATE TABLE cfm_repaymentbill (id BIGINT PRIMARY KEY, billstatus VARCHAR(2), bizdate DATE);
CREATE TABLE cfm_repaymentbill_loans (id BIGINT PRIMARY KEY, parentid BIGINT REFERENCES cfm_repaymentbill(id),
    e_loanbill BIGINT REFERENCES cfm_loanbill(id), e_repayamount DECIMAL(23,10));
CREATE TABLE gm_debt_register (id BIGINT PRIMARY KEY, bindid VARCHAR(40), changetype VARCHAR(20), billstatus VARCHAR(2),
    begindate DATE, registerdate DATE, occupyamount DECIMAL(23,10), releaseamount DECIMAL(23,10));
CREATE TABLE fl_receiptbill (id BIGINT PRIMARY KEY, bizdate DATE, drawamount DECIMAL(23,10));
CREATE TABLE fl_rentpaybill (id BIGINT PRIMARY KEY, billstatus VARCHAR(2), bizdate DATE);
CREATE TABLE fl_rentpaybill_loans (id BIGINT PRIMARY KEY, parentid BIGINT REFERENCES fl_rentpaybill(id),
    e_loanbill BIGINT REFERENCES fl_receiptbill(id), e_repayamount DECIMAL(23,10));
