/*
 * Represents a Level 1 quote snapshot for one contract, extended with Level 2 open-interest
 * figures, historical high and low, depth arrays, and three filter flags. The public update(last)
 * runs three steps in a fixed order. First it fills five depth levels from the level-one bid and
 * ask when both depth arrays are empty. Next it recomputes the average trade price from cumulative
 * turnover and volume. Last it checks the quote against the contract's trading hours and the
 * previous quote. The two illegal flags are only ever set to true in this class, so an instance
 * that was flagged stays invalid.
 */
package com.lanlazo.stp.market;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;

public class MD extends AbstractMD{
	private static final long serialVersionUID = 1195520317263344798L;
	
	/**
	 * L1最新成交价
	 */
	private double latestPrice;
	/**
	 * L1开盘价
	 */
	private double open;
	/**
	 * L1最高价
	 */
	private double high;
	/**
	 * L1最低价
	 */
	private double low;
	/**
	 * L1成交量(累计)
	 */
	private int latestVol;
	/**
	 * L1持仓量(累计)
	 */
	private int openInt;
	/**
	 * L1收盘价(不是结算价)
	 */
	private double todayClosePrice;
	/**
	 * L1一档买价
	 */
	private double bidPrice1;
	/**
	 * L1一档买量
	 */
	private int bidVol1;
	/**
	 * L1一档卖价
	 */
	private double askPrice1;
	/**
	 * L1一档卖量
	 */
	private int askVol1;
	/**
	 * L1累计成交金额
	 */
	private double turnover;
	/**
	 * L1最新成交均价
	 */
	private double avgLatestPrice;
	/**
	 * L1昨日结算价
	 */
	private double preSettlementPrice;
	/**
	 * L1昨日收盘价
	 */
	private double yesterdayClosePrice;
	/**
	 * L1昨日持仓量
	 */
	private int yesterdayOpenInt;
	/**
	 * L1结算价
	 */
	private double settlementPrice;
	/**
	 * L1涨停板价
	 */
	private double upperLimitPrice;
	/**
	 * L1跌停板价
	 */
	private double lowerLimitPrice;
	/**
	 * L2最近一期主力合约涨仓增量
	 */
	private int l2MDLatestIncreasedVol;
	/**
	 * L2主力合约换月时旧主力合约初始持仓量
	 */
	private int l2MDInitOpenInt;
	/**
	 * L2主力合约累计涨仓
	 */
	private int l2MDOpenIntChange;
	/**
	 * L2合约最高价
	 */
	private double l2MDHighInHistory;
	/**
	 * L2合约最低价
	 */
	private double l2MDLowInHistory;
	
	/**
	 * L2多档买价
	 */
	private DepthMDItem[] l2MDBidArray = new DepthMDItem[0];
	/**
	 * L2多档卖价
	 */
	private DepthMDItem[] l2MDAskArray = new DepthMDItem[0];
	
	/*******************************Filter*************************************/
	private boolean special;
	/**
	 * Set by verify when the quote falls outside trading hours, except for the close-time tick, or
	 * when its timestamp is earlier than the previous quote's.
	 */
	private boolean illegalTime;
	/**
	 * Set by verify when the quote has the same timestamp as the previous one and identical
	 * level-one bid and ask prices and volumes.
	 */
	private boolean illegalDuplicate;
	
	@Override
	public String toString() {
		// getSimpleName makes a subclass print its own name. Only level-one fields appear here;
		// the depth arrays and Level 2 figures are left out.
		return this.getClass().getSimpleName()+"@"+id+" [合约=" + contractCode + "(" + actualContractCode + 
				"), 时间=" + formatTimestamp(timeStamp) 
				+ ", 买1=("+bidPrice1+","+bidVol1+")" 
				+ ", 卖1=("+askPrice1+","+askVol1+")" 
				+ ", 最新=" + latestPrice
				+ ", 成交量(累计)=" + latestVol
				+ ", 开收(" + open +","+ todayClosePrice+")"
				+ "]";
	}
	
