/*
 * Parses contract code strings into cached Contract instances that expose category, exchange,
 * currency, delivery and trading-time data. valueOf checks CONTRACT_MAP and, on a miss, runs the
 * private constructor. The constructor lets getArrayOfCategoryYearMonth classify the code by
 * trying patterns in a fixed order, then dispatches on the returned type tag to an init method.
 * The tryAdd methods build options, stocks and stock options from external fields and register
 * them, returning any already cached instance instead. addExchange, addStock and addStockOptions
 * complete an existing instance in place, and most accessors delegate to the contract's Category.
 */
package com.lanlazo.stp.entity;

import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.QDM;
import com.lanlazo.stp.util.setup.ContractGenerator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 代表一个合约，支持期货（国内、外盘、LME、主力）、期权、股票、个股期权及现货合约代码。
 * <p>
 * 外盘合约月份代码：F(一月) / G(二月) / H(三月) / J(四月) / K(五月) / M(六月) / N(七月) / Q(八月) / U(九月) / V(十月) /
 * X(十一月) / Z(十二月)
 */
public class Contract implements Comparable<Contract>, Serializable {
	@SuppressWarnings("unused")
	private static final Log log = LogFactory.getLog(Contract.class);
	private static final long serialVersionUID = 6241169071107486033L;
	/**
	 * 期权正则表达式
	 */
	private static final Pattern PATTERN_OPTIONS = Pattern.compile("^((\\w*[a-zA-Z])(\\d{1,2})(\\d{2}))\\-?([CP])\\-?(\\d+(?:\\.?\\d+)?)$");

	/**
	 * 个股期权正则表达式
	 */
	private static final Pattern STOCK_OPTIONS_PATTERN = Pattern.compile("^([A-Z]{2})(\\d{8})$");

	/**
	 * 个股期权交易代码正则表达式
	 */
	private static final Pattern STOCK_OPTIONS_TRADECODE_PATTERN = Pattern.compile("^(\\d{6})([CP])(\\d{2})(\\d{2})(\\w+)$");//510050C1406M02250

	/**
	 * 主力合约
	 */
	private static final Pattern CONT_PATTERN_TOP = Pattern.compile("^(\\w+)(主力)([1-9][0-9]*)$");

	/**
	 * 国内期货
	 */
	private static final Pattern CONT_PATTERN_INLAND = Pattern.compile("^(\\w*[a-zA-Z])(\\d{1,2})(\\d{2})$");

	/**
	 * 外盘期货
	 */
	private static final Pattern CONT_PATTERN_OVERSEA = Pattern.compile("^(\\w+)([FGHJKMNQUVXZ])(\\d{1})$");
	/**
	 * LME外盘期货
	 */
	private static final Pattern CONT_PATTERN_LME = Pattern.compile("^(\\w+)(\\d{1,2})M$");

	/**
	 * 股票
	 */
	private static final Pattern STOCK_PATTERN_INLAND = Pattern.compile("^([A-Z]{2})(\\d{5,6})$");

	/**
	 * 现货
	 */
	private static final Pattern SPOT_PATTERN_INLAND = Pattern.compile("^(([A-Za-z]+\\d+\\.?\\d+[g]?)|([A-Za-z]+\\(T\\+\\w+\\)))$");


	/**
	 * Formats the current year as four digits; its first two or three characters are the prefix
	 * that two-digit and one-digit years in codes are appended to.
	 */
	private static final FastDateFormat dfyyyy = FastDateFormat.getInstance("yyyy");

	/**
	 * Maps each overseas month letter to its month number; filled once by the static block below
	 * and only read afterwards.
	 */
	private static final Map<String, Integer> MONTHS = new ConcurrentHashMap<String, Integer>();

	static {
		final String s = "FGHJKMNQUVXZ";
		for (int i = 0; i < s.length(); i++) {
			// A letter's position plus one gives its month, so F (index 0) maps to 1, M (index 5)
			// to 6 and Z (index 11) to 12.
			MONTHS.put(String.valueOf(s.charAt(i)), i + 1);
		}
	}

