/*
 * Builds a catalogue of exchanges and trading categories once, at class load, from category.xml on
 * the classpath, and serves lookups by upper-cased code. Futures-style categories go into
 * CATEGORIES, which rejects duplicate codes. SPOT and STOCK entries go into OTHERS, as do stock
 * and option categories added later at run time through the add methods. Loading asks
 * ExchangeRateCache for each category currency's rate to CNY, so the rate table must already be
 * readable. Any parsing or lookup failure aborts class initialisation.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.ContractSize;
import com.lanlazo.stp.entity.Currency;
import com.lanlazo.stp.entity.Exchange;
import com.lanlazo.stp.entity.ExchangeType;
import com.lanlazo.stp.entity.MeasureUnit;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.util.MathUtil;
import com.lanlazo.stp.util.QDM;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.stp.util.setup.ContractGenerator;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CategoryCache {
	private final static Log log = LogFactory.getLog(CategoryCache.class);
	/**
	 * Futures-style categories keyed by upper-cased trading code, including copies under renamed
	 * codes; the order follows the XML.
	 */
	private final static Map<String, Category> CATEGORIES = new LinkedHashMap<String, Category>();
	/**
	 * SPOT and STOCK categories from the XML plus those created by the add methods, keyed by
	 * upper-cased code.
	 */
	private final static Map<String, Category> OTHERS = new LinkedHashMap<String, Category>();
	/**
	 * Exchanges keyed by their upper-cased code attribute.
	 */
	private final static Map<String, Exchange> EXCHANGES = new LinkedHashMap<String, Exchange>();
	/**
	 * The whole parsed document as one string with carriage returns and line feeds removed; it is
	 * also handed to ContractGenerator.initCategoryString.
	 */
	public final static String XML_CATEGORIES;
	/**
	 * 24 × 3600 × 1000; tradingSeconds divides it by 1000 for a category that has no trading
	 * ranges.
	 */
	private final static int MILLISECONDS_OF_DAY = 86400000;

	static {
		try {
			String path = "category.xml";
			// Resolved from the classpath root; a missing resource stops loading with an
			// exception.
			URL url = Category.class.getResource("/" + path);
			if (url == null) {
				throw new Exception("未找到品种配置文件:" + path);
			}
			SAXReader reader = new SAXReader();
			log.info("parseXml=" + url);
			Document document = reader.read(url.openStream());
			Element rootElement = document.getRootElement();
			// Line breaks inside attribute or text values are removed too, not only those between
			// elements.
			XML_CATEGORIES = document.asXML().replaceAll("\r|\n", "");
			ContractGenerator.initCategoryString(XML_CATEGORIES);
			List<Element> exchangeElements = rootElement.elements("exchange");
			for (Element exchangeElement : exchangeElements) {
				// Built through the no-argument constructor by reflection, which also works when
				// that constructor is not public.
				Exchange exchange = (Exchange) newInstance(Exchange.class);
				String code = exchangeElement.attributeValue("code").toUpperCase();
				String name = exchangeElement.attributeValue("name");
				String shortName = exchangeElement.attributeValue("shortName");
				String tradingTime = exchangeElement.attributeValue("tradingTime");
				String tradingCalculateMode = exchangeElement.attributeValue("tradingCalculateMode");
				int sequence = StringUtil.string2int(exchangeElement.attributeValue("seq"));
				String country = exchangeElement.attributeValue("country");
				ExchangeType exchangeType = ExchangeType.valueOf(exchangeElement.attributeValue("type"));
				// An absent or empty exchange-level mode defaults to 1 and is inherited by each
				// category below that gives none of its own.
				if (tradingCalculateMode == null || "".equals(tradingCalculateMode)) {
					tradingCalculateMode = "1";
				}
				exchange.setCode(code);
				exchange.setName(name);
				exchange.setShortName(shortName);
				exchange.setTradingTimes(TimeRange.valueOfTimeRangesReadonly(tradingTime));
				exchange.setSequence(sequence);
				exchange.setCountry(country);
				exchange.setExchangeType(exchangeType);
				EXCHANGES.put(exchange.getCode(), exchange);
				List<Element> cateElements = exchangeElement.elements("category");
				for (Element cateElement : cateElements) {
					String type = cateElement.attributeValue("type");
					String cateName = cateElement.element("name").getText();
					String contractSizeNum = cateElement.element("contractSize").getText();
					// Spaces in the unit attribute become underscores before the MeasureUnit
					// lookup, e.g. "troy ounce" is looked up as "troy_ounce".
					String measureUnit = cateElement.element("contractSize").attributeValue("unit").replaceAll(" ", "_");
					String priceFactor = cateElement.element("priceFactor").getText();
					String priceUnit = cateElement.element("tickUnit").getText();
					String minMove = cateElement.element("tick").getText();
					String amtIncreaseDecrease = cateElement.element("amtIncreaseDecrease").getText();
					String months = cateElement.element("month").getText();
					String lastTradingDay = cateElement.element("lastTradingDate").getText();
					String maintenance = cateElement.element("maintenance").getText();
					Element tranCodeElement = cateElement.element("tranCode");
					// Only the first item of a comma-separated list becomes the category's own
					// code, e.g. "CU,CU2" gives "CU".
					String tranCode = tranCodeElement.getText().split(",")[0];
					String maximum = cateElement.element("maximum").getText();
					String currencyCode = cateElement.element("currency").getText();
					String measureRatio = cateElement.element("measureRatio").getText();
					Category category = (Category) newInstance(Category.class);
					category.setName(cateName);
					ContractSize contractSize = new ContractSize(Integer.parseInt(contractSizeNum), MeasureUnit.valueOf(measureUnit));
					category.setContractSize(contractSize);
					category.setPriceFactor(Double.parseDouble(priceFactor));
					category.setPriceUnit(priceUnit);
					category.setMinMove(Double.parseDouble(minMove));
					// The scale is derived after minMove is set, so the two stay consistent.
					category.setMinMoveScale(MathUtil.scale(category.getMinMove()));
					category.setAmtIncreaseDecrease(Double.parseDouble(amtIncreaseDecrease));
					category.setMonths(toIntArray(months));
					category.setLastTradingDay(Integer.parseInt(lastTradingDay));
					category.setMaintenance(Double.parseDouble(maintenance));
					category.setExchange(exchange);
					category.setMaximum(Integer.parseInt(maximum));
					category.setMeasureRatio(Double.parseDouble(measureRatio));
					Element cateTradingElement = cateElement.element("tradingTime");
					Element cateTradingCalculateModeElement = cateElement.element("tradingCalculateMode");
					// Without its own tradingTime the category copies the exchange's ranges into
					// its own list; otherwise it gets its own parsed ranges.
					if (cateTradingElement == null || "".equals(cateTradingElement.getText())) {
						category.getTradingTimes().addAll(exchange.getTradingTimes());
					} else {
						category.setTradingTimes(TimeRange.valueOfTimeRangesReadonly(cateTradingElement.getText()));
					}
					if (cateTradingCalculateModeElement == null || "".equals(cateTradingCalculateModeElement.getText())) {
						category.setTradingCalculateMode(Integer.parseInt(tradingCalculateMode));
					} else {
						category.setTradingCalculateMode(Integer.parseInt(cateTradingCalculateModeElement.getText()));
					}
					Currency currency = Currency.valueOf(currencyCode);
					// An unknown currency code stops loading, with the category's code and the
					// currency symbol in the message.
					if (currency == null) {
						throw new Exception("未找到货币信息:品种=" + tranCode + ", 货币符号=" + currencyCode);
					}
					category.setCurrency(currency);
					// The result is discarded; the call only makes loading fail when no rate to
					// CNY exists, since ExchangeRateCache.get throws for a missing pair and
					// returns 1 for CNY itself.
					ExchangeRateCache.get(currency.getCode(), "CNY");//预先获取一次汇率
					// Must run after the trading times are settled above, since it sums them.
					int tradingSeconds = tradingSeconds(category.getTradingTimes());
					category.setTradingSeconds(tradingSeconds);
					// A missing type, or any type other than SPOT and STOCK, counts as
					// futures-style.
					if (type == null || (!type.equals("SPOT") && !type.equals("STOCK"))) {
						addCategory(category, tranCode);
						Element renamedTranCodeElement = cateElement.element("rename");
						if (renamedTranCodeElement != null) {
							String renamedTranCodes = cateElement.element("rename").getText().trim();
							if (!"".equals(renamedTranCodes)) {
								for (String renamedTranCode : renamedTranCodes.split(",")) {
									renamedTranCode = renamedTranCode.trim();
									// Each renamed code gets its own clone, so the original keeps
									// tranCode while each copy carries a renamed code; a renamed
									// code that is already registered aborts loading.
									addCategory(category.clone(), renamedTranCode);
								}
							}
						}
					} else {
						category.setCode(tranCode);
						// Unlike addCategory, a repeated code here replaces the earlier entry
						// without error.
						OTHERS.put(tranCode.toUpperCase(), category);
						log.info("初始化:" + category.getExchange().getCode() + "." + category.getCode() + " " + category.getTradingTimes() + " 单双边:"
								+ category.getTradingCalculateMode() + " 交易秒数:" + category.getTradingSeconds());
					}
					// The underlying category is looked up only when the optionsCode attribute is
					// non-empty, and it is set on the original category after that category has
					// been registered.
					String optionsTranCode = tranCodeElement.attributeValue("optionsCode");
					if (optionsTranCode != null && !"".equals(optionsTranCode)) {
						Category underlyingCategory = Category.valueOf(optionsTranCode);
						category.setUnderlyingCategory(underlyingCategory);
					}
				}
			}
		} catch (Throwable t) {
			// Every failure, including parse errors and bad numbers, is logged and rethrown
			// unchecked, which makes class initialisation fail.
			log.error("品种解析错误", t);
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Sums the interval lengths in milliseconds and converts them to whole seconds, truncating; an
	 * empty list stands for trading all day, 86400. Example: ranges of 2.5 h and 1.5 h give
	 * 9,000,000 + 5,400,000 = 14,400,000 ms, i.e. 14400.
	 */
	public static int tradingSeconds(List<TimeRange> timeRanges) {
		if (timeRanges.isEmpty()) {
			return MILLISECONDS_OF_DAY / 1000;
		} else {
			int totalMilliseconds = 0;
			for (TimeRange timeRange : timeRanges) {
				totalMilliseconds += timeRange.getIntervalMillis();
			}
			return totalMilliseconds / 1000;
		}
	}

	/**
	 * The code is set on the category before the duplicate check; codes differing only in case
	 * count as duplicates, e.g. "cu" followed by "CU".
	 */
	private static void addCategory(Category category, String tranCode) throws Exception {
		category.setCode(tranCode);
		if (CATEGORIES.containsKey(tranCode.toUpperCase())) {
			throw new Exception("品种出现重复:" + tranCode);
		}
		CATEGORIES.put(tranCode.toUpperCase(), category);
		log.info("初始化:" + category.getExchange().getCode() + "." + category.getCode() + " " + category.getTradingTimes() + " 单双边:"
				+ category.getTradingCalculateMode() + " 交易秒数:" + category.getTradingSeconds());
	}

	/**
	 * Lookups upper-case the argument, so any case matches; an unknown code gives null, and a null
	 * argument throws NullPointerException.
	 */
	public static Exchange getExchange(String exchangeCode) {
		return EXCHANGES.get(exchangeCode.toUpperCase());
	}

	public static Category getCategory(String categoryCode) {
		return CATEGORIES.get(categoryCode.toUpperCase());
	}

	public static Category getOtherCategory(String categoryCode) {
		return OTHERS.get(categoryCode.toUpperCase());
	}

	/**
	 * Returns a fresh list in insertion order; changing it leaves the cache alone, though the
	 * Category objects are shared.
	 */
	public static List<Category> allCategories() {
		List<Category> categories = new ArrayList<Category>();
		categories.addAll(CATEGORIES.values());
		return categories;
	}
	
	public static List<Category> allOtherCategories() {
		List<Category> categories = new ArrayList<Category>();
		categories.addAll(OTHERS.values());
		return categories;
	}
	
	public static List<Exchange> allExchanges() {
		List<Exchange> exchanges = new ArrayList<Exchange>();
		exchanges.addAll(EXCHANGES.values());
		return exchanges;
	}
	
	/**
	 * Keeps only exchanges of type FUTURES whose country is "CN", compared case-insensitively.
	 */
	public static List<Exchange> allInlandFuturesExchanges() {
		List<Exchange> exchanges = new ArrayList<Exchange>();
		for (Exchange exchange : EXCHANGES.values()) {
			if (exchange.getExchangeType() == ExchangeType.FUTURES && "CN".equalsIgnoreCase(exchange.getCountry())) {
				exchanges.add(exchange);
			}
		}
		return exchanges;
	}

	/**
	 * An empty string gives an empty array; otherwise each comma-separated item is parsed, e.g.
	 * "3,6,9,12" gives {3, 6, 9, 12}, and spaces around an item make parseInt throw.
	 */
	private static int[] toIntArray(String months) {
		if (("").equals(months)) {
			return new int[0];
		}
		String[] arr = months.split(",");
		int[] i = new int[arr.length];
		int j = 0;
		for (String month : arr) {
			i[j++] = Integer.parseInt(month);
		}
		return i;
	}

	/**
	 * setAccessible lets a non-public no-argument constructor be called; any failure becomes an
	 * unchecked exception.
	 */
	private static Object newInstance(Class<?> clazz) {
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * For an existing code, only minMove and its scale are replaced. Otherwise a one-share CNY category is built,
	 * using the exchange's trading times and mode 1.
	 */
	public static Category tryAddStockCategory(String code, String name, String exchangeCode, double minMove) {
		// Checks OTHERS only, so a code already present in CATEGORIES still gets a separate entry
		// here.
		if (OTHERS.containsKey(code.toUpperCase())) {
			Category category = OTHERS.get(code.toUpperCase());
			category.setMinMove(minMove);
			category.setMinMoveScale(MathUtil.scale(minMove));
			return category;
		} else {
			Category category = (Category) newInstance(Category.class);
			Exchange exchange = Exchange.valueOf(exchangeCode);
			category.setCode(code);
	        category.setName(name);
	        ContractSize contractSize = new ContractSize(1, MeasureUnit.SHARE);
	        category.setContractSize(contractSize);
	        category.setPriceFactor(1);
	        category.setPriceUnit("元/股");
	        category.setMinMove(minMove);
	        category.setMinMoveScale(MathUtil.scale(category.getMinMove()));
	        category.setAmtIncreaseDecrease(0.1);
	        category.setMonths(new int[] { 1 });
	        category.setLastTradingDay(1);
	        category.setMaintenance(0);
	        category.setExchange(exchange);
	        category.setMaintenance(0);
	        category.setMeasureRatio(1);
	        // The exchange's ranges are copied, so tradingSeconds gives the exchange's total, or
	        // 86400 if it has none.
	        category.getTradingTimes().addAll(exchange.getTradingTimes());
	        category.setTradingCalculateMode(1);
			category.setCurrency(Currency.CNY);
			int tradingSeconds = tradingSeconds(category.getTradingTimes());
			category.setTradingSeconds(tradingSeconds);
	        OTHERS.put(code.toUpperCase(), category);
	        log.info("外部初始化:" + category.getExchange().getCode() + "." + category.getCode() + " " + category.getTradingTimes() + " 单双边:"
					+ category.getTradingCalculateMode() + " 交易秒数:" + category.getTradingSeconds());
	        return category;
		}
    }
	
	/**
	 * Uses the same defaults as tryAddStockCategory but sets no name or minMove, and takes the
	 * exchange from the code's first two characters as converted by QDM.convertXSpeedToSTP. An
	 * existing entry is returned unchanged and nothing is logged. A code shorter than two
	 * characters makes substring throw.
	 */
	public static Category addStockCategory(String code) {
		if (OTHERS.containsKey(code.toUpperCase())) {
			Category category = OTHERS.get(code.toUpperCase());
			return category;
		} else {
			Category category = (Category) newInstance(Category.class);
			Exchange exchange = Exchange.valueOf(QDM.convertXSpeedToSTP(code.substring(0, 2)));
			category.setCode(code);
			ContractSize contractSize = new ContractSize(1, MeasureUnit.SHARE);
	        category.setContractSize(contractSize);
	        category.setPriceFactor(1);
	        category.setPriceUnit("元/股");
	        category.setAmtIncreaseDecrease(0.1);
	        category.setMonths(new int[] { 1 });
	        category.setLastTradingDay(1);
	        category.setMaintenance(0);
	        category.setExchange(exchange);
	        category.setMaintenance(0);
	        category.setMeasureRatio(1);
	        category.getTradingTimes().addAll(exchange.getTradingTimes());
	        category.setTradingCalculateMode(1);
			category.setCurrency(Currency.CNY);
			int tradingSeconds = tradingSeconds(category.getTradingTimes());
			category.setTradingSeconds(tradingSeconds);
	        OTHERS.put(code.toUpperCase(), category);
	        return category;
		}
	}

	/**
	 * Builds a per-piece category in OTHERS with minMove 0.001, maximum 100 and trading
	 * calculation mode 2, taking the exchange from the code's first two characters as
	 * addStockCategory does; an existing entry is returned unchanged.
	 */
	public static Category addSOPCategory(String code) {
		if (OTHERS.containsKey(code.toUpperCase())) {
			Category category = OTHERS.get(code.toUpperCase());
			return category;
		} else {
			Category category = (Category) newInstance(Category.class);
			category.setCode(code);
			Exchange exchange = Exchange.valueOf(QDM.convertXSpeedToSTP(code.substring(0, 2)));
			category.setExchange(exchange);
			ContractSize contractSize = new ContractSize(1, MeasureUnit.PIECE);
	        category.setContractSize(contractSize);
	        category.setPriceFactor(1);
	        category.setPriceUnit("元/张");
	        category.setAmtIncreaseDecrease(0.1);
	        category.setMinMove(0.001);
	        category.setMinMoveScale(MathUtil.scale(category.getMinMove()));
	        category.setMonths(new int[] { 1 });
	        category.setLastTradingDay(1);
	        category.setMaintenance(0);
	        category.setMeasureRatio(1);
	        category.setMaximum(100);
	        category.getTradingTimes().addAll(exchange.getTradingTimes());
	        category.setTradingCalculateMode(2);
	        category.setCurrency(Currency.CNY);
			int tradingSeconds = tradingSeconds(category.getTradingTimes());
			category.setTradingSeconds(tradingSeconds);
	        OTHERS.put(code.toUpperCase(), category);
	        return category;
		}
	}
	
	/**
	 * Prints exchanges, futures-style categories and inland futures exchanges; touching the class
	 * first runs the static loading above.
	 */
	public static void main(String[] args) {
		for (Exchange exchange : EXCHANGES.values()) {
			System.out.println(exchange);
		}
		for (Category category : CATEGORIES.values()) {
			System.out.println(category);
		}
		for (Exchange exchange : allInlandFuturesExchanges()) {
			System.out.println(exchange);
		}
	}
}
