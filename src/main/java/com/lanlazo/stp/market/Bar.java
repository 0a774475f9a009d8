package com.lanlazo.stp.market;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * BAR模型
 */
public class Bar extends AbstractMD implements Comparable<Bar> {
	/** 序列化UID */
	private static final long serialVersionUID = -6369507532413233369L;

	/**
	 * isBeginning and isFinished test only BEGIN and END; MIDDLE has no helper.
	 */
	public static int STATUS_BEGIN = 0; // BAR开始
	public static int STATUS_MIDDLE = 1; // BAR中间
	public static int STATUS_END = 2; // BAR结束

	public static final int HIGH = 6;
	public static final int LOW = 7;
	public static final int OPEN = 8;
	public static final int CLOSE = 9;
	public static final int VOL = 10;
	public static final int OPEN_INT = 11;

	/**
	 * Status values 0 to 2 and field flags 6 to 11 share this map because their numbers do not
	 * overlap. A new constant must avoid both ranges.
	 */
	private static Map<Integer, String> NAMES = new HashMap<Integer, String>();
	static {
		NAMES.put(0, "STATUS_BEGIN");
		NAMES.put(1, "STATUS_MIDDLE");
		NAMES.put(2, "STATUS_END");
		NAMES.put(6, "HIGH");
		NAMES.put(7, "LOW");
		NAMES.put(8, "OPEN");
		NAMES.put(9, "CLOSE");
		NAMES.put(10, "VOL");
		NAMES.put(11, "OPEN_INT");
	}

	public static String getName(int flag) {
		// Returns null for any flag not in the map, such as 3.
		return NAMES.get(flag);
	}

