/*
 * Shared trading codes: position and order direction, open/close types, hedge flags, order types,
 * exchange market-order variants and option-order codes. Static converters map some of these codes
 * to and from the values named XSpeed and XSST. The private constructor keeps the class from being
 * instantiated.
 */
package com.lanlazo.stp.trader;

/**
 * 文件名：Constants.java
 *
 * 功能说明：交易常量池
 */
public class Constants {

	/**
	 * 资金不足
	 */
	@Deprecated
	public static final String ERROR_ID_INSUFFICIENT_MONEY = "31";

	/**
	 * 平仓持仓不足
	 */
	@Deprecated
	public static final String ERROR_ID_OVER_CLOSE_POSITION = "30";

	/**
	 * 平今持仓不足
	 */
	@Deprecated
	public static final String ERROR_ID_OVER_CLOSETODAY_POSITION = "50";

	/**
	 * 平昨持仓不足
	 */
	@Deprecated
	public static final String ERROR_ID_OVER_CLOSEYESTERDAY_POSITION = "51";

	/**
	 * 默认子策略号
	 */
	public static final String DEFAULT_SUB_STRATEGY_ID = "#D";

	/**
	 * Direction pairs use +1 and -1; OPEN/CLOSE, LONG/SHORT and BUY/SELL share these same numbers,
	 * so the ints alone cannot tell the pairs apart.
	 */
	public static final int OPEN = 1;
	public static final int CLOSE = -1;

	public static final int LONG = 1;
	public static final int SHORT = -1;
	
	public static final int BUY = 1;
	public static final int SELL = -1;
	
	/**
	 * Only open, close-today and close-yesterday are named here; convertStockOCTypeToXSpeed also
	 * treats 1 as an opening type.
	 */
	public static final int OC_TYPE_OPEN = 0;//开仓
	public static final int OC_TYPE_CLOSETODAY = 3;//平今
	public static final int OC_TYPE_CLOSEYESTERDAY = 4;//平昨
	
	public static final String HF_SPECULATION = "1";
	public static final String HF_ARBITRAGE = "2";
	public static final String HF_HEDGE = "3";
	
	public static final String DF_NON_AUTO = "1";
	public static final String DF_AUTO = "2";
	/**
	 * 报单类型:限价委托.
	 */
	public static final String OT_LMT = "1";
	/**
	 * 报单类型:市价
	 */
	public static final String OT_MKT = "2";
	/**
	 * 报单类型:套利委托
	 */
	public static final String OT_ARB = "4";

	//======上海(SH_XX) 
	/**
	 * 上海市价委托 : 最优五档即时成交,剩余委托金额 撤销
	 */
	public static final String SH_MKT_C = "11";
	/**
	 * 上海市价委托 : 剩余转限价
	 */
	public static final String SH_MKT_L = "12";

	//======深证(SZ_XX)
	/**
	 * 深证市价委托 : 即时成交,剩余转限价
	 */
	public static final String SZ_MKT_A = "101";
	/**
	 * 深证市价委托 : 最优五档即时成交,剩余转限价
	 */
	public static final String SZ_MKT_B = "102";
	/**
	 * 深证市价委托 : 最优五档即时成交,剩余撤销
	 */
	public static final String SZ_MKT_C = "103";
	/**
	 * 深证市价委托 : 全额成交,否则撤销
	 */
	public static final String SZ_MKT_FC = "104";
	/**
	 * 深证市价委托 : 即时成交,剩余转限价
	 */
	public static final String SZ_MKT_AC = "105";

	public static final String OA_NONE = "0";
	public static final String OA_FAK = "1";
	//全部成交否则撤销
	public static final String OA_FOK = "2";
	
	public static final String USER_ROLE_NORMAL = "1";//普通用户
	public static final String USER_ROLE_ADMINISTRATOR = "9";//管理员

	/**
	 * 只开
	 */
	public static final int OC_OPTION_OPENONLY = 1;
	/**
	 * 只平
	 */
	public static final int OC_OPTION_CLOSEONLY = -1;
	/**
	 * 开平都可以
	 */
	public static final int OC_OPTION_OPENANDCLOSE = 0;
	/**
	 * 自定义策略
	 */
	public static final int STRATEGY_TYPE_CUSTOM = 90;

	/**
	 * 自动计算
	 */
	public static final int ACTIVE_JUDGE_MODE_AUTO = 0;
	/**
	 * 手动确认
	 */
	public static final int ACTIVE_JUDGE_MODE_MANUAL = 1;

	/**
	 * BP买最优
	 */
	public static final String DIFF_FOR_BP = "BP";