	/**
	 * @return 当前行情是否有效
	 */
	public boolean isValid(){
		// special is tested too, so a quote marked special counts as invalid even though verify
		// skips every check for it.
		if(!special&&!illegalTime&&!illegalDuplicate) return true;
		return false;
	}
	
	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean isSpecial) {
		this.special = isSpecial;
	}
	
	/**
	 * @return L1最新成交价
	 */
	public double getLatestPrice() {
		return latestPrice;
	}

	/**
	 * @param latestPrice the latestPrice to set<br><strong>注意：L1最新成交价而不是成交均价</strong>
	 */
	public void setLatestPrice(double latestPrice) {
		this.latestPrice = latestPrice;
	}
	
	/**
	 * @return L1昨结算价
	 */
	public double getPreSettlementPrice() {
		return preSettlementPrice;
	}

	/**
	 * @param preSettlementPrice L1昨结算价
	 */
	public void setPreSettlementPrice(double preSettlementPrice) {
		this.preSettlementPrice = preSettlementPrice;
	}
	
	/**
	 * @return L1昨日收盘价
	 */
	public double getYesterdayClosePrice() {
		return yesterdayClosePrice;
	}

	/**
	 * @param yesterdayClosePrice L1昨日收盘价
	 */
	public void setYesterdayClosePrice(double yesterdayClosePrice) {
		this.yesterdayClosePrice = yesterdayClosePrice;
	}
	
	/**
	 * @return L1昨日持仓量
	 */
	public int getYesterdayOpenInt() {
		return yesterdayOpenInt;
	}

	/**
	 * @param yesterdayOpenInt L1昨日持仓量
	 */
	public void setYesterdayOpenInt(int yesterdayOpenInt) {
		this.yesterdayOpenInt = yesterdayOpenInt;
	}

	/**
	 * @return L1开盘价
	 */
	public double getOpen() {
		return open;
	}

	/**
	 * @param open L1开盘价
	 */
	public void setOpen(double open) {
		this.open = open;
	}

	/**
	 * @return L1成交量
	 */
	public int getLatestVol() {
		return latestVol;
	}

	/**
	 * @param latestVol L1成交量
	 */
	public void setLatestVol(int latestVol) {
		this.latestVol = latestVol;
	}

	/**
	 * @return L1持仓量
	 */
	public int getOpenInt() {
		return openInt;
	}

	/**
	 * @param openInt L1持仓量
	 */
	public void setOpenInt(int openInt) {
		this.openInt = openInt;
	}

	/**
	 * @return L1当日收盘价
	 */
	public double getTodayClosePrice() {
		return todayClosePrice;
	}

	/**
	 * @param todayClosePrice L1当日收盘价
	 */
	public void setTodayClosePrice(double todayClosePrice) {
		this.todayClosePrice = todayClosePrice;
	}
	
	/**
	 * @return L1结算价
	 */
	public double getSettlementPrice() {
		return settlementPrice;
	}
	
	/**
	 * @param settlementPrice L1结算价
	 */
	public void setSettlementPrice(double settlementPrice) {
		this.settlementPrice = settlementPrice;
	}
	
	/**
	 * @return L1一档买价
	 */
	public double getBidPrice1() {
		return bidPrice1;
	}

	/**
	 * @param bidPrice1 L1一档买价
	 */
	public void setBidPrice1(double bidPrice1) {
		this.bidPrice1 = bidPrice1;
	}

	/**
	 * @return L1一档买量
	 */
	public int getBidVol1() {
		return bidVol1;
	}

	/**
	 * @param bidVol1 L1一档买量
	 */
	public void setBidVol1(int bidVol1) {
		this.bidVol1 = bidVol1;
	}

	/**
	 * @return L1一档卖价
	 */
	public double getAskPrice1() {
		return askPrice1;
	}

	/**
	 * @param askPrice1  L1一档卖价
	 */
	public void setAskPrice1(double askPrice1) {
		this.askPrice1 = askPrice1;
	}

	/**
	 * @return L1一档卖量
	 */
	public int getAskVol1() {
		return askVol1;
	}

	/**
	 * @param askVol1 L1一档卖量
	 */
	public void setAskVol1(int askVol1) {
		this.askVol1 = askVol1;
	}
	
	/**
	 * @return L1最新成交均价
	 */
	public double getAvgLatestPrice() {
		return avgLatestPrice;
	}

	/**
	 * @param avgLatestPrice L1最新成交均价
	 */
	public void setAvgLatestPrice(double avgLatestPrice) {
		this.avgLatestPrice = avgLatestPrice;
	}
	
	/**
	 * @return L1涨停板价
	 */
	public double getUpperLimitPrice() {
		return upperLimitPrice;
	}

	/**
	 * @param upperLimitPrice L1涨停板价
	 */
	public void setUpperLimitPrice(double upperLimitPrice) {
		this.upperLimitPrice = upperLimitPrice;
	}
	
	/**
	 * @return L1跌停板价
	 */
	public double getLowerLimitPrice() {
		return lowerLimitPrice;
	}

	/**
	 * @param lowerLimitPrice L1跌停板价
	 */
	public void setLowerLimitPrice(double lowerLimitPrice) {
		this.lowerLimitPrice = lowerLimitPrice;
	}
	
	/**
	 * @return L1最高价
	 */
	public double getHigh() {
		return high;
	}

	/**
	 * @param high L1最高价
	 */
	public void setHigh(double high) {
		this.high = high;
	}
	
	/**
	 * @return L1最低价
	 */
	public double getLow() {
		return low;
	}

	/**
	 * @param low L1最低价
	 */
	public void setLow(double low) {
		this.low = low;
	}

	/**
	 * @return L1累计成交金额
	 */
	public double getTurnover() {
		return turnover;
	}

	/**
	 * @param turnover L1累计成交金额
	 */
	public void setTurnover(double turnover) {
		this.turnover = turnover;
	}
	
	/**
	 * @return L2最近一期主力合约涨仓增量
	 */
	public int getL2MDLatestIncreasedVol() {
		return l2MDLatestIncreasedVol;
	}

	/**
	 * @param l2mdLatestIncreasedVol L2最近一期主力合约涨仓增量
	 */
	public void setL2MDLatestIncreasedVol(int l2mdLatestIncreasedVol) {
		l2MDLatestIncreasedVol = l2mdLatestIncreasedVol;
	}

	/**
	 * @return L2主力合约换月时旧主力合约初始持仓量
	 */
	public int getL2MDInitOpenInt() {
		return l2MDInitOpenInt;
	}

	/**
	 * @param l2mdInitOpenInt L2主力合约换月时旧主力合约初始持仓量
	 */
	public void setL2MDInitOpenInt(int l2mdInitOpenInt) {
		l2MDInitOpenInt = l2mdInitOpenInt;
	}

	/**
	 * @return L2主力合约累计涨仓
	 */
	public int getL2MDOpenIntChange() {
		return l2MDOpenIntChange;
	}

	/**
	 * @param l2mdOpenIntChange L2主力合约累计涨仓
	 */
	public void setL2MDOpenIntChange(int l2mdOpenIntChange) {
		l2MDOpenIntChange = l2mdOpenIntChange;
	}
	
	/**
	 * @return L2合约最高价
	 */
	public double getL2MDHighInHistory() {
		return l2MDHighInHistory;
	}

	/**
	 * @param l2MDHighInHistory L2合约最高价
	 */
	public void setL2MDHighInHistory(double l2MDHighInHistory) {
		this.l2MDHighInHistory = l2MDHighInHistory;
	}

	/**
	 * @return L2合约最低价
	 */
	public double getL2MDLowInHistory() {
		return l2MDLowInHistory;
	}

	/**
	 * @param l2MDLowInHistory L2合约最低价
	 */
	public void setL2MDLowInHistory(double l2MDLowInHistory) {
		this.l2MDLowInHistory = l2MDLowInHistory;
	}

	/**
	 * @return L2多档买价
	 */
	public DepthMDItem[] getL2MDBidArray() {
		return l2MDBidArray;
	}

	/**
	 * @param l2MDBidArray L2多档买价
	 */
	public void setL2MDBidArray(DepthMDItem[] l2MDBidArray) {
		this.l2MDBidArray = l2MDBidArray;
	}

	/**
	 * @return L2多档卖价
	 */
	public DepthMDItem[] getL2MDAskArray() {
		return l2MDAskArray;
	}
	
	/**
	 * @param l2MDAskArray L2多档卖价
	 */
	public void setL2MDAskArray(DepthMDItem[] l2MDAskArray) {
		this.l2MDAskArray = l2MDAskArray;
	}
	
	/**
	 * 无深度行情时，用一档行情补成5档
	 */
	private MD initEmptyDepthItems(){
		// The fill happens only when both sides are empty; if just one side has depth, neither
		// array is touched. Example: bid1 3500/10 and ask1 3501/4 with no depth give
		// buys[0]=(3500,10) and sells[0]=(3501,4). Levels 1 to 4 on each side become
		// default-constructed DepthMDItem objects.
		if(l2MDBidArray.length==0&&l2MDAskArray.length==0){
			int length = 5;
			DepthMDItem[] buys = new DepthMDItem[length];
			DepthMDItem[] sells = new DepthMDItem[length];
			for(int i=0;i<length;i++){
				// Every slot gets its own object before the first level is set, so no level in
				// either array is left null.
				buys[i] = new DepthMDItem();
				sells[i] = new DepthMDItem();
			}
			buys[0].setPrice(getBidPrice1());
			buys[0].setVol(getBidVol1());
			sells[0].setPrice(getAskPrice1());
			sells[0].setVol(getAskVol1());
			// The new arrays replace the empty ones, so a later call on this instance sees depth
			// and does not rebuild it.
			l2MDBidArray = buys;
			l2MDAskArray = sells;
		}	
		return this;
	}
	
	/**
	 * 按累计成交金额和成交量计算成交均价
	 */
	private MD updateAvgPrice(){
		// This step is skipped at zero volume, which avoids dividing by zero and leaves
		// avgLatestPrice at whatever it held before.
		if(getLatestVol()!=0){
			// The contract is looked up from the code here, while verify uses the inherited
			// contract field. Its category supplies the contract size and price factor.
			Contract contract = Contract.valueOf(getContractCode());
			Category category = contract.getCategory();
			// Example: turnover 3,500,000, volume 100, contract size 10 and price factor 1 give
			// 3,500,000/100/10/1 = 3500. Division runs left to right from the double turnover, so
			// every step is floating point.
			double tradeAvgPrice = getTurnover()/getLatestVol()/category.getContractSize().getSize()/category.getPriceFactor();
			avgLatestPrice = tradeAvgPrice;
		}
		return this;
	}
	
	private void verify(MD last){
		// A special quote bypasses all checks below, but isValid still rejects it through the
		// special flag.
		if(special) return;
		Time quotaTime = new Time(getTimeStamp());
		if(!contract.isInTradingTime(quotaTime)){
			// A quote outside trading hours is still accepted when it carries a closing price and
			// its time, cut to whole seconds, equals the contract's close time.
			if(getTodayClosePrice()!=0){
				// Subtracting the millisecond remainder truncates to the second. For example,
				// 54000123 and 54000987 both become 54000000, so a close tick a few milliseconds
				// off still matches.
				long t1 = contract.getCloseTime().getTime()-contract.getCloseTime().getTime()%1000;
				long t2 = quotaTime.getTime() - quotaTime.getTime()%1000;
				if(t1==t2){
					log.info("filterQuota.close:"+ this);
					return;
				}
			}
			log.info("filterQuota.notInTradingTime:"+ this);
			illegalTime = true;
			return;
		}
		// With no previous quote, only the trading-hours check applies.
		if(last==null) return;
		// A strictly later timestamp is accepted without comparing any content.
		if(getTimeStamp().getTime()>last.getTimeStamp().getTime()) return;
		// A quote older than the previous one is flagged, not discarded; it stays on the object
		// for isValid to report.
		if(getTimeStamp().getTime()<last.getTimeStamp().getTime()){
			log.info("filterQuota.timeBeforeLastTime:"+ this);
			illegalTime = true;
			return;
		}
		// equals ts
		if((getBidVol1()==last.getBidVol1()&& getBidPrice1()==last.getBidPrice1()) && (getAskVol1()==last.getAskVol1()&& getAskPrice1()==last.getAskPrice1())){
			log.info("filterQuota.contentsEquals:"+ this);
			illegalDuplicate = true;
			return;
		}
	}
	
	/**
	 * Depth filling and the average price run before verify, so even a quote that verify flags has
	 * its depth arrays and average price updated. The method returns this for chaining.
	 */
	public MD update(MD last){
		initEmptyDepthItems();
		updateAvgPrice();
		verify(last);
		return this;
	}
	
	@Override
	public MD clone() {
		return (MD) super.clone();
	}
}