	/**
	 * Set by every construction path; almost every getter reads through it.
	 */
	private Category category;
	private String code;
	/**
	 * Four-digit delivery year; -1 for main contracts, stocks and spot, and left at 0 when no init
	 * step sets it, as for LME codes.
	 */
	private int deliveryYear;
	/**
	 * For a main contract this holds the main rank (IF主力2 gives 2), and for LME the month count
	 * before M (LCA3M gives 3).
	 */
	private int deliveryMonth;
	/**
	 * 0 means not yet computed; getLastTradingDay fills it lazily.
	 */
	private int lastTradingDay;
	/**
	 * Only initOutland sets this to false, for overseas and LME codes.
	 */
	private boolean inland = true;
	private ContractType contractType = ContractType.FUTURES;

	/**
	 * Set for options and stock options; null for other types.
	 */
	private Option option;
	/**
	 * Set only for stocks, by initStock or tryAddStock.
	 */
	private Stock stock;

	/**
	 * 是否初始化
	 */
	private boolean init = true;

	/**
	 * Used by the tryAdd methods, which assign every field directly instead of parsing the code
	 * through the constructor.
	 */
	@SuppressWarnings("unused")
	private Contract() {
		//EMPTY
	}

	/**
	 * An unparsable code makes getArrayOfCategoryYearMonth throw IllegalArgumentException, so no
	 * half-built instance is returned or cached. Combination codes keep the full string as code
	 * but take category and dates from their first leg.
	 */
	private Contract(String code) {
		this.code = code.trim();
		String[] arr = getArrayOfCategoryYearMonth(code.trim());
		// Tags: 1 main, 2 option, 3 inland futures, 4 overseas, 5 LME, 6 stock, 7 stock option, 8
		// spot; the array layout after the tag differs per tag.
		switch (Integer.parseInt(arr[0])) {
		case 1:
			this.init(arr);
			break;
		case 2:
			this.initOptions(arr, code);
			break;
		case 3:
			this.init(arr);
			break;
		case 4:
			this.initOutland(arr);
			break;
		case 5:
			this.initOutland(arr);
			break;
		case 6:
			this.initStock(arr);
			break;
		case 7:
			this.initStockOptions(arr);
			break;
		case 8:
			this.initSpot(arr);
			break;
		default:
			log.error("无效合约编码");
			break;
		}
	}

	/**
	 * Reads the layout [tag, category, year, month] used by tags 1, 2 and 3. For a main contract
	 * the year is "-1", giving deliveryYear -1 and so isVirtual true.
	 */
	private void init(String[] arr) {
		this.category = Category.valueOf(arr[1]);
		this.deliveryYear = Integer.parseInt(arr[2]);
		this.deliveryMonth = Integer.parseInt(arr[3]);
	}

	private void initOutland(String[] arr) {
		this.category = Category.valueOf(arr[1]);
		// Only tag 4 carries a year. LME (tag 5) stores null in arr[2], so deliveryYear stays 0,
		// which toString uses to print the "3M" form.
		if (arr[0].equals("4"))
			this.deliveryYear = Integer.parseInt(arr[2]);
		this.deliveryMonth = Integer.parseInt(arr[3]);
		this.inland = false;
	}

	/**
	 * Dates come from init; the Option is looked up by the full code, not the category.
	 */
	private void initOptions(String[] arr, String code) {
		this.init(arr);
		this.contractType = ContractType.OPTIONS;
		this.option = Option.valueOf(code);
	}

	/**
	 * arr[1] is the whole stock code, used both as category code and as Stock key. init stays
	 * false until addStock supplies name and tick size.
	 */
	private void initStock(String[] arr) {
		this.category = Category.valueOf(arr[1]);
		this.deliveryYear = -1;
		this.deliveryMonth = -1;
		this.init = false;
		this.contractType = ContractType.STOCK;
		this.stock = Stock.valueOf(arr[1]);
	}

	/**
	 * Leaves delivery year and month at 0 and option null; addStockOptions fills them later from a
	 * trade code.
	 */
	private void initStockOptions(String[] arr) {
		this.category = Category.valueOf(arr[1]);
		this.init = false;
		this.contractType = ContractType.STOCKOPTIONS;
	}

	/**
	 * Year and month are -1 with type SPOT, so isVirtual stays false and toString prints no date.
	 */
	private void initSpot(String[] arr) {
		this.category = Category.valueOf(arr[1]);
		this.deliveryYear = -1;
		this.deliveryMonth = -1;
		this.contractType = ContractType.SPOT;
	}

	/**
	 * 判断该合约是否虚拟合约（主力合约）
	 * 
	 * @return
	 */
	public boolean isVirtual() {
		// Stocks and spot also carry year -1, so the type check is what singles out main
		// contracts.
		return contractType == ContractType.FUTURES && deliveryYear == -1;
	}

