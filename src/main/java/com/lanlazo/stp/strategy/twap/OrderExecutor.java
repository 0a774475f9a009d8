package com.lanlazo.stp.strategy.twap;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.strategy.BaseStrategy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 单个算法交易执行器
 */
public class OrderExecutor {

	private static Log log = LogFactory.getLog(OrderExecutor.class); // 日志类
	private BaseStrategy strategy; // 报单所用策略
	private ParentsOrderResult order; // 自定义结构，算法交易结果(包含所有子单)
	private SubOrderResult subOrder; // 自定义结构，算法交易最小结构——子单(等于所有子子单)
	private SubOrderResult subSubOrder; // 自定义结构，算法交易最小结构——子子单
	private String contractCode; // 合约代码
	private int direction; // 买入/卖出
	private int offset; // 开仓/平仓
	private int tolerance; // 对价波动容忍度
	private ActiveIndex activeIndex; // 主动性指标记录器
	private PriceRecord priceRecord; // 算法交易价格记录器——最小单位
	private boolean firstMD = true; // 是否为第一次行情
	private Object[] extra; // 个性化参数
	
	/**
	 * Leaves strategy, activeIndex and priceRecord null. They must be set before run(), or run()
	 * throws.
	 */
	OrderExecutor(){};
	
	/**
	 * 单个算法交易信息封装类
	 * @param strategy 报单所用策略
	 * @param contractCode 合约代码
	 * @param direction 买入/卖出
	 * @param offset 开仓/平仓
	 * @param tolerance 对价波动容忍度
	 * @param extra 个性化参数
	 */
	OrderExecutor(BaseStrategy strategy, String contractCode, int direction, int offset, int tolerance, Object[] extra) {
		this.strategy = strategy;
		this.contractCode = contractCode;
		this.direction = direction;
		this.offset = offset;
		this.tolerance = tolerance;
		this.extra = extra;
		this.activeIndex = new ActiveIndex();
		this.priceRecord = new PriceRecord();
	}

	/**
	 * 将子单/子子单对象更新到运行器中，即更新成交信息
	 * @param order 算法交易母单对象
	 * @param subOrder 算法交易子单对象
	 * @param subSubOrder 算法交易子子单对象
	 */
	public void put(ParentsOrderResult order, SubOrderResult subOrder, SubOrderResult subSubOrder) {
		// Stores the references as given. run() calls changeDealVol on this same subSubOrder
		// object.
		this.order = order;
		this.subOrder = subOrder;
		this.subSubOrder = subSubOrder;
	}

	/**
	 * 单个算法交易执行器——最小单位
	 * @param market 合约行情对象
	 */
	public void run(MD market) {
		//获取剩余待成交数量
		int unDealVol = subSubOrder.getUnDealVol();
		// Nothing is left to fill, so no order is sent and neither record changes.
		if(0 == unDealVol) {
			return;
		}
		// Below 0.5 takes liquidity across depth levels. From 0.5 to 1.0 it rests at the first
		// level. Above 1.0, or NaN, nothing is sent.
		double active = getActiveIndex().getActiveIndex();
		// createBetterPrice throws RuntimeException when the filled average drifts past tolerance,
		// and this round is skipped with nothing recorded. Bad extra contents cause
		// NullPointerException or ClassCastException, which are skipped the same way. Other
		// Throwables are dropped too.
		try {
			// 主动性指标小于0.5
			if(active < 0.5) {
				log.info("主动子单");
				//处理主动单
				excutePositiveOrder(market, unDealVol); 
			} 
			// 主动性指标不小于0.5且不大于1.0
			else if(active >= 0.5 && active <= 1.0){
				log.info("被动子单");
				//处理被动单
				excuteNegativeOrder(market, unDealVol);
			} 
			// 主动性指标大于1
			else {
				log.info("主动性指标超出范围" );
			}
		} catch (RuntimeException e) {
			// 报单价格超出容忍度范围，跳过
			return;
		} catch (Throwable e) {
		}
	}

	/**
	 * 处理主动报单——单个算法交易执行器(最小单位)对象
	 * @param market 合约行情对象
	 * @param unDealVol
	 */
	private void excutePositiveOrder(MD market, int unDealVol, Object... extra) {
		int volTemp = unDealVol;
		int dealVol = 0;
		int priceCount = 0;
		double price = 0;
		DepthMDItem[] apItems= null;
		// direction 1 takes from the ask levels. Every other value takes from the bid levels.
		if (direction == 1) {
			apItems = market.getL2MDAskArray();// 盘口多档卖价
		} else {
			apItems = market.getL2MDBidArray();// 盘口多档买价
		}
		
		// Walks the levels best first, one order per level, until the volume is used or an empty
		// level is reached.
		for (DepthMDItem item : apItems) {
			// A zero-volume level ends the walk, and deeper levels are never used.
			if(0 == item.getVol()) {// 档位挂单量为0
				break;
			}
			if(volTemp <= 0) { // 剩余报单数量不大于0
				break;
			}
			double realPrice = createBetterPrice(contractCode, direction, item.getPrice(),subSubOrder.getAvgPrice(),subSubOrder.getMarketAvgPrice(),tolerance);
			price += realPrice;
			// Example: 7 left and the level holds 5, so 5 are sent. If all 5 fill, the next level
			// gets at most 2.
			int realVol =  volTemp < item.getVol()? volTemp:item.getVol();
			// Only the volume reported back is deducted, so any unfilled part rolls on to the next
			// level.
			int deal = strategy._twapOrder(contractCode, realVol, direction, offset, realPrice, 80, false);
			volTemp -= deal;
			dealVol += deal;
			priceCount++;
		}
		subSubOrder.changeDealVol(dealVol);
		// This is the plain mean of level prices, not weighted by volume: levels at 100 and 101
		// give 100.5. With no level used, priceCount is 0 and nothing is recorded.
		if(priceCount > 0) {
			priceRecord.incSubSubPrice(price/priceCount);
			priceRecord.incMarketPrice(market.getAvgLatestPrice());
		}
	}
	