	/** BAR周期 */
	private BarCycle barCycle;
	/** 最高价 */
	private double high;
	/** 最低价 */
	private double low;
	/** 开盘价 */
	private double open;
	/** 收盘价 */
	private double close;
	/** 成交量 */
	private int vol;
	/** 最近成交量 */
	private int latestVol;
	/** 总持仓量 */
	private int openInt;
	/** 涨跌 */
	private double priceChange;
	/** 涨跌比率 */
	private double priceChangeRate;
	/** 状态:参见STATUS_XXX */
	private int status;
	/** 索引: BAR在BarSeries中的索引值 */
	private int index;
	/** 结束时间 */
	private Date endTime;
	/** 最后一个MD行情消息 */
	private MD MD;
	/** 是否是历史记录 */
	private boolean history;
	
	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}
	
	/**
	 * 构造函数
	 */
	public Bar(){}

	/**
	 * 构造函数
	 * 
	 * @param high
	 *            the highest value of Bar
	 * @param low
	 *            the lowest value of Bar
	 * @param open
	 *            the first value of Bar
	 * @param close
	 *            the last value of Bar
	 */
	public Bar(double high, double low, double open, double close) {
		// Fields not set here keep their defaults: zero volume and open interest, status 0
		// (STATUS_BEGIN), and no cycle or timestamp.
		this.high = high;
		this.low = low;
		this.open = open;
		this.close = close;
	}

	/**
	 * 开始时间
	 * 
	 * @return 开始时间
	 */
	public Date getBeginTime() {
		// The begin time is stored as the inherited timeStamp, so setTimeStamp and setBeginTime
		// change the same value.
		return this.getTimeStamp();
	}

	/**
	 * 设置开始时间
	 * 
	 * @param beginTime
	 *            开始时间
	 */
	public void setBeginTime(Date beginTime) {
		this.setTimeStamp(beginTime);
	}

	/**
	 * 结束时间
	 * 
	 * @return 结束时间
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * 设置结束时间
	 * 
	 * @param endTime
	 *            结束时间
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * 成交数量
	 * 
	 * @return 成交数量
	 */
	public int getVol() {
		return vol;
	}

	/**
	 * 设置成交数量
	 * 
	 * @param vol
	 *            成交数量
	 */
	public void setVol(int vol) {
		this.vol = vol;
	}

	/**
	 * 最近一次成交的数量
	 * 
	 * @return 最近一次成交的数量
	 * @deprecated
	 */
	@Deprecated
	public int getLatestVol() {
		return latestVol;
	}

	/**
	 * 设置最近一次成交的数量
	 * 
	 * @param latestVol
	 *            最近一次成交的数量
	 * @deprecated
	 */
	@Deprecated
	public void setLatestVol(int latestVol) {
		this.latestVol = latestVol;
	}

	/**
	 * 总持仓量
	 * 
	 * @return 总持仓量
	 */
	public int getOpenInt() {
		return openInt;
	}

	/**
	 * 设置总持仓量
	 * 
	 * @param openInt
	 *            总持仓量
	 */
	public void setOpenInt(int openInt) {
		this.openInt = openInt;
	}

	/**
	 * BAR状态, STATUS_XXX
	 * 
	 * @return BAR状态
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置BAR状态
	 * 
	 * @param status
	 *            BAR状态
	 */
	public void setStatus(int status) {
		// The value is not checked against the STATUS constants; any int is accepted.
		this.status = status;
	}

	/**
	 * 最高价
	 * 
	 * @return 最高价
	 */
	public double getHigh() {
		return high;
	}

	/**
	 * 设置最高价
	 * 
	 * @param high
	 *            最高价
	 */
	public void setHigh(double high) {
		this.high = high;
	}

	/**
	 * 最低价
	 * 
	 * @return 最低价
	 */
	public double getLow() {
		return low;
	}

	/**
	 * 设置最低价
	 * 
	 * @param low
	 *            最低价
	 */
	public void setLow(double low) {
		this.low = low;
	}

	/**
	 * 开盘价
	 * 
	 * @return 开盘价
	 */
	public double getOpen() {
		return open;
	}

	/**
	 * 设置开盘价
	 * 
	 * @param open
	 *            开盘价
	 */
	public void setOpen(double open) {
		this.open = open;
	}

	/**
	 * 收盘价
	 * 
	 * @return 收盘价
	 */
	public double getClose() {
		return close;
	}

	/**
	 * 设置收盘价
	 * 
	 * @param close
	 *            收盘价
	 */
	public void setClose(double close) {
		this.close = close;
	}

	/**
	 * 涨跌
	 * 
	 * @return 涨跌
	 */
	public double getPriceChange() {
		return priceChange;
	}

	/**
	 * 设置涨跌
	 * 
	 * @param priceChange
	 *            涨跌
	 */
	public void setPriceChange(double priceChange) {
		this.priceChange = priceChange;
	}

	/**
	 * 涨跌比率
	 * 
	 * @return 涨跌比率
	 */
	public double getPriceChangeRate() {
		return priceChangeRate;
	}

	/**
	 * 设置涨跌比率
	 * 
	 * @param priceChangeRate
	 *            涨跌比率
	 */
	public void setPriceChangeRate(double priceChangeRate) {
		this.priceChangeRate = priceChangeRate;
	}

	/**
	 * 获取BAR周期
	 * 
	 * @return BAR周期
	 */
	public BarCycle getBarCycle() {
		return barCycle;
	}

	/**
	 * 设置BAR周期
	 * 
	 * @param barCycle BAR周期
	 */
	public void setBarCycle(BarCycle barCycle) {
		this.barCycle = barCycle;
		// Keeps contractCode and contract in line with the cycle's code. A null cycle also clears
		// the contract code.
		this.setContractCode(barCycle == null ? null : barCycle.getContractCode());
	}

	/**
	 * BAR索引
	 * 
	 * @return BAR索引
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置BAR索引
	 * 
	 * @param index BAR索引
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 获取行情数据
	 * 
	 * @return md 行情数据
	 */
	public MD getMD() {
		return MD;
	}

	/**
	 * 设置行情数据
	 * 
	 * @param md 行情数据
	 */
	public void setMD(MD md) {
		this.MD = md;
	}

	/**
	 * 更新涨跌
	 */
	public Bar updatePriceChange() {
		// Example: open 10.0 and close 10.5 give a change of 0.5 and a rate of 5.0, which is a
		// percentage.
		priceChange = close - open;
		// When open is 0, the rate keeps its previous value instead of dividing by zero.
		if (open != 0) {
			priceChangeRate = (close - open) / open * 100;
		}
		return this;
	}

	/**
	 * 是否开始
	 * 
	 * @return 是否开始
	 */
	public boolean isBeginning() {
		return this.status == Bar.STATUS_BEGIN;
	}

	/**
	 * 是否结束
	 * 
	 * @return 是否结束
	 */
	public boolean isFinished() {
		return this.status == Bar.STATUS_END;
	}

	/**
	 * Leaves out endTime. toFullString includes it but leaves out latestVol and history.
	 */
	public String toString() {
		return "Bar@" + id + 
                " [barCycle=" + barCycle + "(" + actualContractCode + ")" +
                ", index=" + index +
                ", status=" + status +
                ", startTime=" + formatTimestamp(this.timeStamp) +
                ", high=" + high +
                ", low=" + low +
                ", open=" + open +
                ", close=" + close +
                ", vol=" + vol +
                ", latestVol=" + latestVol +
                ", openInt=" + openInt +
                ", pc(" + priceChange + "," + priceChangeRate + "%)" +
                ", history=" + this.history +
                "]";
	}

	/**
	 * 完整字符串
	 * 
	 * @return 完整字符串
	 * @see java.lang.Object#toString()
	 * @deprecated
	 */
	@Deprecated
	public String toFullString() {
		return "Bar@" + id + 
                " [barCycle=" + barCycle + "(" + actualContractCode + ")" +
                ", index=" + index +
                ", status=" + status +
                ", startTime=" + formatTimestamp(this.timeStamp) +
                ", endTime=" + formatTimestamp(this.endTime) +
                ", high=" + high +
                ", low=" + low +
                ", open=" + open +
                ", close=" + close +
                ", vol=" + vol +
                ", openInt=" + openInt +
                ", pc(" + priceChange + "," + priceChangeRate + "%)"+
                "]";
	}

	/**
	 * 比较KLine的顺序。先比较时间戳，再比较周期。
	 * 
	 * @param o o
	 * 
	 * @return 比较结果
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Bar o) {
		// Throws NullPointerException if either bar has no timestamp. Bars with equal timestamps
		// are then ordered by cycle, which must not be null on this bar.
		int r = this.timeStamp.compareTo(o.timeStamp);
		return r == 0 ? barCycle.compareTo(o.barCycle) : r;
	}

    /**
     * 克隆对象
     * 
     * @return 克隆对象
     */
	public Bar clone() {
    	// Shallow copy: it shares barCycle, MD, both dates and the id with the original. Call
    	// resetID for a distinct id.
    	return (Bar) super.clone();
    }
}