	public boolean isFutures() {
		return contractType == ContractType.FUTURES;
	}

	public boolean isOptions() {
		return contractType == ContractType.OPTIONS;
	}

	public boolean isStock() {
		return contractType == ContractType.STOCK;
	}

	public boolean isStockOptions() {
		return contractType == ContractType.STOCKOPTIONS;
	}

	public boolean isSpot() {
		return contractType == ContractType.SPOT;
	}

	/**
	 * 主力合约编号
	 * 
	 * @return
	 */
	public int getTopNum() {
		// Example: IF主力1 was parsed with deliveryMonth 1, so this returns 1; dated contracts
		// return -1.
		if (isVirtual()) {
			return this.deliveryMonth;
		}
		return -1;
	}

	/**
	 * 按该品种最小变动刻度的精度（至少2位小数）对价格取整
	 * 
	 * @param contractCode
	 * @param price
	 */
	public static double _roundSuitablePrice(String contractCode, double price) {
		// The scale never drops below 2: a category with min-move scale 0 or 1 rounds to 2
		// decimals, one with scale 3 rounds to 3. The code goes through valueOf, so an unknown
		// code throws.
		int scale = Math.max(Contract.valueOf(contractCode).getCategory().getMinMoveScale(), 2);
		return MathUtil.round(price, scale);
	}

	/**
	 * 查询交易所
	 * 
	 * @param contractCode
	 * @return
	 */
	public static Exchange _exchange(String contractCode) {
		// Combination codes resolve to the exchange of their first leg, e.g. SP m1405&m1409 uses
		// m1405.
		if (Contract.isEac(contractCode))
			contractCode = Contract.getEacChildren(contractCode)[0];
		return Contract.valueOf(contractCode).getExchange();
	}

	/**
	 * Process-wide cache keyed by the code exactly as passed (untrimmed); valueOf and the tryAdd
	 * methods fill it, clear empties it.
	 */
	private static final Map<String, Contract> CONTRACT_MAP = new ConcurrentHashMap<String, Contract>();

	public static Contract valueOf(String contractCode) {
		// Two threads may both build a Contract on a miss; putIfAbsent keeps the first stored one
		// and the other caller adopts it, so all callers share one instance. If the constructor
		// throws, nothing is cached.
		Contract contract = CONTRACT_MAP.get(contractCode);
		if (contract == null) {
			contract = new Contract(contractCode);
			Contract prev = CONTRACT_MAP.putIfAbsent(contractCode, contract);
			if (prev != null) {
				contract = prev;
			}
		}
		return contract;
	}

	public static Contract tryAddOptions(String contractCode, double minMove,
			int beginTradingDay, int endTradingDay, int exerciseDay, int expireDay) {
		// For a cached code only the option's expire day and min move are refreshed; the other
		// arguments are ignored.
		if (CONTRACT_MAP.containsKey(contractCode)) {
			Contract contract = CONTRACT_MAP.get(contractCode);
			contract.getOption().setExpireDay(expireDay);
			contract.getOption().setMinMove(minMove);
			return contract;
		}
		Matcher matcher = PATTERN_OPTIONS.matcher(contractCode);
		// Example: m1311-C-2300 gives option code m1311, category m, year digits 13, month 11,
		// type C and strike 2300.
		if (matcher.find()) {
			String optionCode = matcher.group(1);
			String categoryName = matcher.group(2);
			String displaydeliveryYear = matcher.group(3);
			String displaydeliveryMonth = matcher.group(4);

			String deliveryYear = null;
			// A one-digit year takes the first three digits of the current year and a two-digit
			// year the first two, so WT311C2300 ends in year digit 3 and m1311 in 13.
			if (displaydeliveryYear.length() == 1) {
				deliveryYear = dfyyyy.format(new Date()).substring(0, 3) + displaydeliveryYear;
			} else {
				deliveryYear = dfyyyy.format(new Date()).substring(0, 2) + displaydeliveryYear;
			}

			String optionTypeId = matcher.group(5);
			String strikePrice = matcher.group(6);

			Contract cont = new Contract();
			cont.code = contractCode;
			cont.category = Category.valueOf(categoryName);
			cont.deliveryYear = Integer.parseInt(deliveryYear);
			cont.deliveryMonth = Integer.parseInt(displaydeliveryMonth);
			cont.inland = true;
			cont.setInit(true);
			cont.contractType = ContractType.OPTIONS;
			cont.option = Option.tryAddOption(contractCode, contractCode, optionCode, cont.category.getName(), OptionType.valueOfId(optionTypeId),
					Double.parseDouble(strikePrice), minMove, beginTradingDay, endTradingDay, exerciseDay, expireDay, cont.contractType);
			// Stored with put after direct field assignment, bypassing the constructor and
			// Option.valueOf.
			CONTRACT_MAP.put(contractCode, cont);
			log.info("外部初始化:" + cont);
			return cont;
		}
		// Codes not matching the option pattern are rejected rather than returning null.
		throw new IllegalArgumentException("未找到品种编号:" + contractCode);
	}

