/*
 * Reads an XML list of exchanges and their product categories into a static map keyed by trading
 * code, then builds the contract codes listed for a code on a given date and computes last trading
 * days as yyyymmdd integers. A parse method must run first; until then createContracts finds
 * nothing for futures codes and returns null. For each call, createContracts copies the chosen
 * category's settings and the year and month of the date into static fields. The per-exchange
 * helper methods read those fields, so they are only meaningful when reached from that call.
 * Holiday shifts for last trading days come from QDM.
 */
package com.lanlazo.stp.util.setup;

import com.lanlazo.stp.cache.CategoryCache;
import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.util.QDM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class ContractGenerator {

	/**
	 * Maps a trading code to its category settings; a category with a rename code is stored under
	 * both codes as the same object. Every parse clears and refills it.
	 */
	public static Map<String, CategoryInformation> categorys = new HashMap<String, ContractGenerator.CategoryInformation>();

	// 以下为几个需要特殊处理的合约
	public static final String SHFE_BU = "bu";

	public static final String SHFE_FU = "fu";

	public static final String SHFE_AU = "au";

	public static final String CFFEX_IF = "IF";

	public static final String CFFEX_TF = "TF";

	public static final String CZCE_TC = "TC";

	/**
	 * Code passed to the latest createContracts call; the helper methods build their contract
	 * strings from it.
	 */
	private static String tranCode;

	/**
	 * Listing year and month of the current category as the two strings split from "yyyy-mm", or
	 * null when the XML gives none.
	 */
	private static String listingDate[];

	/**
	 * Raw lastTradingDate number from the XML; its sign chooses the branch in
	 * getFirstMonthContract, and createLastTradingDay returns it for exchanges it does not handle.
	 */
	private static int lastTradingDate;

	/**
	 * The type attribute of lastTradingDate; null or not null chooses which DeliveryUtil method
	 * gives the cut-off date.
	 */
	private static String dateType;

	/**
	 * Codes that must not appear in generated lists, compared against the full contract string.
	 */
	private static String excludeContracts[];

	/**
	 * Listed delivery months of the current category, expected in ascending order because
	 * getFirstMonthIndex takes the first entry not below the target month.
	 */
	private static int[] month;

	/**
	 * Calendar month (1 to 12) of the date given to createContracts; only the non-CN branch uses
	 * it.
	 */
	private static int nowMonth;

	/**
	 * Year of the date given to createContracts; getFirstMonthIndex may raise it by one or two
	 * before the CN loop derives contract years from it.
	 */
	private static int firstYear;

	public static final String LME = "LME";

	public static final String CME = "CME";

	public static final String HKIF = "HKIF";

	public static final String DCE = "DCE";

	public static final String SHFE = "SHFE";

	public static final String CZCE = "CZCE";

	public static final String CFFEX = "CFFEX";

	public static final String SSE = "SSE";

	/**
	 * Loads the categories bundled in CategoryCache and prints the generated lists for two codes
	 * on the current date.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException,
			DocumentException {

		ContractGenerator.initCategoryString(CategoryCache.XML_CATEGORIES);
		String[] contracts = ContractGenerator.createContracts("IF");
		System.out.println(Arrays.toString(contracts));

		contracts = ContractGenerator.createContracts("fu");
		System.out.println(Arrays.toString(contracts));

	}

	/**
	 * Encodes the XML text as UTF-8 bytes before giving it to the SAX reader, then replaces the
	 * category map through parse.
	 */
	public static void initCategoryString(String categoryxml)
			throws UnsupportedEncodingException, DocumentException {
		SAXReader reader = new SAXReader();
		org.dom4j.Document document = reader
				.read(new InputSource(new ByteArrayInputStream(categoryxml
						.getBytes("utf-8"))));
		parse(document);
	}

	public static void initCategoryFile(File parseXml) throws DocumentException {
		SAXReader reader = new SAXReader();

		InputStream parseInput = null;
		org.dom4j.Document document = null;

		// A non-null file is read directly; the document read from it replaces the map in parse.
		if (parseXml != null) {
			document = reader.read(parseXml);
		} else {
			document = reader.read(parseInput);
		}
		parse(document);
	}

	/**
	 * Walks every exchange element and every category element inside it. Apart from stock
	 * categories, each category needs month, lastTradingDate and tranCode children, because their
	 * text is read without a null check and dom4j returns null for a missing child. month must be
	 * a comma list of integers, and lastTradingDate must be an integer.
	 */
	public static void parse(org.dom4j.Document document) {
		Element rootElement = document.getRootElement();

		@SuppressWarnings("unchecked")
		List<Element> exchangeElements = rootElement.elements("exchange");

		// Clearing first makes each parse a full replacement, so codes missing from the new XML
		// disappear.
		categorys.clear();
		// Runs once per parse before any category is read; createContracts later checks
		// DeliveryUtil.FUSpringFestivalMonth when it builds fu contracts.
		DeliveryUtil.getFUSpringFestivalMonth();

		for (Element exchangeElement : exchangeElements) {
			String exchangeCode = exchangeElement.attributeValue("code");

			String country = exchangeElement.attributeValue("country");
			@SuppressWarnings("unchecked")
			List<Element> cateList = exchangeElement.elements("category");
			for (Element cateElement : cateList) {
				CategoryInformation category = new CategoryInformation();
				String caType = cateElement.attributeValue("type");
				// The type text is uppercased and compared with the enum names; an unknown type
				// yields null, so the category is handled as a futures category.
				if (caType != null
						&& !"".equals(caType.trim())
						&& _ContType.valueOfEnName(caType) == _ContType.STOCK) {

					// A stock category keeps only its trimmed code and the STOCK type, and
					// createContracts later returns that code alone.
					String tranCode = cateElement.element("tranCode").getText()
							.trim();
					category.setTranCode(tranCode);
					category.setType(_ContType.STOCK.toString());
					categorys.put(category.getTranCode(), category);
					continue;
				}
				// The num attribute of month, when present, caps how many contracts the CN loop
				// tries to produce.
				String month = cateElement.element("month").getText().trim();
				String dealnum = cateElement.element("month").attributeValue(
						"num");
				String listingDate = null;
				if (cateElement.element("listingDate") != null)
					listingDate = cateElement.element("listingDate").getText()
							.trim();
				String lastTradingDate = cateElement.element("lastTradingDate")
						.getText().trim();
				String dateType = cateElement.element("lastTradingDate")
						.attributeValue("type");
				// Unlike the stock branch, this code is not trimmed, so surrounding whitespace in
				// the XML becomes part of the map key.
				String tranCode = cateElement.element("tranCode").getText();
				String renameCode = null;
				String renameDate = null;
				if (cateElement.element("rename") != null
						&& !"".equals(cateElement.element("rename").getText().trim())) {
					renameCode = cateElement.element("rename").getText().trim();
					renameDate = cateElement.element("rename").attributeValue(
							"date");
				}

				// The exclude list is taken as a comma-separated string, so entries must match
				// whole generated codes such as those built in createContracts.
				String excludeContract = cateElement
						.element("excludeContract") == null ? "" : cateElement
						.element("excludeContract").getText();

				category.setMonth(toIntArray(month, ","));
				category.setLastTradingDate(Integer.parseInt(lastTradingDate));
				category.setDateType(dateType);
				category.setExchangeCode(exchangeCode);
				category.setTranCode(tranCode);
				category.setCountry(country);

				// The map entry is stored before the remaining setters run, which works because
				// the map holds this same object.
				categorys.put(category.getTranCode(), category);
				if (listingDate != null && !"".equals(listingDate)) {
					String[] listingDates = listingDate.split("-");
					category.setListingDate(listingDates);
				}
				if (!"".equals(excludeContract)) {
					category.setExcludeContracts(excludeContract.split(",") == null ? new String[] { excludeContract }
							: excludeContract.split(","));
				}
				category.setRenameCode(renameCode);

				// Storing the rename code as a second key lets either code find the same settings.
				if (renameCode != null) {
					categorys.put(renameCode, category);
				}
				// renameDate is kept as "yyyy-mm" split into year and month; createContracts
				// parses both parts as integers.
				if (renameDate != null && !"".equals(renameDate.trim())) {
					String[] renameDates = renameDate.split("-");
					category.setRenameDate(renameDates);
				}
				// When num is absent dealnum stays 0, and createContracts then uses the number of
				// listed months.
				if (null != dealnum && !"".equals(dealnum)) {
					category.setDealnum(Integer.parseInt(dealnum));
				}
			}
		}

	}

	/**
	 * Generates the contracts as of the current time.
	 */
	public static String[] createContracts(String tranCode) {
		return createContracts(tranCode, new Date());
	}

	/**
	 * Splits a comma list into ints; the split argument is not used. Items are parsed without
	 * trimming, so "1, 3" throws NumberFormatException.
	 */
	private static int[] toIntArray(String month, String split) {
		// The equals test comes first so that a null month still reaches the null check instead of
		// throwing.
		if ("".equals(month) || month == null)
			return null;
		String[] arr = month.split(",");
		int[] result = new int[arr.length];
		int i = 0;
		for (String item : arr)
			result[i++] = Integer.parseInt(item);
		return result;
	}

	/**
	 * Returns the single code for stock, stock option and spot contracts, null when the map does
	 * not hold the code, and otherwise a list built by the category's country and exchange. The CN
	 * path returns codes as code plus year digits plus a two-digit month. The other paths use a
	 * month code from Month2Char followed by the last year digit.
	 */
	public static String[] createContracts(String tranCode, Date date) {

		try {

			// Any failure here, such as a code that Contract does not know, is ignored, and the
			// code then goes on to the category map.
			Contract cont = Contract.valueOf(tranCode);
			if (cont.getContractType() == ContractType.STOCK
					|| cont.getContractType() == ContractType.STOCKOPTIONS
					|| cont.getContractType() == ContractType.SPOT)
				return new String[] { tranCode };
		} catch (Throwable th) {
			// ignore this
		}

		String[] result = null;
		ContractGenerator.tranCode = tranCode;
		// Reached only after parse has filled the map; otherwise the method falls through to
		// return null.
		if (!ContractGenerator.categorys.isEmpty()
				&& ContractGenerator.categorys.containsKey(tranCode)) {

			CategoryInformation category = ContractGenerator.categorys
					.get(tranCode);

			if (category == null)
				return new String[0];

			if (category.getType().equals(_ContType.STOCK.toString())) {
				return new String[] { category.getTranCode() };
			}
			String type = category.getCountry();
			String exchangeCode = (category.getExchangeCode());
			// These copies are what the helper methods and getFirstMonthContract read, so they
			// must be set before any helper below is called.
			ContractGenerator.month = category.getMonth();
			ContractGenerator.listingDate = category.getListingDate();
			ContractGenerator.lastTradingDate = category.getLastTradingDate();
			ContractGenerator.dateType = category.getDateType();
			ContractGenerator.excludeContracts = category
					.getExcludeContracts();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			ContractGenerator.nowMonth = calendar.get(Calendar.MONTH) + 1;

			// firstYear starts as the date's year; getFirstMonthIndex may move it forward before
			// the loop uses it.
			ContractGenerator.firstYear = calendar.get(Calendar.YEAR);

			if ("CN".equals(type)) {
				// Example: listed months {1,3,5,7,9,11} with no num attribute give six iterations.
				int dealnum = category.getDealnum() == 0 ? ContractGenerator.month.length
						: category.getDealnum();
				if (CFFEX.equals(exchangeCode)) {
					return getStockExistDeals(date);
				}
				// The HKIF and CFFEX checks sit inside the CN branch, so they apply only when the
				// exchange's country attribute is "CN".
				if (HKIF.toString().equals(exchangeCode)) {
					return getHkifExistDeals(date);
				}
				// 特殊情况
				if (SHFE_BU.equals(tranCode)) {
					return getBUExistDeals(date);
				} else if (SHFE_AU.equals(tranCode)) {
					return getAUDeals(date);
				}

				List<String> resultList = new ArrayList<String>();
				// The first month may be 13 or 14; getFirstMonthIndex wraps it and moves firstYear
				// on.
				int firstMonth = getFirstMonthContract(date);

				int monthSize = ContractGenerator.month.length;
				if ("CF".equals(tranCode)) {
				}
				int firstIndex = getFirstMonthIndex(
						ContractGenerator.month, firstMonth);
				String breedCode = tranCode;
				// A skipped or excluded contract still uses up an iteration, so the result can
				// hold fewer than dealnum codes.
				for (int i = 0; i < dealnum; i++) {

					// The index runs past the month array and wraps, and each full wrap adds a
					// year. Example: months {1,3,5,7,9,11}, first month 4 in 2024 gives index 2,
					// so iterations give May, Jul, Sep and Nov 2024, then index 6 gives January
					// 2025 and index 7 March 2025.
					int m = ContractGenerator.month[firstIndex % monthSize];
					int currentYear = firstYear + firstIndex / monthSize;

					// Contracts before the listing month are skipped but still advance the index.
					if (isListingDate(m, currentYear)) {
						firstIndex++;
						continue;
					}
					String deal = null;

					String monthStr = m < 10 ? ("0" + m) : (m + "");
					String yearPre = "";
					// CZCE codes carry one year digit and the others two, so May 2025 becomes
					// code+"505" at CZCE and code+"2505" elsewhere.
					if (CZCE.equals(exchangeCode.toUpperCase())) {
						yearPre = String.valueOf(currentYear).substring(
								3);
					} else {
						yearPre = String.valueOf(currentYear).substring(
								2);
					}
					String renameCode = category.getRenameCode();
					String[] renameDate = category.getRenameDate();
					// breedCode is never reset inside the loop, so once the rename date is reached
					// every later contract keeps the new code. Example: rename date 2025-3 keeps
					// the old code for January 2025 and uses the new one from March 2025 on.
					if (null != renameCode) {
						if (renameDate == null || renameDate.length == 0) {
							breedCode = renameCode;
						} else {
							int renameYear = Integer.parseInt(renameDate[0]);
							int renameMonth = Integer.parseInt(renameDate[1]);

							if (currentYear > renameYear) {
								breedCode = renameCode;
							} else if (currentYear == renameYear
									&& m >= renameMonth) {
								breedCode = renameCode;
							}
						}
					}

					deal = breedCode + yearPre + monthStr;
					// fu contracts found in the spring-festival list from DeliveryUtil are
					// dropped.
					if ("fu".equals(breedCode)) {
						if (DeliveryUtil.FUSpringFestivalMonth.contains(deal)) {
							firstIndex++;
							continue;
						}
					}
					// Excluded codes are dropped after the name is built, so the exclude list must
					// hold the final, possibly renamed, code.
					if (excludeContracts == null
							|| excludeContracts.length == 0) {
						resultList.add(deal);
					} else if (!Arrays.asList(excludeContracts)
							.contains(deal)) {
						resultList.add(deal);
					}

					firstIndex++;
				}
				result = resultList.toArray(new String[resultList.size()]);
				// The sort compares strings; with a fixed-length code and year digits placed
				// before the month, this follows the order of the characters.
				Arrays.sort(result);

				return result;
			} else if (LME.toString().equals(exchangeCode)) {
				return getLMEDeals();
			} else if (CME.toString().equals(exchangeCode)) {
				return getCMEDeals(date);
			} else {
				// Each listed month gives one contract: months before the current month go to next
				// year. Example: in June 2024 with months {3,6,9,12}, March uses year digit "5"
				// and June, September and December use "4".
				result = new String[ContractGenerator.month.length];
				int nextYear = calendar.get(Calendar.YEAR) + 1;

				for (int i = 0; i < ContractGenerator.month.length; i++) {
					int m = ContractGenerator.month[i];
					String yearPre = null;
					if (m < nowMonth) {
						yearPre = String.valueOf(nextYear).substring(3);
					} else {
						yearPre = String.valueOf(firstYear).substring(3);
					}
					result[i] = tranCode + Month2Char.getString(m) + yearPre;

				}
				return result;
			}

		}

		return null;
	}

	/**
	 * Gives three consecutive months from the first open month, then the five even months that
	 * follow within a year, filtered by excludeContracts and sorted.
	 */
	private static String[] getAUDeals(Date date) {
		List<String> resultList = new ArrayList<String>();
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		int year = ca.get(Calendar.YEAR);
		// This local shadows the static nowMonth; it can be 13 or 14, which the wrap below turns
		// into January or February of next year.
		int nowMonth = getFirstMonthContract(date);
		// 一共8个months
		int months[] = new int[8];
		int years[] = new int[8];

		// 前三个连续的
		for (int i = 0; i < 3; i++) {
			// Example: a first month of 12 in 2024 gives December 2024, then January and February
			// 2025.
			if (nowMonth + i > 12) {
				months[i] = nowMonth + i - 12;
				years[i] = year + 1;
			} else {
				months[i] = nowMonth + i;
				years[i] = year;
			}
		}

		// 后面只取双月
		int index = 3;
		// Scans the ten numbers months[0]+3 to months[0]+12, the even months within 13 months. That
		// range always holds exactly five even values, filling slots 3 to 7. With a first month of
		// 5 this gives 5, 6, 7, 8, 10, 12 and 2, 4 of the next year.
		for (int i = months[0] + 3; i < months[0] + 13; i++) {
			if (i % 2 == 0) {
				if (i > 12) {
					months[index] = i - 12;
					years[index] = years[0] + 1;
				} else {
					months[index] = i;
					years[index] = years[0];
				}
				index++;
			}
		}
		for (int i = 0; i < years.length; i++) {
			// Skips a slot left unfilled.
			if (years[i] == 0) {
				continue;
			}
			int m = months[i];
			String monthStr = m < 10 ? ("0" + m) : (m + "");
			String y = String.valueOf(years[i]).toString().substring(2);
			String temp = tranCode + y + monthStr;
			if (excludeContracts == null || excludeContracts.length == 0) {
				resultList.add(temp);
			} else if (!Arrays.asList(excludeContracts).contains(temp)) {
				resultList.add(temp);
			}
		}
		String[] result = resultList.toArray(new String[resultList.size()]);
		Arrays.sort(result);
		return result;
	}

	/**
	 * Builds four codes by walking the first four listed months in a cycle of four, each followed
	 * by the last digit of the year.
	 */
	private static String[] getCMEDeals(Date date) {
		String[] result = new String[4];
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		int currentYear = ca.get(Calendar.YEAR);
		int currentMonth = ca.get(Calendar.MONTH) + 1;
		int index = 0;
		// Takes the first listed month not before the current month; if none qualifies, index
		// stays 0.
		for (int i = 0; i < month.length; i++) {
			if (month[i] >= currentMonth) {
				index = i;
				break;
			}
		}

		// 加入当前日期判断当前季月的合约是否加入交易
		if (currentMonth % 3 == 0) {
			// In months divisible by three, after 15:00 on the third Thursday the current quarter
			// contract is passed over. Example: on 2024-06-25 with months {3,6,9,12}, index moves
			// from 1 to 2, giving September and December 2024, then March and June 2025.
			Calendar splitDate = Calendar.getInstance();
			splitDate.setTime(date);
			splitDate.setFirstDayOfWeek(Calendar.MONDAY);
			splitDate.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			splitDate.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);

			splitDate.set(Calendar.HOUR_OF_DAY, 15);
			splitDate.set(Calendar.MINUTE, 0);
			splitDate.set(Calendar.SECOND, 0);
			splitDate.set(Calendar.MILLISECOND, 0);
			if (ca.after(splitDate)) {
				index++;
			}
		}
		for (int j = 0; j < result.length; j++) {
			// Every four steps of index add one year, so index 4 wraps to the first listed month
			// of next year.
			int add = index / 4;
			int monthIndex = index % 4;
			String year = String.valueOf(currentYear + add).substring(3);
			result[j] = tranCode + Month2Char.getString(month[monthIndex])
					+ year;
			index++;
		}
		return result;

	}

	/**
	 * LME yields one rolling code: the trading code with "3M" appended.
	 */
	private static String[] getLMEDeals() {
		String deal = tranCode + "3M";
		return new String[] { deal };
	}

	/**
	 * Returns true for a month that falls before the category's listing year and month, so the
	 * caller skips it. Example: listing 2024-07 skips May 2024 and keeps July 2024.
	 */
	private static boolean isListingDate(int m, int year) {
		if (ContractGenerator.listingDate != null) {
			int startYear = Integer
					.parseInt(ContractGenerator.listingDate[0]);
			int startMonth = Integer
					.parseInt(ContractGenerator.listingDate[1]);
			if (year == startYear && m < startMonth) {
				return true;
			}
			if (year < startYear) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first listed month not before firstMonth, changing firstYear as a
	 * side effect.
	 */
	private static int getFirstMonthIndex(int[] months,
			int firstMonth) {

		int tempMonth = firstMonth;
		// Example: 13 becomes January and moves firstYear to next year.
		if (firstMonth > 12) {
			tempMonth = firstMonth - 12;
			ContractGenerator.firstYear++;
		}
		for (int i = 0; i < months.length; i++) {
			if (months[i] >= tempMonth) {
				return i;
			}
		}
		// No listed month is late enough, so the list starts again from its first month in the
		// next year. Example: months {1,5,9} and first month 10 give index 0, one year later.
		ContractGenerator.firstYear++;
		return 0;
	}

	/**
	 * Counts from the date passed to createContracts. The result ranges from 1 to
	 * 14; 13 and 14 mean January or February of next year and are wrapped by the caller.
	 */
	private static int getFirstMonthContract(Date date) {
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(date);

		@SuppressWarnings("static-access")
		int month = localCalendar.get(Calendar.MONTH) + 1;
		// With a positive lastTradingDate the current month is still open until its cut-off date;
		// after that the next month is first.
		if (ContractGenerator.lastTradingDate > 0) {
			if (ContractGenerator.dateType != null) {
				Calendar deliveryDate = DeliveryUtil
						.getDeliveryDateByTradingDate(ContractGenerator.lastTradingDate, date);
				if (localCalendar.after(deliveryDate)) {
					return month + 1;
				} else {
					return month;
				}
			} else {
				Calendar deliveryDate = DeliveryUtil
						.getDeliveryDateByCalendar(ContractGenerator.lastTradingDate, date);
				if (localCalendar.after(deliveryDate)) {
					return month + 1;
				} else {
					return month;
				}
			}
		} else {
			// With a zero or negative lastTradingDate the current month is never returned: the
			// result is next month, or the month after once the cut-off date has passed.
			Calendar deliveryDate = DeliveryUtil
					.getDeliveryDateByLastTradingDate(ContractGenerator.lastTradingDate, date);
		
			if (localCalendar.after(deliveryDate)) {
				return month + 2;
			} else {
				return month + 1;
			}
		}
	}

	/**
	 * Gives six consecutive months from the first open month, then the six multiples of three that
	 * follow the sixth month, filtered by excludeContracts and sorted.
	 */
	private static String[] getBUExistDeals(Date date) {

		List<String> resultList = new ArrayList<String>();
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		int year = ca.get(Calendar.YEAR);
		int nowMonth = getFirstMonthContract(date);
		// 一共12个months
		int months[] = new int[12];
		int years[] = new int[12];

		// 前6个连续的
		for (int i = 0; i < 6; i++) {
			if (nowMonth + i > 12) {
				months[i] = nowMonth + i - 12;
				years[i] = year + 1;
			} else {
				months[i] = nowMonth + i;
				years[i] = year;
			}
		}
		// The formula gives the first multiple of three strictly after months[5], then steps of
		// three. Example: months[5] of 5 gives 6; months[5] of 6 gives 9.
		months[6] = ((months[5] / 3) + 1) * 3;
		months[7] = ((months[5] / 3) + 2) * 3;
		months[8] = ((months[5] / 3) + 3) * 3;
		months[9] = ((months[5] / 3) + 4) * 3;
		months[10] = ((months[5] / 3) + 5) * 3;
		months[11] = ((months[5] / 3) + 6) * 3;
		for (int i = 6; i < months.length; i++) {
			// Values run up to 30, so a second year can be added. Example: months[5] of 12 in 2024
			// gives March to December 2025, then March and June 2026.
			if (months[i] > 24) {
				months[i] = months[i] - 24;
				years[i] = years[5] + 2;
			} else if (months[i] > 12) {
				months[i] = months[i] - 12;
				years[i] = years[5] + 1;
			} else {
				years[i] = years[5];
			}
		}
		// Codes are code plus two year digits plus a two-digit month.
		for (int i = 0; i < years.length; i++) {
			int m = months[i];
			String monthStr = m < 10 ? ("0" + m) : (m + "");
			String y = String.valueOf(years[i]).toString().substring(2);
			String temp = tranCode + y + monthStr;
			if (excludeContracts == null || excludeContracts.length == 0) {
				resultList.add(temp);
			} else if (!Arrays.asList(excludeContracts).contains(temp)) {
				resultList.add(temp);
			}
		}
		String[] result = resultList.toArray(new String[resultList.size()]);
		Arrays.sort(result);
		return result;
	}

	/**
	 * Builds four codes: two consecutive months, then the next two multiples of three. These are
	 * not filtered by excludeContracts or sorted.
	 */
	private static String[] getHkifExistDeals(Date date) {
		String[] result = new String[4];

		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH) + 1;

		int[] months = new int[4];
		int[] years = new int[4];

		// The cut-off comes from DeliveryUtil with 1 as the lastTradingDate; before it the current
		// month is the first contract.
		Calendar splitDate = DeliveryUtil.getDeliveryDateByLastTradingDate(1, date);
		if (ca.before(splitDate)) {
			months[0] = month;
			months[1] = month + 1;
		} else {
			months[0] = month + 1;
			months[1] = month + 2;
		}
		// The highest value is 18, reached when months[1] is 14, so subtracting 12 once is enough
		// for the wrap below.
		months[2] = ((months[1] / 3) + 1) * 3;
		months[3] = ((months[1] / 3) + 2) * 3;

		for (int i = 0; i < months.length; i++) {
			if (months[i] > 12) {
				months[i] = months[i] - 12;
				years[i] = year + 1;
			} else {
				years[i] = year;
			}
		}
		// Each code is the trading code, the Month2Char code for the month, and the last digit of
		// the year.
		for (int i = 0; i < result.length; i++) {
			int m = months[i];
			String y = String.valueOf(years[i]).toString().substring(3);
			result[i] = tranCode + Month2Char.getString(m) + y;
		}
		return result;
	}

	/**
	 * Builds the four CFFEX codes of the current period. TF is handed to its own rule.
	 */
	private static String[] getStockExistDeals(Date date) {

		// 特殊情况
		if (CFFEX_TF.equals(tranCode)) {
			return getTFDeals(date);
		}

		String[] result = new String[4];
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH) + 1;

		int[] months = new int[4];
		int[] years = new int[4];

		// 当月第三个周五15点为分界
		Calendar splitDate = Calendar.getInstance();
		// Only the hour of the cut-off is set; its minutes and seconds stay those of the given
		// date.
		splitDate.setTime(date);
		splitDate.setFirstDayOfWeek(Calendar.MONDAY);
		splitDate.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		splitDate.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);

		splitDate.set(Calendar.HOUR_OF_DAY, 15);
		if (ca.before(splitDate)) {
			months[0] = month;
			months[1] = month + 1;
		} else {
			months[0] = month + 1;
			months[1] = month + 2;
		}
		// Example: on 2024-11-20, past the third Friday (15 November), the first two months are 12
		// and 13. The quarter months are then 15 and 18, giving code plus 2412, 2501, 2503 and
		// 2506.
		months[2] = ((months[1] / 3) + 1) * 3;
		months[3] = ((months[1] / 3) + 2) * 3;

		for (int i = 0; i < months.length; i++) {
			if (months[i] > 12) {
				months[i] = months[i] - 12;
				years[i] = year + 1;
			} else {
				years[i] = year;
			}
		}
		for (int i = 0; i < result.length; i++) {
			int m = months[i];
			String monthStr = m < 10 ? ("0" + m) : (m + "");
			String y = String.valueOf(years[i]).toString().substring(2);
			result[i] = tranCode + y + monthStr;
		}
		return result;
	}

	/**
	 * Gives the three quarter months starting from the first quarter month not before the first
	 * open month. The open month changes at 11:30 on the second Friday.
	 */
	private static String[] getTFDeals(Date date) {
		String[] result = new String[3];
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);

		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH) + 1;

		int[] months = new int[3];
		int[] years = new int[3];

		// 当月第二个周五11:30为分界
		Calendar splitDate = Calendar.getInstance();
		splitDate.setTime(date);
		splitDate.setFirstDayOfWeek(Calendar.MONDAY);
		splitDate.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		splitDate.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);

		splitDate.set(Calendar.HOUR_OF_DAY, 11);
		splitDate.set(Calendar.MINUTE, 30);

		int tempMonth;
		if (ca.before(splitDate)) {
			tempMonth = month;
		} else {
			tempMonth = month + 1;
		}
		// In the listing year, the start is pushed to the listing month when it would come
		// earlier.
		if (listingDate != null) {
			if (Integer.parseInt(listingDate[0]) == year) {
				tempMonth = tempMonth <= Integer.parseInt(listingDate[1]) ? Integer
						.parseInt(listingDate[1]) : tempMonth;
			}
		}

		// index is chosen so that (index+1)*3 is the first multiple of three not below tempMonth.
		// Example: 4 gives 1 (June), 3 gives 0 (March), and 13 gives 4, which wraps to March, June
		// and September of next year.
		int index = 0;
		if (tempMonth / 3 == 0) {
			index = 0;
		} else if (tempMonth % 3 == 0) {
			index = (tempMonth / 3) - 1;
		} else if (tempMonth % 3 < 3) {
			index = tempMonth / 3;
		}

		months[0] = (index + 1) * 3;
		months[1] = (index + 2) * 3;
		months[2] = (index + 3) * 3;

		for (int i = 0; i < months.length; i++) {
			if (months[i] > 12) {
				months[i] = months[i] - 12;
				years[i] = year + 1;
			} else {
				years[i] = year;
			}
		}

		for (int i = 0; i < result.length; i++) {
			int m = months[i];
			String monthStr = m < 10 ? ("0" + m) : (m + "");
			String y = String.valueOf(years[i]).toString().substring(2);
			result[i] = tranCode + y + monthStr;
		}
		return result;

	}

	/**
	 * Returns the last trading day of a delivery month as yyyymmdd. For DCE and CZCE, SHFE and
	 * CFFEX the day count comes from Category.valueOf(category).
	 */
	public static int createLastTradingDay(String exchangeCode,
			String category, int deliveryYear, int deliveryMonth) {
		if (exchangeCode.equals(CFFEX)) {
			return createCFFEXLastTradingDay(category, deliveryYear,
					deliveryMonth);
		} else if (exchangeCode.equals(DCE) || exchangeCode.equals(CZCE)) {
			if (category.equals(CZCE_TC)) {
				return createDCELastTradingDay(category, deliveryYear,
						deliveryMonth, 5);
			} else {
				return createDCELastTradingDay(category, deliveryYear,
						deliveryMonth, 10);
			}
		} else if (exchangeCode.equals(SHFE)) {
			if (category.equals(SHFE_FU)) {
				return createSHFEFULastTradingDay(category, deliveryYear,
						deliveryMonth);
			} else {
				return createSHFELastTradingDay(category, deliveryYear,
						deliveryMonth);
			}
		} else if (exchangeCode.equals(SSE)) {
			return createSSELastTradingDay(category, deliveryYear, deliveryMonth);
		} else {
			// For other exchanges this is the raw value stored by the latest createContracts call,
			// not a date.
			return ContractGenerator.lastTradingDate;
		}
	}

	/**
	 * Packs the date as year*10000 + month*100 + day; for example, 27 March 2024 becomes 20240327,
	 * and a QDM holiday moves it to the next trading day.
	 */
	@SuppressWarnings("static-access")
	private static int createSSELastTradingDay(String category,
			int deliveryYear, int deliveryMonth) {
		
		Calendar calendar = Calendar.getInstance();
		// This takes the fourth Wednesday of the month.
		calendar.setFirstDayOfWeek(Calendar.SATURDAY);
		calendar.set(Calendar.YEAR, deliveryYear);
		calendar.set(Calendar.MONTH, deliveryMonth - 1);
		calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

		int day = calendar.get(Calendar.DATE);

		int ymd = deliveryYear * 10000 + deliveryMonth * 100 + day;
		// 如果为节假日，则顺延到下一交易日
		if (QDM.holiday(ymd)) {
			ymd = QDM.nextTradingDay(ymd);
		}
		return ymd;
	}

	/**
	 * Uses the day after the category's lastTradingDay and, unlike the other rules, moves back to
	 * the previous trading day on a holiday.
	 */
	@SuppressWarnings("static-access")
	private static int createSHFEFULastTradingDay(String category,
			int deliveryYear, int deliveryMonth) {

		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.YEAR, deliveryYear);
		calendar.set(Calendar.MONTH, deliveryMonth - 1);

		int lastTradingDay = Category.valueOf(category).getLastTradingDay();
		// The calendar is lenient, so a day past the month's end rolls into the next month; the
		// ymd below is built from the rolled year and month.
		calendar.set(Calendar.DATE, lastTradingDay + 1);

		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		int ymd = calendar.get(Calendar.YEAR) * 10000 + month * 100 + day;
		// 判断是有如果为节假日，则提前交易日算
		if (QDM.holiday(ymd)) {
			ymd = QDM.preTradingDay(ymd);
		}

		return ymd;
	}

	/**
	 * Uses the category's lastTradingDay as the day of the delivery month, moved to the next
	 * trading day on a QDM holiday.
	 */
	@SuppressWarnings("static-access")
	private static int createSHFELastTradingDay(String category,
			int deliveryYear, int deliveryMonth) {

		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.YEAR, deliveryYear);
		calendar.set(Calendar.MONTH, deliveryMonth - 1);
		
		int lastTradingDay = Category.valueOf(category).getLastTradingDay();

		
		calendar.set(Calendar.DATE, lastTradingDay);
		int day = calendar.get(Calendar.DATE);

		// The year and month come from the arguments while the day is read back from the calendar.
		int ymd = deliveryYear * 10000 + deliveryMonth * 100 + day;
		// 如果为节假日，则顺延到下一交易日
		if (QDM.holiday(ymd)) {
			ymd = QDM.nextTradingDay(ymd);
		}

		return ymd;
	}

	/**
	 * Counts trading days from the start of the delivery month.
	 */
	@SuppressWarnings("static-access")
	private static int createDCELastTradingDay(String category,
			int deliveryYear, int deliveryMonth, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.YEAR, deliveryYear);
		calendar.set(Calendar.MONTH, deliveryMonth - 1);

		// The start is the 1st; if QDM flags it as a holiday, it first moves to the next trading
		// day.
		calendar.set(Calendar.DATE, 1);

		int day = calendar.get(Calendar.DATE);

		int ymd = deliveryYear * 10000 + deliveryMonth * 100 + day;

		// 判断是有如果为节假日，则nextTradingDay日算
		if (QDM.holiday(ymd)) {
			ymd = QDM.nextTradingDay(ymd);
		}
		int lastTradingDay = Category.valueOf(category).getLastTradingDay();

		// Steps lastTradingDay minus one more times, so with 10 the result is the tenth day
		// reached counting the start as the first.
		for (int i = 1; i < lastTradingDay; i++) {
			ymd = QDM.nextTradingDay(ymd);
		}

		return ymd;
	}

	/**
	 * Places the last trading day on the Friday of week 2 for TF and week 3 for the other
	 * categories, then moves it to the next trading day on a QDM holiday.
	 */
	@SuppressWarnings("static-access")
	private static int createCFFEXLastTradingDay(String category,
			int deliveryYear, int deliveryMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SATURDAY);
		calendar.set(Calendar.YEAR, deliveryYear);
		calendar.set(Calendar.MONTH, deliveryMonth - 1);

		// With weeks starting on Saturday and a first week containing the 1st, the Friday of week
		// N is the N-th Friday of the month.
		if (category.equals(CFFEX_TF)) {
			calendar.set(Calendar.WEEK_OF_MONTH, 2);
		} else {
			calendar.set(Calendar.WEEK_OF_MONTH, 3);
		}
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

		int day = calendar.get(Calendar.DATE);

		int ymd = deliveryYear * 10000 + deliveryMonth * 100 + day;

		if (QDM.holiday(ymd)) {
			ymd = QDM.nextTradingDay(ymd);
		}
		return ymd;
	}

	/**
	 * Holds one category's settings from parse; createContracts copies them into static fields
	 * before building a list.
	 */
	public static class CategoryInformation {
		
		/**
		 * Year and month strings split from "yyyy-mm"; used by isListingDate and getTFDeals.
		 */
		private String[] listingDate;
		/**
		 * 0 means unset; createContracts then uses the number of listed months.
		 */
		private int dealnum;
		private int[] month;
		private String exchangeCode;
		private String renameCode;
		private String[] renameDate;
		private String[] excludeContracts;
		private String dateType;
		private String tranCode;
		/**
		 * Integer from the XML whose sign, together with dateType, picks the cut-off rule in
		 * getFirstMonthContract.
		 */
		private int lastTradingDate;
		private String country;

		/**
		 * Stays "FUTURES" unless parse finds a stock category, which sets the STOCK constant's
		 * name.
		 */
		private String type = "FUTURES";

		public int getDealnum() {
			return dealnum;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getCountry() {
			return country;
		}

		public void setDealnum(int dealnum) {
			this.dealnum = dealnum;
		}

		public int[] getMonth() {
			return month;
		}

		public void setMonth(int[] month) {
			this.month = month;
		}

		public String getExchangeCode() {
			return exchangeCode;
		}

		public void setExchangeCode(String exchangeCode) {
			this.exchangeCode = exchangeCode;
		}

		public String getRenameCode() {
			return renameCode;
		}

		public void setRenameCode(String renameCode) {
			this.renameCode = renameCode;
		}

		public String[] getRenameDate() {
			return renameDate;
		}

		public void setRenameDate(String[] renameDate) {
			this.renameDate = renameDate;
		}

		public String[] getExcludeContracts() {
			return excludeContracts;
		}

		public void setExcludeContracts(String[] excludeContracts) {
			this.excludeContracts = excludeContracts;
		}

		public String[] getListingDate() {
			return listingDate;
		}

		public void setListingDate(String[] listingDate) {
			this.listingDate = listingDate;
		}

		public int getLastTradingDate() {
			return lastTradingDate;
		}

		public void setLastTradingDate(int lastTradingDate) {
			this.lastTradingDate = lastTradingDate;
		}

		public String getDateType() {
			return dateType;
		}

		public void setDateType(String dateType) {
			this.dateType = dateType;
		}

		public String getTranCode() {
			return tranCode;
		}

		public void setTranCode(String tranCode) {
			this.tranCode = tranCode;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	/**
	 * Pairs each kind of contract with a numeric id and a display name. Lookups by English name,
	 * display name or id scan the constants in declaration order.
	 */
	private static enum _ContType {
		FUTURES(0, "期货"), OPTIONS(1, "期权"), STOCK(5, "股票"), STOCKOPTIONS(6,
				"个股期权"), SPOT(10, "现货");

		private int id;
		private String name;

		private _ContType(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * Display names are returned in declaration order.
		 */
		public static String[] getTypeNames() {
			List<String> names = new LinkedList<String>();
			for (_ContType o : values()) {
				names.add(o.getName());
			}
			return names.toArray(new String[0]);
		}

		/**
		 * Uppercases the input before comparing, so "stock" matches STOCK; no match gives null.
		 */
		public static _ContType valueOfEnName(String enName) {
			for (_ContType o : values()) {
				if (o.toString().equals(enName.toUpperCase())) {
					return o;
				}
			}
			return null;
		}

		public static _ContType valueOfName(String name) {
			for (_ContType o : values()) {
				if (o.getName().equals(name)) {
					return o;
				}
			}
			return null;
		}

		public static _ContType valueOfId(int id) {
			for (_ContType o : values()) {
				if (o.getId() == id) {
					return o;
				}
			}
			return null;
		}

		/**
		 * Returns the position in declaration order, such as 2 for id 5; an unknown id also
		 * returns 0, the position of FUTURES.
		 */
		public static int getIndex(int id) {
			int index = 0;
			for (_ContType o : values()) {
				if (o.getId() == id) {
					return index;
				}
				index++;
			}
			return 0;
		}
	}

}
