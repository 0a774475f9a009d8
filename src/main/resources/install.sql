-- Base schema for the embedded H2 1.3.176 database.
-- Run only when table USERINFO does not exist. All SQL lives in the DAOs, and names and types follow their JDBC calls.
-- Keys are BIGINT: generated ones (inserted as null) are AUTO_INCREMENT, references are plain BIGINT without constraints.

-- Users, accounts, brokers and platforms (UserDao, AccountDao, SystemPropertiesDao)
CREATE TABLE userinfo (
  userkey BIGINT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(100),
  password VARCHAR(255),
  name VARCHAR(255),
  role VARCHAR(10)
);

CREATE TABLE systemconfig (
  userkey BIGINT,
  key VARCHAR(255),
  value VARCHAR(4000)
);

CREATE TABLE platform (
  platformkey BIGINT AUTO_INCREMENT PRIMARY KEY,
  platformcode VARCHAR(100),
  name VARCHAR(255),
  desc VARCHAR(4000),
  ts BOOLEAN,
  ms BOOLEAN,
  mslogin BOOLEAN
);

CREATE TABLE broker (
  brokerkey BIGINT AUTO_INCREMENT PRIMARY KEY,
  brokercode VARCHAR(100),
  name VARCHAR(255),
  quotaurl VARCHAR(255),
  tradeurl VARCHAR(255),
  authrequired BOOLEAN,
  productname VARCHAR(255),
  authcode VARCHAR(255),
  receivemode VARCHAR(10),
  platformkey BIGINT
);

CREATE TABLE account (
  accountkey BIGINT AUTO_INCREMENT PRIMARY KEY,
  accountid VARCHAR(100),
  password VARCHAR(255),
  name VARCHAR(255),
  userkey BIGINT,
  brokerkey BIGINT,
  futures BOOLEAN,
  options BOOLEAN,
  stock BOOLEAN,
  stockOptions BOOLEAN,
  available BOOLEAN
);

-- Exchange rates (CurrencyDao)
CREATE TABLE exchangerate (
  srccode VARCHAR(10),
  destcode VARCHAR(10),
  rate DOUBLE
);

-- Holidays (TradingCalendarDao)
CREATE TABLE trading_calendar (
  year INT,
  month INT,
  day INT,
  name VARCHAR(255)
);

-- Contract configuration path (ContractConfigDao)
CREATE TABLE contract_config (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  path VARCHAR(4000)
);

-- Serialized strategy records (SerialDescDao)
CREATE TABLE serialDesc (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  strategyId VARCHAR(255),
  strategyName VARCHAR(255),
  strategyType VARCHAR(255),
  templateName VARCHAR(255),
  templateVersion VARCHAR(255),
  isEncryped BOOLEAN,
  isoFilePath VARCHAR(4000),
  userName VARCHAR(100),
  serialDate VARCHAR(30),
  strategyParamID VARCHAR(255),
  isShow BOOLEAN,
  parentStrategyID VARCHAR(255),
  sonStrategyID VARCHAR(4000)
);

-- Strategy templates, parameters and events (StrategyTemplateDao)
CREATE TABLE strategytemplate (
  strategytemplatekey BIGINT AUTO_INCREMENT PRIMARY KEY,
  type VARCHAR(10),
  name VARCHAR(255),
  interface VARCHAR(255),
  implementor VARCHAR(255),
  version VARCHAR(100),
  apptype VARCHAR(100),
  path VARCHAR(4000),
  updatetime TIMESTAMP,
  desc VARCHAR(4000),
  outputmode VARCHAR(100),
  outputperiod INT,
  contractnumber INT,
  enable BOOLEAN,
  creator BIGINT,
  jarpath VARCHAR(4000),
  encrypted BOOLEAN
);

CREATE TABLE customstrategyparamin (
  customstrategyparamkey BIGINT AUTO_INCREMENT PRIMARY KEY,
  key VARCHAR(255),
  label VARCHAR(255),
  type VARCHAR(100),
  inputtype VARCHAR(100),
  desc VARCHAR(4000),
  sequence INT,
  updatable BOOLEAN,
  each BOOLEAN,
  strategytemplatekey BIGINT
);

CREATE TABLE customstrategyparamout (
  customstrategyparamkey BIGINT AUTO_INCREMENT PRIMARY KEY,
  key VARCHAR(255),
  label VARCHAR(255),
  desc VARCHAR(4000),
  sequence INT,
  method VARCHAR(255),
  type VARCHAR(100),
  strategytemplatekey BIGINT
);

CREATE TABLE customstrategyevent (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  key VARCHAR(255),
  name VARCHAR(255),
  label VARCHAR(255),
  desc VARCHAR(4000),
  sequence INT,
  strategytemplatekey BIGINT
);

-- Input controls of the parameters. item.controlkey is the id of a combo, radio or check row
CREATE TABLE item (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  controltype VARCHAR(10),
  controlkey BIGINT,
  key VARCHAR(255),
  value VARCHAR(4000),
  sequence INT
);

CREATE TABLE combo (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  height INT,
  width INT,
  enabled BOOLEAN,
  visible BOOLEAN,
  readonly BOOLEAN,
  tooltip VARCHAR(4000),
  selectindex INT,
  selectkey VARCHAR(255)
);

CREATE TABLE radio (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  height INT,
  width INT,
  enabled BOOLEAN,
  visible BOOLEAN,
  tooltip VARCHAR(4000),
  selectindex INT,
  selectkey VARCHAR(255)
);

CREATE TABLE check (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  height INT,
  width INT,
  enabled BOOLEAN,
  visible BOOLEAN,
  tooltip VARCHAR(4000),
  selectindexes VARCHAR(4000),
  selectkeys VARCHAR(4000)
);

CREATE TABLE text (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  height INT,
  width INT,
  enabled BOOLEAN,
  visible BOOLEAN,
  readonly BOOLEAN,
  tooltip VARCHAR(4000),
  value VARCHAR(4000),
  mulit BOOLEAN,
  hscroll BOOLEAN,
  vscroll BOOLEAN,
  border BOOLEAN,
  align VARCHAR(20)
);

CREATE TABLE datetime (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  height INT,
  width INT,
  enabled BOOLEAN,
  visible BOOLEAN,
  tooltip VARCHAR(4000),
  value VARCHAR(255),
  format VARCHAR(255),
  border BOOLEAN,
  style VARCHAR(255)
);

CREATE TABLE boolean (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  value BOOLEAN,
  truevalue VARCHAR(255),
  falsevalue VARCHAR(255)
);

CREATE TABLE direction (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  value INT,
  longvalue VARCHAR(255),
  shortvalue VARCHAR(255)
);

CREATE TABLE offset (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  value INT,
  openvalue VARCHAR(255),
  closevalue VARCHAR(255)
);

CREATE TABLE cycle (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  value VARCHAR(255),
  readonly BOOLEAN
);

CREATE TABLE validator (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  customstrategyparamkey BIGINT,
  type VARCHAR(100),
  message VARCHAR(4000),
  shortcircuit BOOLEAN,
  sequence INT,
  args VARCHAR(4000)
);

-- Users allowed to decrypt an encrypted template
CREATE TABLE decryptstrategy_user (
  strategytemplatekey BIGINT,
  userkey BIGINT
);