	public static Contract tryAddStock(String contractCode, String name, double minMove) {
		// For a cached stock only the category name is updated; minMove is ignored.
		if (CONTRACT_MAP.containsKey(contractCode)) {
			Contract contract = CONTRACT_MAP.get(contractCode);
			contract.getCategory().setName(name);
			return contract;
		}
		Matcher matcher = STOCK_PATTERN_INLAND.matcher(contractCode);
		if (matcher.find()) {
			// group(0) is the whole code, so the category code is the full stock code, as in
			// getArrayOfCategoryYearMonth.
			String categoryName = matcher.group(0);
			String optionCode = matcher.group(1);
			optionCode = QDM.convertSTPEToXSpeed(optionCode);

			Contract cont = new Contract();
			cont.code = contractCode;
			cont.category = Category.valueOf(categoryName);
			cont.stock = Stock.valueOf(categoryName);
			cont.category.setName(name);
			cont.category.setMinMove(minMove);
			// The scale derived here is what _roundSuitablePrice later reads through the category.
			cont.category.setMinMoveScale(MathUtil.scale(minMove));
			cont.deliveryYear = -1;
			cont.deliveryMonth = -1;
			cont.inland = true;
			cont.setInit(true);
			cont.contractType = ContractType.STOCK;
			CONTRACT_MAP.put(contractCode, cont);
			log.info("外部初始化:" + cont);
			return cont;
		}
		// Non-stock codes return null instead of throwing, unlike the other tryAdd methods.
		return null;
	}

	public static Contract tryAddStockOptions(String contractCode, String tradeCode, String name, double strikePrice, double minMove, int beginTradingDay,
			int endTradingDay, int exerciseDay, int expireDay) {
		// Cached codes are returned unchanged and all other arguments are ignored.
		if (CONTRACT_MAP.containsKey(contractCode)) {
			Contract contract = CONTRACT_MAP.get(contractCode);
			return contract;
		}
		Matcher matcher = STOCK_OPTIONS_PATTERN.matcher(contractCode);
		Matcher matcherTC = STOCK_OPTIONS_TRADECODE_PATTERN.matcher(tradeCode);
		// Both codes must match. Example: the trade code 510050C1406M02250 yields underlying
		// 510050, type C, year digits 14 and month 06.
		if (matcher.find() && matcherTC.find()) {
			String optionCode = matcher.group(1);

			String optionDay = matcherTC.group(1);
			String optionTypeId = matcherTC.group(2);
			String displaydeliveryYear = matcherTC.group(3);
			String displaydeliveryMonth = matcherTC.group(4);
			matcherTC.group(5);

			Contract cont = new Contract();
			cont.code = contractCode;
			// The category is keyed by the whole contract code.
			cont.category = Category.valueOf(contractCode);//没有品种编号
			cont.category.setName(name);
			// The two-digit year is prefixed with the current century.
			displaydeliveryYear = dfyyyy.format(new Date()).substring(0, 2) + displaydeliveryYear;
			cont.deliveryYear = Integer.parseInt(displaydeliveryYear);
			cont.deliveryMonth = Integer.parseInt(displaydeliveryMonth);
			cont.inland = true;
			cont.setInit(true);
			cont.contractType = ContractType.STOCKOPTIONS;

			// 未给出交易日时按交割年月推算最后交易日
			if (endTradingDay == -1) {
				// getExchangeCode reads the category's exchange, so the category needs one here.
				// End, exercise and expire days all take this same derived day.
				cont.lastTradingDay = ContractGenerator.createLastTradingDay(cont.getExchangeCode(), cont.getCategoryCode(), cont.deliveryYear,
						cont.deliveryMonth);
				endTradingDay = cont.lastTradingDay;
				exerciseDay = cont.lastTradingDay;
				expireDay = cont.lastTradingDay;
			}

			// The option code joins the contract code's two-letter prefix with the six-digit
			// underlying from the trade code.
			cont.option = Option.tryAddOption(contractCode, tradeCode, optionCode + optionDay, name, OptionType.valueOfId(optionTypeId), strikePrice, minMove,
					beginTradingDay, endTradingDay, exerciseDay, expireDay, cont.contractType);
			CONTRACT_MAP.put(contractCode, cont);
			log.info("外部初始化:" + cont);
			return cont;
		}
		throw new IllegalArgumentException("未找到品种编号:" + contractCode);
	}