	/**
	 * 处理被动报单——单个算法交易执行器(最小单位)对象
	 * @param market 合约行情对象
	 * @param unDealVol
	 */
	private void excuteNegativeOrder(MD market, int unDealVol, Object... extra) {
		double marketPrice = 0;
		// The passive order joins its own side: direction -1 rests at ask 1, any other value at
		// bid 1.
		if (direction == -1) {
			marketPrice = market.getAskPrice1();
		} else {
			marketPrice = market.getBidPrice1();
		}
		double realPrice = createBetterPrice(contractCode, direction, marketPrice,subSubOrder.getAvgPrice(),subSubOrder.getMarketAvgPrice(),tolerance);
		// Sends the whole remaining volume at a single price.
		int dealVol = strategy._twapOrder(contractCode, unDealVol, direction, offset, realPrice, 0, true);
		subSubOrder.changeDealVol(dealVol);
		// The price is recorded even when dealVol is 0.
		priceRecord.incSubSubPrice(realPrice);
		priceRecord.incMarketPrice(market.getLatestPrice());
	}

	/**
	 * 获取报单价格
	 * @param contractCode 合约代码
	 * @param direction 买入/卖出
	 * @param marketPrice 市场实时报单价格
	 * @param avgPrice 已成交子子单的平均价格
	 * @param marketAvgPrice 已成交子子单的合约市场价格平均值
	 * @param tolerance 对价波动容忍度
	 * @return 报单价格
	 */
	private double createBetterPrice(String contractCode, int direction, double marketPrice,double avgPrice,double marketAvgPrice, int tolerance) {
		
		//avgPrice为当前所有已成交子子单的平均价格，marketAvePrice为已成交子子单的合约市场价格的平均值
		//tolerance为价格波动容忍度
		if(!(0 != tolerance && 0 != marketAvgPrice)) {
			// No tolerance check is made when tolerance is 0 or no market average exists yet.
			return marketPrice;
		}
		//已成交平均价格与市场平均价格的偏离超过容忍跳数则不报单
		if (direction == 1) {

			// Example: market average 100, tick 0.2, tolerance 3 gives a limit of 100.6. A filled
			// average of 100.8 throws.
			if(avgPrice > (marketAvgPrice + tolerance * strategy.getMinMove(contractCode))) {
				log.info("多头超出价格范围");
				throw new RuntimeException();
			}
			// Reads the constructor's extra field, not this method's arguments. When extra[0] is
			// false, extra[1] caps the buy price.
			if(0 != extra.length) {
				if(!(boolean)extra[0]) {
					marketPrice = Math.min((double)extra[1], marketPrice);
				}
			}
		} else {
			// Mirror rule for sells: a filled average too far below the market average throws, and
			// extra[1] acts as a floor.
			if(avgPrice < (marketAvgPrice - tolerance * strategy.getMinMove(contractCode))) {
				log.info("空头超出价格范围");
				throw new RuntimeException();
			}
			if(0 != extra.length) {
				if(!(boolean)extra[0]) {
					marketPrice = Math.max((double)extra[1], marketPrice);
				}
			}
		}
		return marketPrice;
	}

	public void setOrder(ParentsOrderResult order) {
		this.order = order;
	}

	public ParentsOrderResult getOrder() {
		return order;
	}

	public SubOrderResult getSubOrder() {
		return subOrder;
	}

	public void setSubOrder(SubOrderResult subOrder) {
		this.subOrder = subOrder;
	}

	public SubOrderResult getSubSubOrder() {
		return subSubOrder;
	}

	public void setSubSubOrder(SubOrderResult subSubOrder) {
		this.subSubOrder = subSubOrder;
	}
	
	public void setActiveIndex(ActiveIndex activeIndex) {
		this.activeIndex = activeIndex;
	}
	
	public ActiveIndex getActiveIndex() {
		return activeIndex;
	}
	
	public void setPriceRecord(PriceRecord priceRecord) {
		this.priceRecord = priceRecord;
	}
	
	public PriceRecord getPriceRecord() {
		return priceRecord;
	}
	
	public void setFirstMD(boolean firstMD) {
		this.firstMD = firstMD;
	}
	
	public boolean isFirstMD() {
		return firstMD;
	}
}
