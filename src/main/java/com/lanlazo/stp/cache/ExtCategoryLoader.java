/*
 * Keeps three static caches of contracts (index options, stocks and stock options), each keyed by
 * contract code, and saves each one to a daily text file. Every add method first registers the
 * contract through a Contract.tryAdd* call and then caches the instance that Contract.valueOf
 * returns. flush writes one cache to a file named after the contract type and today's yyyyMMdd, in
 * a directory read from a database config row. load reads every file in that directory back
 * through the same add methods, at most once per successful day. isNeedQuery tells callers whether
 * a cache is empty or today's file is missing or too small.
 */
package com.lanlazo.stp.cache;

import com.lanlazo.stp.biz.base.JdbcUtil;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.ContractType;
import com.lanlazo.stp.entity.Option;
import com.lanlazo.stp.exception.DBException;
import com.lanlazo.stp.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtCategoryLoader {
	private static final Log log = LogFactory.getLog(ExtCategoryLoader.class);
	/**
	 * LinkedHashMaps keep insertion order, so flush and the getters list contracts in the order
	 * they were first added; a repeated code keeps its first instance.
	 */
	private static final Map<String, Contract> cacheOptions = new LinkedHashMap<>();
	private static final Map<String, Contract> cacheStocks = new LinkedHashMap<>();
	private static final Map<String, Contract> cacheStockOptions = new LinkedHashMap<>();

	/**
	 * Filled by load, or resolved lazily by isNeedQuery and deleteOldFile when still null or
	 * empty.
	 */
	private static String rootDir;
	/**
	 * Holds the yyyyMMdd of the last load that read every file; 0 means none yet.
	 */
	private static int loadYmd = 0;


	public static void addOption(String optionCode, double minMove, int endTradingDay, int expireDay) {
		// An o line carries no begin trading day or exercise day, so both get the fixed value
		// 99991231 here.
		int beginTradingDay = 99991231;
		int exerciseDay = 99991231;
		Contract.tryAddOptions(optionCode, minMove, beginTradingDay, endTradingDay, exerciseDay, expireDay);

		Contract obj = cacheOptions.get(optionCode);
		if (obj == null) {
			obj = Contract.valueOf(optionCode);
			cacheOptions.put(optionCode, obj);
		}
	}

	public static void addStock(String stockCode, String stockName, double minMove) {
		Contract.tryAddStock(stockCode, stockName, minMove);

		Contract obj = cacheStocks.get(stockCode);
		if (obj == null) {
			obj = Contract.valueOf(stockCode);
			cacheStocks.put(stockCode, obj);
		}
	}

	public static void addStockOptions(String optCode, String tradeCode, String optName, double strikePrice, double minMove, int beginTradingDay, int endTradingDay,
			int exerciseDay, int expireDay) {

		Contract.tryAddStockOptions(optCode, tradeCode, optName, strikePrice, minMove, beginTradingDay, endTradingDay, exerciseDay, expireDay);
		Contract obj = cacheStockOptions.get(optCode);
		if (obj == null) {
			obj = Contract.valueOf(optCode);
			cacheStockOptions.put(optCode, obj);
		}
	}

	/**
	 * Returns without touching disk when the chosen cache is empty, so an empty cache never
	 * replaces a file written earlier today.
	 */
	public static void flush(ContractType contractType) {
		BufferedWriter writer = null;
		try {
			if (contractType == ContractType.OPTIONS) {
				if (cacheOptions.isEmpty()) {
					return;
				}
			} else if (contractType == ContractType.STOCK) {
				if (cacheStocks.isEmpty()) {
					return;
				}
			} else if (contractType == ContractType.STOCKOPTIONS) {
				if (cacheStockOptions.isEmpty()) {
					return;
				}
			}
			String sep = System.getProperty("file.separator");
			String dirPath = getContractConfigPath();
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			int ymdNow = StringUtil.date2yyyyMMddInt(new Date());
			// For ContractType.STOCK the name is category_ext_stock_ followed by today's yyyyMMdd
			// and ".xml"; the content is still comma-separated lines, not XML.
			String filePath = dir.getAbsolutePath() + sep + "category_ext_" + contractType.toString().toLowerCase() + "_" + ymdNow + ".xml";
			log.info("write:" + filePath);
			File file = new File(filePath);
			// A file over 1000 bytes counts as already written today and is kept as is; a smaller
			// one is deleted and rewritten. isNeedQuery uses the same threshold.
			if (file.exists()) {
				if (file.length() > 1000) {
					return;
				} else {
					file.delete();
				}
			}
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
			if (contractType == ContractType.STOCK) {
				for (Contract obj : cacheStocks.values()) {
					writer.write("s," + obj.getContractCode() + "," + obj.getCategoryName() + "," + obj.getMinMove());
					writer.write("\r\n");
				}
			} else if (contractType == ContractType.STOCKOPTIONS) {
				for (Contract obj : cacheStockOptions.values()) {
					Option opt = obj.getOption();
					// Field order must match the "so" branch of load, which reads indexes 1 to 9
					// in this order.
					writer.write("so," + opt.getContractCode() + "," + opt.getTradeCode() + "," + opt.getName() + "," + opt.getStrikePrice() + "," + obj.getMinMove() + ","
							+ opt.getBeginTradingDay() + "," + opt.getEndTradingDay() + "," + opt.getExerciseDay() + "," + opt.getExpireDay());
					writer.write("\r\n");
				}
			} else if (contractType == ContractType.OPTIONS) {
				for (Contract obj : cacheOptions.values()) {
					Option opt = obj.getOption();
					// The two empty fields keep endTradingDay and expireDay at indexes 4 and 6,
					// which is where load reads them.
					writer.write("o," + opt.getContractCode() + "," + obj.getMinMove() + ",," + opt.getEndTradingDay() + ",," + opt.getExpireDay());
					writer.write("\r\n");
				}
			}
			writer.flush();
			// Runs only after a successful write and removes every file in the directory whose
			// name does not end in today's yyyyMMdd plus ".xml", whatever its contract type.
			deleteOldFile(contractType);
		} catch (Throwable e) {
			// Any failure, including a DBException from the path lookup, is logged and not
			// rethrown.
			log.warn(null, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable ex) {
				}
			}
		}
	}

	/**
	 * loadYmd is set only after every file has been read, so a failed load is tried again on the
	 * next call the same day.
	 */
	public static void load() {
		int current = StringUtil.date2yyyyMMddInt(new Date());
		if (loadYmd == current) {
			return;
		}
		BufferedReader reader = null;
		try {
			rootDir = getContractConfigPath();
			File file = new File(rootDir);
			if (!file.exists() || !file.isDirectory()) {
				log.warn("file not exists:" + file.getAbsolutePath());
				return;
			}
			// Every file in the directory is read whatever its name; lines with an unknown tag are
			// skipped. For a line like "o,X,0.2,,E,,D" split gives seven fields, so arr[4] is E
			// and arr[6] is D.
			for (File f : file.listFiles()) {
				log.info("read:" + f.getAbsolutePath());
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				String temp = null;
				while ((temp = reader.readLine()) != null) {
					if ("".equals(temp)) {
						continue;
					}
					String[] arr = temp.split(",");
					if ("s".equals(arr[0])) {
						// s,contractCode,name,minMove
						addStock(arr[1], arr[2], Double.parseDouble(arr[3]));
					} else if ("so".equals(arr[0])) {
						// so,optCode,tradeCode,name,price,minMove,beginTradingDay,endTradingDay,exerciseDay,expireDay
						addStockOptions(arr[1], arr[2], arr[3], Double.parseDouble(arr[4]), Double.parseDouble(arr[5]), Integer.parseInt(arr[6]), Integer.parseInt(arr[7]),
								Integer.parseInt(arr[8]), Integer.parseInt(arr[9]));
					} else if ("o".equals(arr[0])) {
						// o,optCode,minMove,,endTradingDay,,expireDay
						addOption(arr[1], Double.parseDouble(arr[2]), Integer.parseInt(arr[4]), Integer.parseInt(arr[6]));
					}
				}
				try {
					reader.close();
				} catch (Throwable ex) {
				}
				// Nulling the reader keeps the finally block from closing the same reader again.
				reader = null;
			}
			loadYmd = current;
		} catch (Throwable e) {
			log.warn(null, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Throwable ex) {
				}
			}
		}
	}

	/**
	 * When no config row exists, the default path user.dir/tmp/category_ext is stored, so later
	 * calls get the same directory. Any failure is wrapped in a DBException, and the connection is
	 * closed in every case.
	 */
	private static String getContractConfigPath() {
		Connection con = null;
		try {
			con = JdbcUtil.getConnection();
			ContractConfigDao cacheDao = new ContractConfigDao();
			ContractPathConfig config = cacheDao.findContractConfig(con);
			String rootPath = null;
			if (config == null) {
				String sep = System.getProperty("file.separator");
				rootPath = System.getProperty("user.dir") + sep + "tmp" + sep + "category_ext";
				cacheDao.addContractConfig(con, rootPath);
			} else {
				rootPath = config.getPath();
			}
			return rootPath;
		} catch (Throwable e) {
			throw new DBException("获取合约配置目录失败", e);
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Throwable ex) {
			}
		}
	}


	/**
	 * Returns a new list built from the cache on each call, holding the Option of each contract in
	 * insertion order.
	 */
	public static List<Option> getCacheOptions() {
		List<Option> options = new ArrayList<>(cacheOptions.size());
		for (Contract cont : cacheOptions.values()) {
			options.add(cont.getOption());
		}
		return options;
	}

	public static List<Contract> getCacheStocks() {
		List<Contract> stocks = new ArrayList<>(cacheStocks.size());
		stocks.addAll(cacheStocks.values());
		return stocks;
	}

	public static List<Option> getCacheStockOptions() {
		List<Option> options = new ArrayList<>(cacheStockOptions.size());
		for (Contract cont : cacheStockOptions.values()) {
			options.add(cont.getOption());
		}
		return options;
	}

	/**
	 * Returns true when the cache for this type is empty, the directory is missing, or today's
	 * file for this type is absent or no larger than 1000 bytes.
	 */
	public static boolean isNeedQuery(ContractType contractType) {
		if (contractType == ContractType.OPTIONS) {
			if (cacheOptions.isEmpty()) {
				return true;
			}
		} else if (contractType == ContractType.STOCK) {
			if (cacheStocks.isEmpty()) {
				return true;
			}
		} else if (contractType == ContractType.STOCKOPTIONS) {
			if (cacheStockOptions.isEmpty()) {
				return true;
			}
		}
		if (rootDir == null || rootDir.equals("")) {
			rootDir = getContractConfigPath();
		}
		int ymd = StringUtil.date2yyyyMMddInt(new Date());
		// Must build the same name that flush writes, or a fresh file would never be found and
		// every call would answer true.
		String key = "category_ext_" + contractType.toString().toLowerCase() + "_" + ymd + ".xml";
		File dir = new File(rootDir);
		if (!dir.exists()) {
			return true;
		}
		boolean need = true;
		for (File f : dir.listFiles()) {
			if (f.getName().equals(key) && f.length() > 1000) {
				need = false;
				break;
			}
		}
		return need;
	}

	private static void deleteOldFile(ContractType contractType) {
		if (rootDir == null || rootDir.equals("")) {
			rootDir = getContractConfigPath();
		}
		int ymd = StringUtil.date2yyyyMMddInt(new Date());
		File dir = new File(rootDir);
		for (File f : dir.listFiles()) {
			if (!f.getName().endsWith(ymd + ".xml")) {
				f.delete();
			}
		}
	}
}
