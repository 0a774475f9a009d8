package com.lanlazo.stp.strategy;

import com.lanlazo.stp.entity.CancelOrderStats;
import com.lanlazo.stp.entity.DirPosition;
import com.lanlazo.stp.entity.ErrorType;
import com.lanlazo.stp.entity.PosKey;
import com.lanlazo.stp.entity.SubPosKey;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.events.DeltaListener;
import com.lanlazo.stp.events.ErrorListener;
import com.lanlazo.stp.events.MDChangeListener;
import com.lanlazo.stp.events.OrderChangeListener;
import com.lanlazo.stp.events.ParamListener;
import com.lanlazo.stp.events.StatusListener;
import com.lanlazo.stp.events.StrategyEditListener;
import com.lanlazo.stp.market.CandleListener;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDListener;
import com.lanlazo.stp.market.MDSFactory;
import com.lanlazo.stp.market.XCubeListener;
import com.lanlazo.stp.trader.OrderDealResult;
import com.lanlazo.stp.trader.OrderRelevant;
import com.lanlazo.stp.trader.TradeRouter;
import com.lanlazo.stp.trader.TraderFactory;
import com.lanlazo.stp.util.MessageManager;
import com.lanlazo.stp.util.Series;
import com.lanlazo.stp.util.StpLog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 所有策略的基类接口<br>
 * 具体的算法实现在策略类里。 此接口继承了{@link MDListener}, {@link Runnable}, {@link Cloneable},
 * {@link Task}, {@link Serializable}, {@link TradingStatusHandler}.
 */