	/**
	 * 外部添加交易所
	 * 
	 * @param exchangeCode
	 */
	public void addExchange(String exchangeCode) {
		// Appends the exchange's trading periods to the category's list rather than replacing it,
		// then recomputes trading seconds from the combined list. A second call appends the
		// periods again.
		Exchange exchange = Exchange.valueOf(exchangeCode);
		this.category.setExchange(exchange);
		this.category.getTradingTimes().addAll(exchange.getTradingTimes());
		int tradingSeconds = CategoryCache.tradingSeconds(this.category.getTradingTimes());
		this.category.setTradingSeconds(tradingSeconds);
	}

	/**
	 * 外部添加个股
	 * 
	 * @param name 名称
	 * @param minMove 最小变动价位
	 */
	public void addStock(String name, double minMove) {
		// Completes a stock built by the constructor, where init was false: name, tick size and
		// its decimal scale, then marks it initialized.
		category.setName(name);
		category.setMinMove(minMove);
		category.setMinMoveScale(MathUtil.scale(category.getMinMove()));
		this.init = true;
	}

	/**
	 * 外部添加个股期权
	 * 
	 * @param tradeCode
	 * @param name
	 * @param strikePrice
	 */
	public void addStockOptions(String tradeCode, String name, double strikePrice) {
		// Nothing changes when the trade code doesn't match. Otherwise the year gets the current
		// century prefix, and the option code is the converted exchange code plus the six-digit
		// underlying.
		Matcher matcherTC = STOCK_OPTIONS_TRADECODE_PATTERN.matcher(tradeCode);
		if (matcherTC.find()) {
			String optionDay = matcherTC.group(1);
			String optionTypeId = matcherTC.group(2);
			String deliveryYear = matcherTC.group(3);
			String deliveryMonth = matcherTC.group(4);
			deliveryYear = dfyyyy.format(new Date()).substring(0, 2) + deliveryYear;
			optionDay = QDM.convertSTPEToXSpeed(this.getExchangeCode()) + optionDay;

			this.category.setName(name);
			this.deliveryYear = Integer.parseInt(deliveryYear);
			this.deliveryMonth = Integer.parseInt(deliveryMonth);
			this.inland = true;

			this.init = true;
			// Must follow the year and month assignments above, since the last trading day is
			// derived from them.
			this.lastTradingDay = ContractGenerator.createLastTradingDay(this.getExchangeCode(), this.getCategoryCode(), this.deliveryYear, this.deliveryMonth);
			// Tick size is fixed at 0.001 and the begin day at 0; end, exercise and expire all
			// equal the derived last trading day.
			this.option = Option.tryAddOption(this.code, tradeCode, optionDay, name, OptionType.valueOfId(optionTypeId), strikePrice, 0.001, 0,
					this.lastTradingDay, this.lastTradingDay, this.lastTradingDay, this.contractType);
		}
	}
	
	public String getContractCode() {
		return code;
	}

	public String getCategoryCode() {
		return category.getCode();
	}

	public String getCategoryName() {
		return category.getName();
	}

	public String getContractSize() {
		// Size and unit name are concatenated with no separator.
		return category.getContractSize().getSize() + category.getContractSize().getUnit().getName();
	}

	public double getContractSizeValue() {
		return category.getContractSize().getSize();
	}

	public String getContractSizeUnit() {
		// Returns the unit's enum constant name, not its display name as getContractSize does.
		return category.getContractSize().getUnit().name().toString();
	}

	public String getPriceUnit() {
		return category.getPriceUnit();
	}

	/**
	 * 价格因子
	 */
	public double getPriceFactor() {
		return category.getPriceFactor();
	}

