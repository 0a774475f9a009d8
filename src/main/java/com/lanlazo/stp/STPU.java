/*
 * Static entry points for loading contract lists and for logging accounts into and out of trading
 * (TS) and market-data (MS) services. The three query methods ask ExtCategoryLoader whether a
 * fresh query is due, and otherwise return its cached list. The login and logout methods resolve a
 * Broker and its Platform, then get a Trader or MDS from the factory keyed by platform code,
 * broker name and account ID. For the "pats" platform they call the overloads that take a timeout.
 * Failures are logged; failed logins are also recorded as LOGIN_FAILED in AccountStatusContext,
 * and the methods return what that context holds.
 */
package com.lanlazo.stp;

import com.lanlazo.stp.biz.login.Account;
import com.lanlazo.stp.biz.login.AccountDao;
import com.lanlazo.stp.biz.login.Broker;
import com.lanlazo.stp.biz.login.Platform;
import com.lanlazo.stp.cache.ExtCategoryLoader;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.market.MDS;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.trader.OptionsSearcher;
import com.lanlazo.stp.trader.StockOptionsSearcher;
import com.lanlazo.stp.trader.StocksSearcher;
import com.lanlazo.stp.trader.Trader;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.DES;
import com.lanlazo.stp.util.MessageManager;
import com.lanlazo.stp.util.MessageManagerFactory;
import com.lanlazo.stp.util.Scheduler;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class STPU {
  private static final Log log = LogFactory.getLog(STPU.class);
  /**
   * Platform code that selects the timeout-taking overloads and, in loginTsAndMsIgnoreException,
   * asynchronous trading login. It is compared with equalsIgnoreCase, so "PATS" or "Pats" match
   * too.
   */
  protected static final String PATS = "pats";
  /**
   * 5 * 60 * 1000 = 300000 ms, i.e. five minutes; passed only to the pats login and logout
   * overloads.
   */
  protected static final long PATS_TIMEOUT_MILLIS = 5 * 60 * 1000;
  /**
   * Shared by every broker lookup; each login or logout call fetches the broker list afresh
   * through findBrokers.
   */
  private static AccountDao accountDao = new AccountDao();

  /**
   * 查询期权最新信息，如果需查询，则执行查询；如果不需要查询，则使用缓存的查询结果。
   * 
   * @param tf
   *          多账号交易接口工厂类
   * @param accountList
   *          账号列表
   * @param exchangeCode
   *          交易所代码
   * @param categoryCode
   *          合约品种
   * @param contractCode
   *          合约代码
   * @return 期权信息列表
   * @throws Throwable
   */
  public static List<Option> queryOptions(TraderFactory tf, List<Account> accountList,
      String exchangeCode, String categoryCode, String contractCode) throws Throwable {
    List<Option> r = null;
    //1、判断是否需要查询
    boolean isNeedQuery = ExtCategoryLoader.isNeedQuery(ContractType.OPTIONS);
    //2、需要则执行查询
    if (isNeedQuery) {
      // A fresh result is returned directly; this method does not write it into
      // ExtCategoryLoader's cache itself.
      r = new OptionsSearcher().query(tf, accountList, exchangeCode, categoryCode, contractCode);
    } else {
      //3、不需要则使用最新缓存数据
      r = ExtCategoryLoader.getCacheOptions();
    }
    return r;
  }

  /**
   * 查询股票最新信息，如果需查询，则执行查询；如果不需要查询，则使用缓存的查询结果。
   * 
   * @param tf
   *          多账号交易接口工厂类
   * @param accountList
   *          账号列表
   * @param exchangeCode
   *          交易所代码
   * @return 股票信息列表
   * @throws Throwable
   */
  public static List<Contract> queryStocks(TraderFactory tf, List<Account> accountList,
      String exchangeCode) throws Throwable {
    List<Contract> r = null;
    //1、判断是否需要查询
    boolean isNeedQuery = ExtCategoryLoader.isNeedQuery(ContractType.STOCK);
    //2、需要则执行查询
    if (isNeedQuery) {
      // Stock searches take no category or contract filter, so both trailing arguments are null
      // and the whole exchange is searched.
      r = new StocksSearcher().query(tf, accountList, exchangeCode, null, null);
    } else {
      //3、不需要则使用最新缓存数据
      r = ExtCategoryLoader.getCacheStocks();
    }
    return r;
  }

  /**
   * 查询股票期权最新信息，如果需查询，则执行查询；如果不需要查询，则使用缓存的查询结果。
   * 
   * @param tf
   *          多账号交易接口工厂类
   * @param accountList
   *          账号列表
   * @param exchangeCode
   *          交易所代码
   * @return 股票期权信息列表
   * @throws Throwable
   */
  public static List<Option> queryStockOptions(TraderFactory tf, List<Account> accountList,
      String exchangeCode) throws Throwable {
    List<Option> r = null;
    //1、判断是否需要查询
    boolean isNeedQuery = ExtCategoryLoader.isNeedQuery(ContractType.STOCKOPTIONS);
    //2、需要则执行查询
    if (isNeedQuery) {
      // As with stocks, category and contract are null, so every stock option on the exchange is
      // searched.
      r = new StockOptionsSearcher().query(tf, accountList, exchangeCode, null, null);
    } else {
      //3、不需要则使用最新缓存数据
      r = ExtCategoryLoader.getCacheStockOptions();
    }
    return r;
  }

  /**
   * 登录交易账户与连接行情服务器
   * <ol>
   * <li>查看是否需要登陆交易账户:<br>
   * 若需要则调用登陆接口登陆,并登记登陆结果<br>
   * 若不需要则不进行交易账号登陆</li>
   * <li>查看是否需要登陆行情账户:<br>
   * 若需要则调用登陆接口登陆,并登记登陆结果<br>
   * 若不需要则不进行交易行情账号登陆</li>
   * </ol>
   * 
   * @param traderFactory
   *          交易接口工厂
   * @param mdsFactory
   *          行情接口工厂
   * @param accountList
   *          账户列表
   * @throws Throwable
   */
  public static void loginTsAndMsIgnoreException(final TraderFactory traderFactory,
      final MDSFactory mdsFactory, final List<Account> accountList) throws Throwable {
    // Two count-downs per account: one for the trading step (inside the Runnable when a login
    // runs, or directly when none is needed) and one at the end of each loop pass. For example, 3
    // accounts give a count of 6; an empty list gives 0, and await returns at once.
    final CountDownLatch latch = new CountDownLatch(accountList.size() * 2);
    log.info("latch.count=" + latch.getCount());
    for (final Account account : accountList) {
      boolean tsLoginRequired = account.tsLoginRequired();
      boolean msLoginRequired = account.msLoginRequired();
      log.info(account.getAccountID() + "#交易登录是否需要:" + tsLoginRequired);
      if (tsLoginRequired) {
        final Platform platform = account.getBroker().getPlatform();
        // The Runnable captures account, platform and the factory as finals so it can run later on
        // a Scheduler thread as well as inline.
        Runnable command = new Runnable() {
          @Override
          public void run() {
            LoginResult loginResult = null;
            try {
              Broker broker = account.getBroker();
              Trader trader = traderFactory.getTrader(platform.getPlatformCode(),
                  broker.getName(), account.getAccountID());
              if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
                loginResult = trader.loginAccount(broker.getTradeUrl(), broker.getBrokerCode(),
                    account.getAccountID(), DES.decrypt(account.getPassword()),
                    broker.isAuthRequired(), broker.getProductName(), broker.getAuthCode(),
                    PATS_TIMEOUT_MILLIS);
              } else {
                loginResult = trader.loginAccount(broker.getTradeUrl(), broker.getBrokerCode(),
                    account.getAccountID(), DES.decrypt(account.getPassword()),
                    broker.isAuthRequired(), broker.getProductName(), broker.getAuthCode());
              }
              log.info(account.getAccountID() + "#交易登录结果:" + loginResult);
            } catch (Throwable e) {
              // Throwable is caught so that control always reaches countDown below; an escaping
              // exception from a scheduled pats login would skip it and leave await blocked.
              log.warn("交易登录被忽略:" + account.getAccountID(), e);
              // Recorded under platform code plus account ID, the same key loginTsAccount reads
              // back, so callers can see the failure.
              AccountStatusContext.getTsContext().add(platform.getPlatformCode(),
                  account.getAccountID(), new AccountStatusAndNotice(AccountStatus.LOGIN_FAILED,
                      new LoginResult(AccountStatus.LOGIN_FAILED.getId(), "账号登录异常")));
            }
            latch.countDown();
          }
        };
        // Pats trading logins are handed to the Scheduler and may finish after the loop moves on;
        // every other platform logs in synchronously on the calling thread.
        if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
          log.info(account.getAccountID() + "#异步登录是否需要:" + true);
          Scheduler.schedule(command);
          // 异步登录
        } else {
          command.run();// 同步登录
        }
      } else {
        // No trading login is needed, so count down here to keep the two-per-account total.
        latch.countDown();
      }
      log.info(account.getAccountID() + "#行情登录是否需要:" + msLoginRequired);
      // Market-data login always runs synchronously; a failure is recorded in the MS context and
      // swallowed, so the loop goes on to the next account.
      if (msLoginRequired) {
        Platform platform = account.getBroker().getPlatform();
        LoginResult loginResult = null;
        try {
          Broker broker = account.getBroker();
          MDS mds = mdsFactory.getMDS(platform.getPlatformCode(), broker.getName(),
              account.getAccountID());
          if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
            loginResult = mds.loginAccount(broker.getQuotaUrl(), broker.getBrokerCode(),
                account.getAccountID(), DES.decrypt(account.getPassword()),
                broker.isAuthRequired(), broker.getProductName(), broker.getAuthCode(),
                PATS_TIMEOUT_MILLIS);
          } else {
            loginResult = mds.loginAccount(broker.getQuotaUrl(), broker.getBrokerCode(),
                account.getAccountID(), DES.decrypt(account.getPassword()),
                broker.isAuthRequired(), broker.getProductName(), broker.getAuthCode());
          }
          log.info(account.getAccountID() + "#行情登录结果:" + loginResult);
        } catch (Throwable e) {
          log.warn("行情登录被忽略:" + account.getAccountID(), e);
          AccountStatusContext.getMsContext().add(platform.getPlatformCode(),
              account.getAccountID(), new AccountStatusAndNotice(AccountStatus.LOGIN_FAILED,
                  new LoginResult(AccountStatus.LOGIN_FAILED.getId(), "账号登录异常")));
        }
      }
      // Second count-down for this account, reached after the market-data step whether it was
      // skipped, succeeded or failed.
      latch.countDown();
    }
    // Synchronous logins have already counted down, so this waits only for scheduled pats trading
    // logins to finish.
    latch.await();
    // Await has returned, so this logs 0.
    log.info("latch.count=" + latch.getCount());
  }

  /**
   * 登录交易账户
   * 
   * @param tf
   *          交易接口工厂
   * @param brokerName
   *          期货公司
   * @param accountID
   *          资金账号
   * @param encrypted
   *          资金账号密码(加密)
   * @return 账号状态及通知
   */
  public static AccountStatusAndNotice loginTsAccount(TraderFactory tf, String brokerName,
      String accountID, String encrypted) {
    // Rejects an undecryptable password before any broker lookup or connection attempt.
    String password = DES.decrypt(encrypted);
    if (password == null) {
      throw new IllegalArgumentException("密码解密失败:" + accountID);
    }
    List<Broker> brokerList = accountDao.findBrokers();
    // Linear scan by exact, case-sensitive name; the first matching broker is used and any later
    // duplicate is ignored.
    for (Broker broker : brokerList) {
      if (broker.getName().equals(brokerName)) {
        Platform platform = broker.getPlatform();
        log.info(accountID + "#" + "尝试登录交易！");
        LoginResult loginResult = null;
        try {
          Trader trader = tf.getTrader(platform.getPlatformCode(), broker.getName(), accountID);
          if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
            loginResult = trader.loginAccount(broker.getTradeUrl(), broker.getBrokerCode(),
                accountID, password, broker.isAuthRequired(), broker.getProductName(),
                broker.getAuthCode(), PATS_TIMEOUT_MILLIS);
          } else {
            loginResult = trader.loginAccount(broker.getTradeUrl(), broker.getBrokerCode(),
                accountID, password, broker.isAuthRequired(), broker.getProductName(),
                broker.getAuthCode());
          }
          log.info(accountID + "#交易登录结果:" + loginResult);
        } catch (Throwable e) {
          log.warn("交易登录被忽略:" + accountID, e);
          AccountStatusContext.getTsContext().add(platform.getPlatformCode(), accountID,
              new AccountStatusAndNotice(AccountStatus.LOGIN_FAILED,
                  new LoginResult(AccountStatus.LOGIN_FAILED.getId(), "账号登录异常")));
        }
        // Returns the TS context entry for this platform and account: after an exception it is the
        // LOGIN_FAILED entry set above; otherwise it is whatever the context holds for that key at
        // this moment.
        return AccountStatusContext.getTsContext().get(platform.getPlatformCode(), accountID);
      }
    }
    // Reached only when no broker name matched, which includes an empty broker list.
    throw new IllegalArgumentException("未找到期货公司:" + brokerName);
  }

  /**
   * 登录行情账户
   * 
   * @param mdsf
   *          行情接口工厂
   * @param brokerName
   *          期货公司
   * @param accountID
   *          资金账号
   * @param encrypted
   *          资金账号密码(加密)
   * @return 账号状态及通知
   */
  public static AccountStatusAndNotice loginMsAccount(MDSFactory mdsf, String brokerName,
      String accountID, String encrypted) {
    // Same decryption guard as loginTsAccount.
    String password = DES.decrypt(encrypted);
    if (password == null) {
      throw new IllegalArgumentException("密码解密失败:" + accountID);
    }
    List<Broker> brokerList = accountDao.findBrokers();
    for (Broker broker : brokerList) {
      if (broker.getName().equals(brokerName)) {
        Platform platform = broker.getPlatform();
        log.info(accountID + "#" + "尝试登录行情！");
        LoginResult loginResult = null;
        try {
          // Mirrors loginTsAccount but gets an MDS, connects to the broker's quota URL and records
          // into the MS context instead.
          MDS mds = mdsf.getMDS(platform.getPlatformCode(), broker.getName(), accountID);
          if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
            loginResult = mds.loginAccount(broker.getQuotaUrl(), broker.getBrokerCode(), accountID,
                password, broker.isAuthRequired(), broker.getProductName(), broker.getAuthCode(),
                PATS_TIMEOUT_MILLIS);
          } else {
            loginResult = mds.loginAccount(broker.getQuotaUrl(), broker.getBrokerCode(), accountID,
                password, broker.isAuthRequired(), broker.getProductName(), broker.getAuthCode());
          }
          log.info(accountID + "#行情登录结果:" + loginResult);
        } catch (Throwable e) {
          log.warn("行情登录被忽略:" + accountID, e);
          AccountStatusContext.getMsContext().add(platform.getPlatformCode(), accountID,
              new AccountStatusAndNotice(AccountStatus.LOGIN_FAILED,
                  new LoginResult(AccountStatus.LOGIN_FAILED.getId(), "账号登录异常")));
        }
        // Returns the MS context entry for this key; after an exception it is the LOGIN_FAILED
        // entry just added.
        return AccountStatusContext.getMsContext().get(platform.getPlatformCode(), accountID);
      }
    }
    // No broker name matched.
    throw new IllegalArgumentException("未找到期货公司:" + brokerName);
  }

  /**
   * 登出交易账户
   * 
   * @param tf
   *          交易接口工厂
   * @param brokerName
   *          期货公司
   * @param accountID
   *          资金账号
   * @return 账号状态
   */
  public static AccountStatus logoutTsAccount(TraderFactory tf, String brokerName, String accountID) {
    List<Broker> brokerList = accountDao.findBrokers();
    for (Broker broker : brokerList) {
      if (broker.getName().equals(brokerName)) {
        Platform platform = broker.getPlatform();
        log.info(accountID + "#" + "尝试登出交易！");
        try {
          // Logout needs only the account ID, plus the timeout on pats; broker URLs and
          // credentials are not used.
          Trader trader = tf.getTrader(platform.getPlatformCode(), broker.getName(), accountID);
          int logoutResult;
          if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
            logoutResult = trader.logoutAccount(accountID, PATS_TIMEOUT_MILLIS);
          } else {
            logoutResult = trader.logoutAccount(accountID);
          }
          log.info(accountID + "#交易登出结果:" + logoutResult);
        } catch (Throwable e) {
          // Logout failures are only logged. No status is recorded, so the returned status is
          // whatever the context already held.
          log.warn("交易登出被忽略:" + accountID, e);
        }
        AccountStatusAndNotice statusAndNotice = AccountStatusContext.getTsContext().get(
            platform.getPlatformCode(), accountID);
        // Null when the TS context has no entry for this platform and account.
        return statusAndNotice == null ? null : statusAndNotice.getAccountStatus();
      }
    }
    throw new IllegalArgumentException("未找到期货公司:" + brokerName);
  }

  /**
   * 登出行情账户
   * 
   * @param mdsf
   *          行情接口工厂
   * @param brokerName
   *          期货公司
   * @param accountID
   *          资金账号
   * @return 账号状态
   */
  public static AccountStatus logoutMsAccount(MDSFactory mdsf, String brokerName, String accountID) {
    List<Broker> brokerList = accountDao.findBrokers();
    for (Broker broker : brokerList) {
      if (broker.getName().equals(brokerName)) {
        Platform platform = broker.getPlatform();
        log.info(accountID + "#" + "尝试登出行情！");
        try {
          MDS mds = mdsf.getMDS(platform.getPlatformCode(), broker.getName(), accountID);
          int logoutResult;
          if (PATS.equalsIgnoreCase(platform.getPlatformCode())) {
            // Pats uses the five-minute timeout overload, as for login.
            logoutResult = mds.logoutAccount(accountID, PATS_TIMEOUT_MILLIS);
          } else {
            logoutResult = mds.logoutAccount(accountID);
          }
          log.info(accountID + "#行情登出结果:" + logoutResult);
        } catch (Throwable e) {
          log.warn("行情登出被忽略:" + accountID, e);
        }
        AccountStatusAndNotice statusAndNotice = AccountStatusContext.getMsContext().get(
            platform.getPlatformCode(), accountID);
        // Null when the MS context has no entry for this platform and account.
        return statusAndNotice == null ? null : statusAndNotice.getAccountStatus();
      }
    }
    throw new IllegalArgumentException("未找到期货公司:" + brokerName);
  }

  public static MessageManager createDefaultMessageManager() {
    // Locale.getDefault() is read on each call, so messages follow the JVM's default locale at
    // that moment.
    return MessageManagerFactory.getMessageManager(Locale.getDefault());
  }
}
