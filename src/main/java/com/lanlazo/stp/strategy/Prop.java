/*
 * Holds string keys for order and strategy properties, such as remarks, stop loss, position
 * limits, routing and auto start and stop times. Each constant is a plain dotted string, and
 * lookups compare the string value rather than the constant name. For example, ORDER_MATCHER_ORDER
 * resolves to "order.matcher.deal". The private constructor blocks instantiation, so the class
 * serves only as a namespace for these constants.
 */
package com.lanlazo.stp.strategy;

public class Prop {
	/**
	 * 订单指令备注
	 */
	public final static String	ORDER_REMARK	= "order.remark";
	/**
	 * 自定订单类别
	 */
	public final static String	ORDER_CUSTOM_CATEGORY	= "order.custom.category";
	/**
	 * 一组指令的唯一标识
	 */
	public final static String	POSITION_SN	= "position.sn";
	/**
	 * 发起询价的指令ID
	 */
	public final static String	ORDER_ENQUIRY_ID	= "order.enquiry.id";
	
	/**
	 * 止损指令
	 */
	public final static String	ORDER_STOP_LOSS = "order.stop.loss";
	/**
	 * 快速成交因子
	 */
	public final static String  ORDER_FAST_DEAL_FACTOR = "order.fast.deal.factor";
	/**
	 * 持仓上限
	 */
	public final static String  POS_UPPER_LIMIT = "pos.upper.limit";
	
	/**
	 * 收盘前撤单
	 */
	public final static String CANCEL_ORDER_BEFORE_CLOSE = "cancel.order.before.close";
	
	/**
	 * 自定义平仓价，超过此平仓价就真正平仓
	 */
	public final static String CLOSE_OVER_LIMIT = "close.over.limit";
	
	/**
	 * 是否释放已经完成的订单
	 */
	public final static String RELEASE_FINISHED_ORDER = "release.finished.order";
	/**
	 * 是否支持自成交
	 */
	public final static String	ORDER_SELF_DEAL	= "order.self.deal";
	/**
	 * 是否允许查询历史
	 */
	public final static String QUERY_HISTORY = "query.history";
	/**
	 * 订单路由
	 */
	public final static String	ORDER_ROUTER	= "order.router";
	/**
	 * 是否允许参与stp之间委托成交
	 */
	public final static String	ORDER_MATCHER_ORDER	= "order.matcher.deal";
	
	/**
	 * 自动启动时间
	 */
	public final static String	AUTO_START_TIME	= "auto.start.time";
	/**
	 * 自动停止时间
	 */
	public final static String	AUTO_STOP_TIME	= "auto.stop.time";
	/**
	 * 启动时是否校验行情
	 */
	public final static String	VALIDATE_MD	= "validate.md";


	private Prop(){}
}
