-- Source of res/raw/smstemplate, the SMS query template database that
-- nettraffic/SmsTemplateDatabase copies out and opens. Build it with:
--   python3 -c "import sqlite3; c = sqlite3.connect('src/main/res/raw/smstemplate.sqlite'); c.executescript(open('src/main/sql/smstemplate.sql').read()); c.commit()"
--
-- tbl_sms_template is read with Version='2', TemplateType (0 = traffic volume,
-- 1 = points), Band '0' and AreaId = operator code + province code; when no row
-- has the full AreaId the first 5 characters (the operator code) are tried, so
-- the rows below serve every province of their operator.
-- Regex holds, for type 0, the JSON match rules read by TrafficParser.parseVolume
-- (groups: 1 kind, then value/unit pairs); for type 1, regexes separated by ';'
-- whose group 1 is the points figure (TrafficParser.parsePoint).
-- The 10th column is written as '0' by SmsTemplateDatabase.updateTemplates.

CREATE TABLE tbl_config (
    name TEXT PRIMARY KEY,
    value TEXT
);

CREATE TABLE tbl_sms_template (
    TemplateId INTEGER PRIMARY KEY,
    TemplateType INTEGER,
    AreaId TEXT,
    Band TEXT,
    Command TEXT,
    TargetNum TEXT,
    SeqIndex INTEGER,
    Value TEXT,
    Regex TEXT,
    Status TEXT,
    Version TEXT
);

INSERT INTO tbl_config (name, value) VALUES ('version', '2013-06-01 00:00:00');

-- China Mobile (10086)
INSERT INTO tbl_sms_template VALUES (1, 0, '10086', '0', 'CXLL', '10086', 1, 'volume', '{"detailTypeList":{"1":"闲时","2":"省内"},"matchList":[{"resultType":1,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；]*?流量共([\\d\\.,]+)\\s*([GMK])B?[，,]已使用([\\d\\.,]+)\\s*([GMK])B?[，,]剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"total","valueindex":2,"measureindex":3},{"type":"used","valueindex":4,"measureindex":5},{"type":"unused","valueindex":6,"measureindex":7}]}]},{"resultType":1,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；共]*?流量已使用([\\d\\.,]+)\\s*([GMK])B?[，,]剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"used","valueindex":2,"measureindex":3},{"type":"unused","valueindex":4,"measureindex":5}]}]},{"resultType":0,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；共已]*?流量剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"unused","valueindex":2,"measureindex":3}]}]}]}', '0', '2');
INSERT INTO tbl_sms_template VALUES (2, 1, '10086', '0', 'JFCX', '10086', 1, 'point', '可用积分[为是：:]?\s*(\d+)', '0', '2');
-- China Unicom (10010)
INSERT INTO tbl_sms_template VALUES (3, 0, '10010', '0', 'CXLL', '10010', 1, 'volume', '{"detailTypeList":{"1":"闲时","2":"省内"},"matchList":[{"resultType":1,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；]*?流量共([\\d\\.,]+)\\s*([GMK])B?[，,]已使用([\\d\\.,]+)\\s*([GMK])B?[，,]剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"total","valueindex":2,"measureindex":3},{"type":"used","valueindex":4,"measureindex":5},{"type":"unused","valueindex":6,"measureindex":7}]}]},{"resultType":1,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；共]*?流量已使用([\\d\\.,]+)\\s*([GMK])B?[，,]剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"used","valueindex":2,"measureindex":3},{"type":"unused","valueindex":4,"measureindex":5}]}]},{"resultType":0,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；共已]*?流量剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"unused","valueindex":2,"measureindex":3}]}]}]}', '0', '2');
INSERT INTO tbl_sms_template VALUES (4, 1, '10010', '0', 'JF', '10010', 1, 'point', '可用积分[为是：:]?\s*(\d+)', '0', '2');
-- China Telecom (10001)
INSERT INTO tbl_sms_template VALUES (5, 0, '10001', '0', '108', '10001', 1, 'volume', '{"detailTypeList":{"1":"闲时","2":"省内"},"matchList":[{"resultType":1,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；]*?流量共([\\d\\.,]+)\\s*([GMK])B?[，,]已使用([\\d\\.,]+)\\s*([GMK])B?[，,]剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"total","valueindex":2,"measureindex":3},{"type":"used","valueindex":4,"measureindex":5},{"type":"unused","valueindex":6,"measureindex":7}]}]},{"resultType":1,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；共]*?流量已使用([\\d\\.,]+)\\s*([GMK])B?[，,]剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"used","valueindex":2,"measureindex":3},{"type":"unused","valueindex":4,"measureindex":5}]}]},{"resultType":0,"merger":0,"regexpObject":[{"regexp":"(国内|省内|闲时)?[^，。；共已]*?流量剩余([\\d\\.,]+)\\s*([GMK])B?","repeat":0,"list":[{"type":"unused","valueindex":2,"measureindex":3}]}]}]}', '0', '2');
INSERT INTO tbl_sms_template VALUES (6, 1, '10001', '0', 'JF', '10001', 1, 'point', '可用积分[为是：:]?\s*(\d+)', '0', '2');