public interface IBaseStrategy extends MDListener, CandleListener, XCubeListener, Task, TradingStatusHandler, Runnable, Serializable,
		Cloneable {
	/**
	 * 获取交易管理器
	 */
	TradeManager getTradeManager();

	/**
	 * Counterpart of getTradeManager. The interface does not say whether the manager may be
	 * replaced while the strategy is running.
	 */
	void setTradeManager(TradeManager tradeManager);
	
	/**
	 * 设置策略管理器
	 */
	void setStrategyManager(StrategyManager sm);

	/**
	 * 设置属性
	 * @param key 属性键
	 * @param value 属性值
	 */
	void setProperty(String key, Object value);
	
	/**
	 * 追加异常类，以便忽略此类异常<br>
	 * 默认的错误或异常会致使策略自动暂停
	 */
	void addIgnoreError(ErrorType... errorTypes);
	
	/**
	 * 追加字符，以便忽略此类异常<br>
	 * 默认的错误或异常会致使策略自动暂停
	 */
	void addIgnoreError(String... errors);
	
	/**
	 * 设置自动退出时间<br>
	 * 当系统时间超过此设定时间时，策略将自动退出(注销)。
	 * @see Time
	 */
	void setExitOnClose(Time time);
	
	/**
	 * 获取策略在运行过程中抛出的最后一个异常<br>
	 * 如果策略在运行过程中没有挂掉，则返回null. 
	 * @return 最后一个异常，如果没有则返回null. 
	 */
	Throwable occuredException();
	
	/**
	 * 设置自动开启时间
	 * @param time 自动开启时间
	 */
	@Deprecated
	void setAutoStartTime(Time time);
	
	/**
	 * 设置是否在暂停情况下调用行情的主执行函数，在部分情况下策略即使在暂停情况下，行情变化了依旧要进行相应的动作，
	 * 例如撤单重提或补对冲等， 这样就可以让函数正常在暂停状态下继续执行.
	 * 要小心设置为true的情况下，暂停可能变得没有意义，导致下单可能会发生。
	 */
	void setInvokeProcessInPaused(boolean invokeProcessInPaused);
	
	/**
	 * 通过命令类型，当前内容进行相应读写或清更操作
	 */
	Object processCmd(String cmd);
	
	/**
	 * 反射调用此类的方法
	 * @param cmd 命令
	 * @param args 参数
	 * @return 返回值
	 * @throws Exception 反射调用的任何异常
	 */
	Object invoke(String cmd, Object... args) throws Exception;
	
	/**
	 * 反序列化后通知子类，子类可根据需要增加代码。
	 */
	void afterDeserialize();
	
	/**
	 * 当前策略未完成订单的中间委托行为
	 */
	Series<OrderRelevant> latestOrders();
	
	/**
	 * Session lifecycle callbacks. An aborted session gets its own callback, separate from a
	 * normal close, so it can be handled differently.
	 */
	void sessionOpened();
	void sessionClosed();
	void sessionAborted();

	/**
	 * 累计回合进场均价<br>
	 * 累计所有品种的进场均价
	 */
	double getLatestEntryPrice();
	
	/**
	 * 累计回合进场数量<br>
	 * 累计所有品种的进场数量
	 */
	int getLatestEntryVol();
	
	/**
	 * 累计回合出场均价<br>
	 * 累计所有品种的出场均价
	 */
	double getLatestExitPrice();
	
	/**
	 * 累计回合出场数量<br>
	 * 累计所有品种的出场数量
	 */
	int getLatestExitVol();
	
	/**
	 * 获取单个品种的回合进场均价
	 */
	double getLatestEntryPrice(String code);
	
	/**
	 * 获取单个品种的回合进场数量
	 */
	int getLatestEntryVol(String code);
	
	/**
	 * 获取单个品种的回合出场均价
	 */
	double getLatestExitPrice(String code);
	
	/**
	 * 获取单个品种的回合出场数量
	 */
	int getLatestExitVol(String code);
	
	/**
	 * 每个品种方向累计进场价格<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirTotalEntryPrice(int dir);
	
	/**
	 * 每个品种方向累计进场均价<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirTotalEntryAvgPrice(int dir);
	
	/**
	 * 每个品种方向累计进场数<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	int getDirTotalEntryVol(int dir);
	
	/**
	 * 每个品种方向累计出场价格<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirTotalExitPrice(int dir);
	
	/**
	 * 每个品种方向累计出场均价<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirTotalExitAvgPrice(int dir);
	
	/**
	 * 每个品种方向累计出场数量<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	int getDirTotalExitVol(int dir);

	/**
	 * 获取净持仓均价<br>
	 */
	double getNetPositionAvgPrice();
	
	/**
	 * 根据方向获取持仓均价<br>
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirPositionAvgPrice(int dir);
	
	/**
	 * 根据方向获取持仓浮盈
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirPositionProfit(int dir);
	
	/**
	 * 获取所有品种总持仓浮盈
	 */
	double getTotalPositionProfit();
	
	/**
	 * 获取所有品种方向出场浮盈
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirExitProfit(int dir);
	
	/**
	 * 获取所有品种总出场浮盈
	 */
	double getTotalExitProfit();
	
	/**
	 * 根据方向获取持仓量
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 根据方向获取持仓量
	 */
	int getDirPositionVol(int dir);
	
	/**
	 * 获取净持仓量(非套利策略获取单一持仓量)
	 */
	int getNetPositionVol();
	
	/**
	 * 获取最近回合的成交价格
	 * @return 最近回合的成交价格
	 */
	double getLatestDealAvgPrice();
	
	/**
	 * 获取最近回合的成交数量
	 * @return 获取最近回合的成交数量
	 */
	int getLatestDealVol();
	
	/**
	 * 累计每方向具体品种方向上的进场价格
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 累计每方向具体品种方向上的进场价格
	 */
	double getDirTotalEntryPrice(String code, int dir);
	
	/**
	 * 累计每方向具体品种方向上的进场均价
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 累计每方向具体品种方向上的进场均价
	 */
	double getDirTotalEntryAvgPrice(String code, int dir);
	
	/**
	 * 累计每方向具体品种方向上的进场数量
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 累计每方向具体品种方向上的进场数量
	 */
	int getDirTotalEntryVol(String code, int dir);
	
	/**
	 * 累计每方向具体品种方向上的出场价格
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 累计每方向具体品种方向上的出场价格
	 */
	double getDirTotalExitPrice(String code, int dir);
	
	/**
	 * 累计每方向具体品种方向上的出场均价
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 累计每方向具体品种方向上的出场均价
	 */
	double getDirTotalExitAvgPrice(String code, int dir);
	
	/**
	 * 累计每方向具体品种方向上的出场数量
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 累计每方向具体品种方向上的出场数量
	 */
	int getDirTotalExitVol(String code, int dir);
	
	/**
	 * 根据具体品种获取净持仓均价
	 * @param code 品种
	 * @return 根据具体品种获取净持仓均价
	 */
	double getNetPositionAvgPrice(String code);
	
	/**
	 * 根据具体品种和方向获取持仓均价
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 根据具体品种和方向获取持仓均价
	 */
	double getDirPositionAvgPrice(String code, int dir);
	
	/**
	 * 根据具体品种和方向获取可平仓持仓的浮动盈亏，即可平仓持仓价格与最新行情的价差
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 根据具体品种和方向获取持仓浮盈
	 */
	double getDirPositionProfit(String code, int dir);
	
	/**
	 * 根据具体品种和方向获取持仓浮盈
	 * @param code 品种
	 * @param price 参照价
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 根据具体品种和方向获取持仓浮盈
	 */
	double getDirPositionProfit(String code, double price, int dir);
	
	/**
	 * 获取指定席位某方向某品种的持仓浮盈
	 * @param code 品种
	 * @param accountId 席位ID
	 * @param price 最新价格
	 * @param dir 大于0多方向，小于0代表空方向
	 */
	double getDirPositionProfit(String code, String accountId, double price, int dir);
	
	/**
	 * 根据具体品种获取总持仓浮盈
	 * @param code 指定品种
	 * @return 根据具体品种获取总持仓浮盈
	 */
	double getTotalPositionProfit(String code);
	
	/**
	 * 获取指定方向下出场浮盈
	 * @param code 品种
	 */
	double getDirExitProfit(String code, int dir);
	
	/**
	 * 获取总出场浮盈
	 * @return 浮盈
	 */
	double getTotalExitProfit(String code);
	
	/**
	 * 获取全局某品种方向上的持仓量，不仅是策略提交的持仓量，还有通过其它方式(如与交易所交易)造成的持仓量
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 获取全局某品种方向上的持仓
	 */
	int getGlobalDirPositionVol(String code, int dir);
	
	/**
	 * 获取昨仓
	 */
	int getGlobalDirPositionYesterdayVol(String code, int dir);
	
	/**
	 * 获取某品种方向上的持仓量
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 获取某品种方向上的持仓
	 */
	int getDirPositionVol(String code, int dir);
	
	/**
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 获取某品种方向上的昨仓和今仓
	 */
	int[] getDirPositionVols(String code, int dir);
	
	/**
	 * 获取某品种方向上整个席位的账户持仓<br>
	 * 不仅是策略提交的持仓量，还有通过其它方式(如与交易所交易)造成的持仓量
	 * @param code 品种
	 * @param accountId 账户
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 获取某品种方向上的持仓
	 */
	int getGlobalDirPositionVolByAccountID(String code, String accountId, int dir);
	
	/**
	 * 获取某品种方向上的账户持仓量<br>
	 * @param code 品种
	 * @param dir 大于0多方向，小于0代表空方向
	 * @return 获取某品种方向上的持仓
	 */
	int getDirPositionVolByAccountID(String code, String accountId, int dir);
	
	/**
	 * 根据合约获取净持仓量
	 * @param code 合约
	 * @return 根据合约获取净持仓量
	 */
	int getNetPositionVol(String code);
	
	/**
	 * 获取最近回合的某个品种的成交价格
	 * @return 获取最近回合的某个品种的成交价格
	 */
	double getLatestDealAvgPrice(String code);
	
	/**
	 * 获取最近回合的某个品种的成交数量
	 * @return 获取最近回合的某个品种的成交数量
	 */
	int getLatestDealVol(String code);
	
	/**
	 * Deprecated together with getRuntimeDesc. It stays in the interface so existing
	 * implementations and callers still compile.
	 */
	@Deprecated
	void setRuntimeDesc(String runtimeDesc);
	
	/**
	 * 获取有效的最后一笔行情
	 * @return 获取有效的最后一笔行情
	 */
	MD getLastMD();
	
	/**
	 * 获取所有品种的出场(平仓)盈亏，带手续费<br>
	 * 仅以出场价作为依据来计算盈亏
	 * @return 获取所有品种的出场(平仓)盈亏，带手续费
	 */
	double getTotalExitProfitMoney();
	
	/**
	 * 根据滑点获取所有品种的出场(平仓)盈亏，带手续费<br>
	 * 依以行情和滑点作为依据来计算盈亏
	 * @return 获取所有品种的出场(平仓)盈亏，带手续费
	 */
	double getTotalExitProfitMoneySliding();
	
	/**
	 * 获取所有品种总持仓盈亏，带手续费<br>
	 * 以最新行情作为依据来计算盈亏
	 */
	double getTotalPositionProfitMoney();
	
	/**
	 * 根据滑点获取所有品种总持仓盈亏，带手续费<br>
	 * 以最新行情和滑点作为依据来计算盈亏
	 */
	double getTotalPositionProfitMoneySliding();

	/**
	 * 策略ID，唯一号
	 * @return 策略ID，唯一号
	 */
	String getStrategyId();
	
	/**
	 * 短的策略名称
	 * @return 短的策略名称
	 */
	String getStrategyName();

	/**
	 * 合约代码
	 * @return 合约代码
	 */
	String getContractCode();
	
	/**
	 * 获取合约代码
	 * @param idx 索引
	 * @return 获取合约代码
	 */
	String getContractCode(int idx);

	/**
	 * 获取产品名称列表
	 * @return 获取产品名称列表
	 */
	List<String> getContractCodes();

	/**
	 * 暂停策略
	 */
	void pauseStrategy();

	/**
	 * 重启(激活)策略
	 */
	void resumeStrategy();

	/**
	 * 启动策略
	 */
	void startStrategy();

	/**
	 * 停止策略
	 */
	void stopStrategy();

	/**
	 * 检查是否已经创建
	 */
	boolean isStrategyCreated();
	
	/**
	 * 检查是否已经开启
	 */
	boolean isStrategyStarted();

	/**
	 * 检查是否已经停止
	 */
	boolean isStrategyStopped();

	/**
	 * 检查是否已经暂停
	 */
	boolean isStrategyPaused();
	
	/**
	 * 是否正在暂停中，该状态仅适合于命令发送，处理过程中的状态，不应实际作为判断依据。
	 */
	boolean isStrategyPausing();
	
	/**
	 * 是否通过限仓风控来自动暂停为自动，既通过限仓风控的自动化操作来控制暂停，主要用于自动平仓<br>
	 * true 自动
	 * false 手动
	 * @return 是否自动暂停
	 */
	boolean isAutoPauseByLimit();
	
	/**
	 * 设置限仓暂停是否为自动<br>
	 * @param autoPause true 自动
	 * 			 		false 手动
	 */
	void setAutoPauseByLimit(boolean autoPause);
	
	/**
	 * 是否是系统自动暂停
	 * @return true 自动
	 * 		   false 手动
	 */
	boolean isAutoPauseBySystem();
	
	/**
	 * 设置是否是系统自动暂停
	 * @param auto 是否系统自动暂停
	 */
	void setAutoPauseBySystem(boolean auto);
	
	/**
	 * 是否是系统自动重启<br>
	 * @return true 自动
	 * 		   false 手动
	 */
	boolean isAutoResumeBySystem();
	
	/**
	 * 设置是否是系统自动重启
	 */
	void setAutoResumeBySystem(boolean auto);
	
	/**
	 * 获取未完成的所有订单<br>
	 * 要注意普通的Map非线程安全，不应在多线程的中使用
	 * @return 获取未完成的所有订单
	 */
	Map<String, OrderRelevant> getUnfinishedOrders();
	
	/**
	 * Series of deal results. It sits beside latestOrders, which holds the order actions rather
	 * than the fills.
	 */
	Series<OrderDealResult> getLatestDealSeries();
	
	/**设置策略参数*/
	void setParam(StrategyParam sp);
	
	/**获取策略参数*/
	StrategyParam getParam();
	
	/**根据合约获取策略参数上的某值*/
	Object getParamByContract(String code, String name);
	
	/**获取持仓的映射*/
	Map<PosKey, DirPosition> getGlobalPositionsMap();
	/**
	 * The non-global maps cover the strategy's own positions. The global variants, like
	 * getGlobalDirPositionVol, also include positions created by other means.
	 */
	Map<PosKey, DirPosition> getPositionsMap();
	Map<SubPosKey, DirPosition> getSubPositionsMap();
	/**
	 * Per-key DirHanging entries, split into global and strategy-own maps in the same way as the
	 * position maps above.
	 */
	Map<PosKey, DirHanging> getGlobalHangingsMap();
	Map<PosKey, DirHanging> getHangingsMap();
	
	/**
	 * Writes the status read back by getStrategyStatus.
	 */
	void setStatus(StrategyStatus status);
	StrategyStatus getStrategyStatus();
	/**
	 * 撤单统计<br>
	 * @return 撤单统计
	 */
	Map<String, CancelOrderStats> getCancelStats();
	/**
	 * 更新策略参数，更新后不需要手动设置
	 * @param sp 策略参数
	 */
	void update(StrategyParam sp);
	/**
	 * 更新策略参数，更新后不需要手动设置
	 * @param sp 策略参数
	 * @param listener 如果不为空，则回调通知具体情况
	 */
	void update(StrategyParam sp, StrategyEditListener listener);
	
	/**
	 * 策略是否执行完毕<br>
	 * 完毕代表结束执行，退出策略.
	 * @return 是否执行完毕
	 */
	boolean isCompleted();
	
	/**
	 * 获取消息管理器
	 * @return 获取消息管理器
	 */
	MessageManager getMessageManager();
	
	/**
	 * Counterpart of getMessageManager.
	 */
	void setMessageManager(MessageManager messageManager);
	
	/**
	 * There is no matching getter in this interface, so the router can be injected here but not
	 * read back through it.
	 */
	void setTradeRouter(TradeRouter router);
	
	/**
	 * Counterpart of getMDSFactory.
	 */
	void setMDSFactory(MDSFactory mdsFactory);
	
	/**
	 * 获取行情服务工厂
	 */
	MDSFactory getMDSFactory();

	/**
	 * Counterpart of getTraderFactory.
	 */
	void setTraderFactory(TraderFactory traderFactory);
	
	/**
	 * 获取交易员工厂
	 */
	TraderFactory getTraderFactory();
	
	/**
	 * 预初始化
	 */
	void onInit();
	
	/**
	 * 是否已初始化
	 */
	boolean isInit();
	
	/**
	 * Deprecated reader for setRuntimeDesc.
	 */
	@Deprecated
	String getRuntimeDesc();
	
	/**行情变化监听*/
	void addMDChangeListener(MDChangeListener listener);
	/**
	 * Pass the same instance that was given to addMDChangeListener.
	 */
	void removeMDChangeListener(MDChangeListener listener);
	
	/**订单变化监听*/
	void addOrderChangeListener(OrderChangeListener listener);
	/**
	 * Pass the same instance that was given to addOrderChangeListener.
	 */
	void removeOrderChangeListener(OrderChangeListener listener);
	
	/**状态变化监听*/
	void addStatusListener(StatusListener listener);
	/**
	 * Pass the same instance that was given to addStatusListener.
	 */
	void removeStatusListener(StatusListener listener);
	
	/**策略参数变更监听*/
	void addParamListener(ParamListener listener);
	/**
	 * Pass the same instance that was given to addParamListener.
	 */
	void removeParamListener(ParamListener listener);
	
	/**
	 * Server-side output sink. OutputHandler has an output(OutputData) matching the output method
	 * below.
	 */
	void setOutputHandler(OutputHandler outputHandler);
	
	OutputHandler getOutputHandler();
	
	/**
	 * 服务端进行输出的方法
	 * @param data 输出的内容
	 */
	void output(OutputManager.OutputData data);
	
	/**回合普通日志事件监听*/
	void addDeltaListener(DeltaListener listener);
	/**
	 * Pass the same instance that was given to addDeltaListener.
	 */
	void removeDeltaListener(DeltaListener listener);
	
	/**策略异常监听*/
	void addErrorListener(ErrorListener listener);
	/**
	 * Pass the same instance that was given to addErrorListener.
	 */
	void removeErrorListener(ErrorListener listener);
	
	/**
	 * 获取非套利方向的交易指令
	 */
	Map<TradeConfig, Set<String>> getUnArbTradeConfigs();
	
	/**
	 * 是否需要查询历史成交和委托
	 * @return true 需要查询, false不需要查询
	 */
	boolean isQueryHistory();
	
	/**
	 * 获取策略的各种属性配置
	 */
	Props getProperties();
	
	/**
	 * 策略资源进行释放之用，但不代表策略可以再利用
	 */
	void release();
	
	/**
	 * Narrower release step. Per the release comment, a released strategy is not meant to be
	 * reused.
	 */
	void releaseTraderManager();
	
	/**
	 * Narrower release step for the strategy's tasks.
	 */
	void releaseTasks();
	
	/**
	 * Logger of this strategy instance.
	 */
	StpLog getLog();
}