	/**
	 * AP卖最优
	 */
	public static final String DIFF_FOR_AP = "AP";

	//宝鼎-备兑开仓订单类型
	/**
	 * 非备兑
	 */
	public static final int SOP_NONCOVERED = 0;
	/**
	 * 备兑
	 */
	public static final int SOP_COVERED = 1;
	/**
	 * 备兑优先
	 */
	public static final int SOP_COVERPRIORITY = 2;

//------------------------------------------------------------------------------------------------
	/**
	 * 宝鼎-交易所代码[上海]
	 */
	public static final String SOP_EXCHANGEID_SH = "SH";
	/**
	 * 宝鼎-交易所代码[深圳]
	 */
	public static final String SOP_EXCHANGEID_SZ = "SZ";
//------------------------------------------------------------------------------------------------
    /**
     * 宝鼎-委托密码：一般委托
     */
    public static final String SOP_GENERALORDER = "0";
    /**
     * 宝鼎-委托密码：手工开仓（权利方、自设备兑）
     */
    public static final String SOP_MANUALOPENORDER = "1";
    /**
     * 宝鼎-委托密码：行情触发（包括逆行追入）
     */
    public static final String SOP_QUOTETRIGGERORDER = "2";
    /**
     * 宝鼎-委托密码：自动开仓
     */
    public static final String SOP_AUTONORDER = "8";


	private Constants() {
	}
	
	/**
	 * 
	 * @param dir 1:长  -1：短
	 * @return 1，2
	 */
	public static int convertDirToXSpeed(int dir) {
		// Any value other than LONG, SHORT and 0 included, maps to 2.
		if (dir == LONG) return 1;
		else return 2;
	}
	public static int convertDirFromXSpeed(int dir) {
		// 1 maps back to LONG (1); any other value returns -1.
		if (dir == 1) return LONG;
		else return CLOSE;
	}
	/**
	 * 
	 * @param ocType 开仓0  平今3  平昨4
	 * @return 1(O) 4(CT) 2(C)
	 */
	public static int convertOCTypeToXSpeed(int ocType) {
		// Open gives 1, close-today gives 4, and anything else gives 2; the reverse method maps 2
		// to close-yesterday, so an unknown type such as 5 comes back as 4.
		if (ocType == OC_TYPE_OPEN) return 1;
		else if (ocType == OC_TYPE_CLOSETODAY) return 4;
		else return 2;
	}
	public static int convertOCTypeFromXSpeed(int ocType) {
		if (ocType == 1) return OC_TYPE_OPEN;
		else if (ocType == 4) return OC_TYPE_CLOSETODAY;
		else return OC_TYPE_CLOSEYESTERDAY;	
	}
	public static int convertStockOCTypeToXSpeed(int ocType) {
		// Types 0 and 1 give 1; every other type gives 2.
		if (ocType == 0 || ocType == 1) return 1;
		else return 2;
	}
	/**
	 * 
	 * @param hf
	 * @return 0(S) 2(A) 1(H)
	 */
	public static String convertHFToXSpeed(String hf) {
		// hf must not be null, since equals is called on it; speculation "1" gives "0", arbitrage
		// "2" gives "2", and hedge "3" or any unknown flag gives "1", which the reverse method
		// turns back into "3".
		if (hf.equals(HF_SPECULATION)) return "0";
		else if (hf.equals(HF_ARBITRAGE)) return "2";
		else return "1"; //套保
	}
	
	public static String convertHFFromXSpeed(String hf) {
		if (hf.equals("0")) return HF_SPECULATION;
		else if (hf.equals("2")) return HF_ARBITRAGE;
		else return HF_HEDGE;
	}
	/**
	 * 
	 * @param exchangeCode
	 * @return SH/SZ
	 */
	
	public static String convertSTPEToXSpeed(String exchangeCode) {
		// Only "SSE" gives "SH"; every other value, null included, gives "SZ", because the literal
		// is on the left of equals.
		if("SSE".equals(exchangeCode)) return "SH";
		else return "SZ";		
	}
	/**
	 * 委托类型转换为XSST可识别的类型
	 * @param orderType
	 * @return
	 */
	public static String converOrderTypeToXSST(String orderType) {
		// Limit "1" gives "0", SH_MKT_C "11" gives "1", SH_MKT_L "12" gives "2"; any other type,
		// e.g. SZ_MKT_A "101", is returned unchanged, and null throws NullPointerException.
		if (orderType.equals(OT_LMT)) return "0";
		else if (orderType.equals(SH_MKT_C)) return "1";
		else if (orderType.equals(SH_MKT_L)) return "2";
		else return orderType;
	}
}