	/**
	 * 最小变动价位：期权优先取期权自身的最小变动，其余从category中获取
	 * 
	 * @return
	 */
	public double getMinMove() {
		// Only OPTIONS contracts use their own tick size, and only when it is nonzero; a zero is
		// logged and the category's value used instead. Stock options always read the category.
		if (contractType == ContractType.OPTIONS) {
			double mm = option.getMinMove();
			if (mm != 0) {
				return mm;
			}
			log.warn(code + ".minMove=0.0");
		}
		return category.getMinMove();
	}

	/**
	 * 交易时间段
	 * 
	 * @return
	 */
	public LinkedList<TimeRange> getTradingTimes() {
		return category.getTradingTimes();
	}

	/**
	 * 是否处于交易时段内
	 * 
	 * @return
	 */
	public boolean isInTradingTime(Time when) {
		return category.isInTradingTime(when);
	}

	/**
	 * 是否处于交易时段内（偏移交易时间）
	 * 
	 * @param when
	 * @param startOffsetSeconds
	 * @param endOffsetSeconds
	 * @return
	 */
	public boolean isInTradingTime(Time when, int startOffsetSeconds, int endOffsetSeconds) {
		return category.isInTradingTime(when, startOffsetSeconds, endOffsetSeconds);
	}

	/**
	 * 是否为夜盘品种
	 * 
	 * @return
	 */
	public boolean isNight() {
		return category.isNight();
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * 交易所
	 * 
	 * @return
	 */
	public Exchange getExchange() {
		return category.getExchange();
	}

	/**
	 * 交易所代码
	 */
	public String getExchangeCode() {
		return category.getExchange().getCode();
	}

	/**
	 * 交易所名称
	 */
	public String getExchangeName() {
		return category.getExchange().getName();
	}

	/**
	 * 交易所简称
	 * 
	 * @return
	 */
	public String getExchangeShortName() {
		return category.getExchange().getShortName();
	}

	/**
	 * 当地时间与交易所之差
	 * 
	 * @return
	 */
	public int getTimeDiffBetweenLocalAndExchange() {
		return category.getExchange().getTimeDiffBetweenLocalAndExchange();
	}

	public int getDeliveryYear() {
		return deliveryYear;
	}

	public int getDeliveryMonth() {
		return deliveryMonth;
	}

	public int getLastTradingDay() {
		// Computed on first call and cached. Because 0 marks the uncomputed state, a derived value
		// of 0 is recomputed on every call.
		if (lastTradingDay == 0) {
			lastTradingDay = ContractGenerator.createLastTradingDay(getExchangeCode(), getCategoryCode(), deliveryYear, deliveryMonth);
		}
		return lastTradingDay;
	}

	public boolean isInland() {
		return inland;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * 是否已经初始化
	 * 
	 * @return
	 */
	public boolean isInit() {
		return init;
	}

	public String getCurrencyName() {
		return category.getCurrency().getName();
	}

	public String getCurrencyCode() {
		return category.getCurrency().getCode();
	}

	public double getCurrencyForexRate() {
		return category.getCurrency().getExchangeRate();
	}

	/**
	 * 开盘时间
	 * 
	 * @return
	 */
	public Time getOpenTime() {
		return category.getOpenTime();
	}

	/**
	 * 收盘时间
	 * 
	 * @return
	 */
	public Time getCloseTime() {
		return category.getCloseTime();
	}

	public ContractType getContractType() {
		return contractType;
	}

	public StockType getStockType() {
		// Non-stock contracts throw IllegalArgumentException rather than returning null.
		if (isStock()) {
			return stock.getStockType();
		}
		throw new IllegalArgumentException("非证券合约:" + code);
	}

	public Option getOption() {
		return option;
	}

	public Stock getStock() {
		return stock;
	}

	public static void clear() {
		// Later valueOf calls build fresh instances; references already handed out remain usable
		// but are no longer the cached ones.
		CONTRACT_MAP.clear();
	}

	@Override
	public int compareTo(Contract o) {
		// Orders by code string alone, lexicographically, e.g. IF1409 before IF1410.
		return code.compareTo(o.code);
	}

	@Override
	public String toString() {
		String time = "";
		// Year -1 prints 主力-rank for main contracts and nothing for stock or spot. Year 0 on LME
		// prints the month count plus M (3M). Anything else prints the year and a zero-padded
		// month, month 5 becoming 05.
		if (deliveryYear == -1) {
			if (contractType == ContractType.FUTURES)
				time = "主力-" + deliveryMonth;
		} else if (deliveryYear == 0 && category.getExchange().getCode().equals("LME")) {
			time = deliveryMonth + "M";
		} else {
			time = deliveryYear + "-" + String.format("%02d", deliveryMonth);
		}
		return "Contract " + code + "[" + category.getName() + " " + time + "(" + category.getCode() + "," + category.getExchange().getCode() + ")"
				+ ", minMove=" + this.getMinMove() +
				", priceUnit=" + category.getPriceUnit() + "]";
	}

	@Deprecated
	private String toString4opt() {
		return toString() + ",option=" + option;
	}

	/**
	 * Combination codes are first cut to their first leg. Patterns are tried in the order main,
	 * option, inland futures, overseas, LME, stock, stock option, spot; the first match wins, and
	 * no match throws IllegalArgumentException.
	 */
	protected static String[] getArrayOfCategoryYearMonth(String contractCode) {
		contractCode = getEacChildren(contractCode)[0];

		//IF主力1
		Matcher matcher = CONT_PATTERN_TOP.matcher(contractCode);
		if (matcher.find()) {
			String categoryCode = matcher.group(1);
			matcher.group(2);
			String displaydeliveryMonth = matcher.group(3);
			// Example: IF主力2 returns ["1", "IF", "-1", "2"].
			return new String[] { "1", categoryCode, "-1", displaydeliveryMonth };
		}
		// Tried before inland futures. The option pattern needs C or P and a strike after the
		// date, so plain futures codes fall through to the next pattern.
		matcher = PATTERN_OPTIONS.matcher(contractCode);
		if (matcher.find()) {
			String optionCode = matcher.group(1);
			String categoryCode = matcher.group(2);
			String displaydeliveryYear = matcher.group(3);
			String displaydeliveryMonth = matcher.group(4);

			String deliveryYear = null;
			if (displaydeliveryYear.length() == 1) {
				deliveryYear = dfyyyy.format(new Date()).substring(0, 3) + displaydeliveryYear;
			} else {
				deliveryYear = dfyyyy.format(new Date()).substring(0, 2) + displaydeliveryYear;
			}

			String optionTypeId = matcher.group(5);
			String strikePrice = matcher.group(6);

			// The constructor's init reads only the first four entries.
			return new String[] { "2", categoryCode, deliveryYear, displaydeliveryMonth, optionCode, optionTypeId, strikePrice };
		}

		matcher = CONT_PATTERN_INLAND.matcher(contractCode);
		// Example: au1205 gives category au, year digits 12 and month 05; OI309 gives OI, 3 and
		// 09, the greedy prefix backtracking to the last letter before the digits.
		if (matcher.find()) {
			String categoryCode = matcher.group(1);
			String displaydeliveryYear = matcher.group(2);
			String displaydeliveryMonth = matcher.group(3);

			String deliveryYear = null;
			if (displaydeliveryYear.length() == 1) {
				deliveryYear = dfyyyy.format(new Date()).substring(0, 3) + displaydeliveryYear;
			} else {
				deliveryYear = dfyyyy.format(new Date()).substring(0, 2) + displaydeliveryYear;
			}
			return new String[] { "3", categoryCode, deliveryYear, displaydeliveryMonth };
		}

		matcher = CONT_PATTERN_OVERSEA.matcher(contractCode);
		// Example: HSIM2 gives category HSI, month letter M mapped to 6, and year digit 2. Inland
		// already failed because only one digit follows the letter.
		if (matcher.find()) {
			String categoryCode = matcher.group(1);
			String displaydeliveryMonth = matcher.group(2);
			String deliveryYear = matcher.group(3);

			deliveryYear = dfyyyy.format(new Date()).substring(0, 3) + deliveryYear;
			return new String[] { "4", categoryCode, deliveryYear, String.valueOf(MONTHS.get(displaydeliveryMonth)) };
		}

		//LME
		matcher = CONT_PATTERN_LME.matcher(contractCode);
		// Example: LCA3M gives LCA and 3; the year slot is null.
		if (matcher.find()) {
			String categoryCode = matcher.group(1);
			String displaydeliveryMonth = matcher.group(2);
			return new String[] { "5", categoryCode, null, displaydeliveryMonth };
		}

		matcher = STOCK_PATTERN_INLAND.matcher(contractCode);
		// Two capitals plus five or six digits; the whole code becomes the category code.
		if (matcher.find()) {
			String categoryCode = matcher.group(0);
			String optionCode = matcher.group(1);
			optionCode = QDM.convertXSpeedToSTP(optionCode);
			return new String[] { "6", categoryCode, optionCode };
		}

		//个股期权
		matcher = STOCK_OPTIONS_PATTERN.matcher(contractCode);
		// Requires exactly eight digits, so stock codes with five or six digits never reach this
		// branch.
		if (matcher.find()) {
			String categoryCode = matcher.group(0);
			String optionCode = matcher.group(1);
			optionCode = QDM.convertXSpeedToSTP(optionCode);
			return new String[] { "7", categoryCode, optionCode };
		}

		matcher = SPOT_PATTERN_INLAND.matcher(contractCode);
		// group(1) spans the whole code, whichever alternative matched, so the category code is
		// the full spot code.
		if (matcher.find()) {
			String categoryCode = matcher.group(1);
			matcher.group(2);
			return new String[] { "8", categoryCode };
		}

		throw new IllegalArgumentException("未找到品种编号:" + contractCode);
	}

	/**
	 * 是否期货组合合约（同时包含空格和&）
	 * 
	 * @param contractCode 如：SP m1405&m1409
	 * @return
	 */
	public static boolean isEac(String contractCode) {
		// Null gives false; a code needs both a space and an & to count as a combination.
		if (contractCode == null)
			return false;
		return contractCode.contains(" ") && contractCode.contains("&");
	}

	/**
	 * 分割合约
	 * 
	 * @param contractCode
	 * @return
	 */
	public static String[] getEacChildren(String contractCode) {
		if (isEac(contractCode)) {
			// Only the token after the first space is split: SP m1405&m1409 gives [m1405, m1409].
			// A non-combination code comes back as a one-element array holding the input.
			String codes = contractCode.split(" ")[1];
			return codes.split("&");
		}
		return new String[] { contractCode };
	}

	/**
	 * Manual demo that prints parsed fields for sample futures, option and main codes, then the
	 * trading contracts of several categories.
	 */
	public static void main(String[] args) {
		String[] arr = { "SP m1405&m1409", "OI309", "HSIM2", "MHIM2", "ESU2", "ESZ2", "WS203", "CF209", "au1205", "j1102", "cu1201", "CF1208", "IF1209",
		"ZCF2", "ZSM1", "LCA3M", "LZS3M", "ZLX1", "CTX2", "SBZ1", "IF主力1", "IF主力2" };
		for (String s : arr) {
			Contract c = Contract.valueOf(s);
			System.out.print(c.getContractCode() + ",");
			System.out.print(c.getCategoryCode() + ",");
			System.out.print(c.getCategoryName() + ",");
			System.out.print(c.getContractSize() + ",");
			System.out.print(c.getContractSizeValue() + ",");
			System.out.print(c.getContractSizeUnit() + ",");
			System.out.print(c.getCurrencyName() + ",");
			System.out.print(c.getCurrencyCode() + ",");
			System.out.print(c.getCurrencyForexRate() + ",");
			System.out.print(c.getPriceUnit() + ",");
			System.out.print(c.getExchangeCode() + ",");
			System.out.print(c.getExchangeName() + ",");
			System.out.print(c.getExchangeShortName() + ",");
			System.out.print(c.getDeliveryYear() + ",");
			System.out.print(c.getDeliveryMonth() + ",");
			System.out.print(c.getTimeDiffBetweenLocalAndExchange() + ",");
			System.out.print(c.getTradingTimes() + ",[");
			System.out.print(c.getOpenTime() + ",");
			System.out.print(c.getCloseTime() + "],");
			System.out.println();
		}

		String[] arr2 = { "IF1409", "m1311-C-2300", "cu1401-P-2300", "IF1403-P-2002.4", "WT311C2300", "PM311C2300" };
		for (String s : arr2) {
			Contract c = Contract.valueOf(s);
			System.out.println(c.toString());
		}

		String contractCode = "IO1404-C-1950";
		Contract cont = Contract.valueOf(contractCode);
		System.out.println(cont);

		System.out.println(Arrays.toString(Category.valueOf("IF").allTradingConts()));
		System.out.println(Arrays.toString(Category.valueOf("IO").allTradingConts()));
		System.out.println(Arrays.toString(Category.valueOf("IH").allTradingConts()));
		System.out.println(Arrays.toString(Category.valueOf("HO").allTradingConts()));
	}

}
