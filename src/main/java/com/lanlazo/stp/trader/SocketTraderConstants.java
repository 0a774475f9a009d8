/*
 * Holds the shared constants for the socket trader protocols: separators and a line ending for
 * building and splitting command text, integer operation codes for several counter protocols, and
 * the string field names and six-digit function codes of a head/body/record message layout.
 * Nothing here holds logic or state. Because final int and String fields are compile-time
 * constants, callers get inlined copies, so a changed value reaches them only after they are
 * recompiled.
 */
package com.lanlazo.stp.trader;

public class SocketTraderConstants {
    /**
     * Unlike every other field here it is not final, so callers read its current value at run time
     * instead of an inlined copy.
     */
    public static String  CHARSET_UTF8                = "UTF-8";   //UTF-8
    
    /**
     * Three separator characters of different rank; text placed between them must not contain the
     * same character, or splitting on it yields extra fields.
     */
    public static final String CMD_SEP = "|";
    public static final String CMD_SEP_2ND = ",";
    public static final String CMD_SEP_3ND = ":";
    /**
     * The two-character CR LF sequence named as the command tail; a reader splitting on it needs
     * both characters, so a bare line feed does not match.
     */
    public static final String CMD_TAILED = "\r\n";
    
    // send J2C op_id
    public static final int J2C_ORDER_REQUEST              = 21;
    /**
     * The J2C codes sent and the C2J codes received overlap, with 30, 31, 35, 51 and 52 in both
     * groups, so a code identifies a message only together with its direction.
     */
    public static final int J2C_ORDER_CANCEL               = 22;
    public static final int J2C_CAPITAL_QUERY              = 30;
    public static final int J2C_POSITION_QUERY             = 31;
    public static final int J2C_EAC_QUERY                  = 35;
    public static final int J2C_SUB_ORDER                  = 41;
    public static final int J2C_UNSUB_ORDER                = 42;
    public static final int J2C_CAPITAL_LOGIN              = 51;
    public static final int J2C_CAPITAL_LOGOUT             = 52;
    
    // recv C2J op_id
    public static final int C2J_COUNTER_STATUS             = 7;
    public static final int C2J_EXCHANGE_CLOCK             = 8;
    public static final int C2J_ORDER_RESULT               = 25;
    public static final int C2J_ORDER_DEAL                 = 26;
    public static final int C2J_ORDER_CANCEL               = 27;
    public static final int C2J_ORDER_ERROR                = 28;
    public static final int C2J_CAPITAL                    = 30;
    public static final int C2J_POSITION                   = 31;
    public static final int C2J_EAC_LIST                   = 35;
    public static final int C2J_CAPITAL_LOGIN_RESULT       = 51;
    public static final int C2J_CAPITAL_LOGOUT_RESULT      = 52;
    
    /**
     * The XSpeed codes 1021, 1022, 1030, 1031, 1035, 1051 and 1052 are the J2C codes of the same
     * names plus 1000, for example order request 21 becomes 1021, while the pushed results 25, 26
     * and 27 keep the same values as the C2J codes.
     */
    public static final int XSPEED_KEEP_ALIVE                     = 1000;  //与交易终端通信心跳
    public static final int XSPEED_CHECK_VERSION                  = 1002;  //交易引擎版本校验
    public static final int XSPEED_ORDER_REQUEST                  = 1021;  //用户交易委托请求（投机）
    public static final int XSPEED_ORDER_CANCEL                   = 1022;  //用户交易委托撤单请求（投机）
	public static final int XSPEED_ORDER_CANCEL_ALL               = 1222;  //用户交易委托全部撤单请求（投机）
    public static final int XSPEED_ORDER_STATUS                   = 1023;  //用户交易报单请求结果（投机）
    public static final int XSPEED_ORDER_CANCEL_RSP               = 1024;  //用户交易委托撤单应答
    public static final int XSPEED_ORDER_STATUS_EXCHANGE          = 25;    //用户交易报单请求结果（交易所返回[投机]）
    public static final int XSPEED_ORDER_DEAL                     = 26;    //用户交易成交回报
    public static final int XSPEED_ORDER_CANCEL_RESULT            = 27;    //用户交易委托撤单结果
    public static final int XSPEED_ORDER_ERROR_EXCHANGE           = 1028;  //用户交易报单冲击风控服务结果（交易所返回[投机]）
    public static final int XSPEED_CAPITAL_QUERY                  = 1030;  //用户资金查询
    public static final int XSPEED_POS_QUERY                      = 1031;  //用户持仓信息查询
    public static final int XSPEED_EAC_QUERY                      = 1035;  //用户其他帐号信息查询（股指）
    public static final int XSPEED_API_CONT_QUERY                 = 1034;  //API接口支持合约查询
    public static final int XSPEED_CONT_QUERY                     = 1036;  //账号支持合约查询（现货）
    @Deprecated
    public static final int XSPEED_POS_DETAIL_QUERY               = 1041;  //用户详细持仓信息查询
    public static final int XSPEED_ACCOUNT_LOGIN                  = 1051;  //用户帐号登入
    public static final int XSPEED_ACCOUNT_LOGOUT                 = 1052;  //用户帐号登出
    /**
     * Enquiry codes pair up 1000 apart, such as 1120 with 120, 1121 with 121 and 1122 with 122;
     * 1130, 1221, 123 and 223 have no such partner in this group.
     */
    public static final int XSPEED_SUB_ENQUIRY                    = 1120;  //订阅询价消息
    public static final int XSPEED_ENQUIRY_NOTIFY                 = 120;   //做市商向订阅者发送询价通知
    public static final int XSPEED_UNSUB_ENQUIRY                  = 1130;  //取消订阅询价消息
    public static final int XSPEED_ENQUIRY_ORDER                  = 1221;  //订阅者向做市商发送限价委托请求
    public static final int XSPEED_ENQUIRY_ORDER_STATUS           = 223;   //做市商通知订阅者限价委托请求状态
    public static final int XSPEED_ANSWER_ORDER                   = 1121;  //做市商向订阅者发送应价委托请求
    public static final int XSPEED_ANSWER_ORDER_STATUS            = 121;   //通知做市商应价委托请求状态
    public static final int XSPEED_ANSWER_ORDER_CANCEL            = 1122;  //做市商向订阅者发送应价委托撤单请求
    public static final int XSPEED_ANSWER_ORDER_DEAL_RESULT       = 123;   //应价委托请求成功成交结果通知
    public static final int XSPEED_ANSWER_ORDER_CANCEL_RESULT     = 122;   //应价委托撤单请求成功结果通知
    
    /**
     * The heartbeat equals XSPEED_KEEP_ALIVE at 1000, while the other codes of this group lie
     * between 10002 and 40042 and collide with none of the XSpeed codes above.
     */
    public static final int SO_TRADE_HEARTBEAT = 1000;  //心跳
    public static final int SO_TRADE_CONNECT = 10002;   //建立连接 
    public static final int SO_TRADE_ACCOUNT_LOGIN = 10301;   //登录 
    public static final int SO_TRADE_ACCOUNT_LOGOUT = 10302;  //登出
    public static final int SO_TRADE_ORDER = 40001;  //实时报单请求
    public static final int SO_TRADE_ORDER_STATUS = 40041;  //实时报单回报
    public static final int SO_TRADE_ORDER_DEAL = 40040;  //实时成交回报
    public static final int SO_TRADE_ORDER_CANCEL_RESULT = 40042;  //报单已撤单回报
    public static final int SO_TRADE_POSITION_QUERY = 40025;  //股票持仓查询
    public static final int SO_TRADE_CUSTOMER_QUERY = 40021;  //客户信息返回
    public static final int SO_TRADE_SHAREHOLDER_QUERY = 40024;  //股东查询返回
    public static final int SO_TRADE_CAPITAL_QUERY = 40023;  //资金查询
    public static final int SO_TRADE_CONT_QUERY = 38030;  //合约查询
    
    public static final int STOCK_TRADE_ORDER = 20001;  //批量报单请求信息 1021 替
    public static final int STOCK_TRADE_ORDER_STATUS = 65;  //批量报单请求回送信息 25 替
    public static final int STOCK_TRADE_ORDER_DEAL = 64;  //实时成交回报信息 26 替
    public static final int STOCK_TRADE_ORDER_CANCEL = 20021;  //批量撤单请求 1022 替
    public static final int STOCK_TRADE_ORDER_CANCEL_RESULT = 66;  //批量撤单结果 27 替
    public static final int STOCK_TRADE_CAPITAL_QUERY = 30002;  //资金查询 30 替
    public static final int STOCK_TRADE_POSITION_QUERY = 30004;  //持仓查询 31 替
    public static final int STOCK_TRADE_CONT_QUERY = 34101;  //交易客户指定品种可交易手数 1036 替
    public static final int STOCK_STATIC_CONT_QUERY = 34102;  //登录后查询交易品种静态数据信息 1034 替
    public static final int SPOT_CONT_QUERY = 65;  //现货合约查询
    
    public static final String SGE_SPOT = "spot"; //现货
    public static final String SGE_FORWARD = "forward";//远期
    public static final String SGE_DEFER = "defer"; //延期
    
    /**
     * 报文结构节点
     * */
    public static final String REQUEST = "request";
    /**
     * Node names of the message structure, compared as exact text, so their case must match what
     * the peer sends.
     */
    public static final String HEAD = "head";
    public static final String BODY = "body";
    public static final String RECORD = "record";
    /**
     * GBK charset name, distinct from CHARSET_UTF8 at the top; encoding text with one and decoding
     * it with the other garbles non-ASCII text such as Chinese.
     */
    public static final String CHARTSET = "GBK";
    /**
     * Kept as a String because the code begins with letters, so any comparison with a response
     * code has to be string equality.
     */
    public static final String RSPSUCCESSCODE = "HJ0000";

    /**
     * 报文头字段
     * */
    public static final String HEADEXCHCODE 	 = "h_exch_code"; //交易所代码
    public static final String HEADBANKNO       = "h_bank_no"; //银行编号
    public static final String HEADACCCOUTID         = "h_user_id"; //登录ID
    public static final String HEADBRANCHID   = "h_branch_id"; //分支机构号
    public static final String HEADFACTDATE   = "h_fact_date"; //交易日期
    public static final String HEADFACTTIME    = "h_fact_time"; //交易时间
    public static final String HEADEXCHDATE     = "h_exch_date"; //交易所日期
    public static final String HEADSN               ="h_serial_no";//发送序列号
    public static final String HEADRSPCODE         = "h_rsp_code"; //返回码
    public static final String HEADRSPMSG         = "h_rsp_msg";//错误信息
    /**
     * Function codes from here on are six-digit strings used as text; two constants may read alike
     * yet differ in code, as SGE_SPOT_CAPITAL_QRY uses 102001 and ETF_FUND_QRY uses 451001, though
     * both are commented as capital queries.
     */
    public static final String HEART_BEAT         = "190201";//心跳
    public static final String ACCOUNT_LOGIN         = "800101";//登录
    public static final String CHANGE_PWD         = "202201";//修改密码
    public static final String BANK_NO_QRY         = "208801";//交易银行

    public static final String SIGN_BANK_NO_QUY         = "302401";//转账银行查询
    public static final String SHORT_BANK_QRY         = "302501";//短线银行查询
    public static final String SGE_SPOT_CAPITAL_QRY         = "102001";//资金查询
    public static final String SGE_SPOT_POSITIONS_QRY         = "102002";//持仓列表
    public static final String SGE_SPOT_POSITIOND_QRY         = "102003";//持仓明细列表
    public static final String SYS_PARAM_QRY         = "903001";//系统参数查询
    public static final String ORDER_INSERT         = "400101";//下单
    public static final String ORDER_CANCEL         = "406101";//撤单
    public static final String DEFER_CLOSE_CALC         = "407101";//延期参数查询
    public static final String IN_OUT_FUND         = "302101";//转账
    public static final String FORCE_CLOSE_QRY           ="306901";//强平比率查询
    public static final String RISK_QRY             ="309901";//风险查询
    public static final String ETF_FUND_QRY          = "451001";//资金查询
    public static final String ETF_BIND_QRY          = "453001";//账号绑定查询
    public static final String ETF_SUBSCRIPTION       ="455001";//交互式申赎
    public static final String ETF_SUBSCRIBE      ="455101";//ETF申购
    public static final String ETF_REDEEM       ="455201";//ETF赎回
    public static final String ETF_ORDER_QRY       ="600211";//今日委托查询
    public static final String HIST_ETF_ORDER_QRY       ="600212";//历史委托查询
    public static final String TODAY_ETF_DEAL_QRY       ="600213";//今日申购赎回成交回报查询
    public static final String HIST_ETF_DEAL_QRY       ="600214";//历史申购赎回成交回报信息
    public static final String HIST_ETF_FUND_QRY       ="600215";//历史ETF资金流水查询
    /**
     * 现货相关
     * */
    public static final String SPOT_CMD_SEP = "#";
    /**
     * '##' is two SPOT_CMD_SEP characters, so splitting on '#' first turns each '##' into an empty
     * field; split on CMD_SEP_DOUBLE before SPOT_CMD_SEP when both can occur.
     */
    public static final String CMD_SEP_DOUBLE ="##";
    public static final String CMD_SEP_EQUAL ="=";
    /**
     * HEART_SEND is a prefix of HEART_RTN, so a startsWith check for the sent text also matches
     * the reply; only exact equality tells them apart.
     */
    public static final String HEART_RTN ="ConnectTestSucceed";
    public static final String HEART_SEND ="ConnectTest";

    /**
     * 回报推送类型
     * */
     public static final String ON_RECV_DEFER_ORDER_RTN = "onRecvRtnDeferOrder";
     /**
      * Six push type names, pairing order, match and order-cancel returns for defer and spot; they
      * are matched as exact strings.
      */
     public static final String ON_RECV_SPOT_ORDER_RTN = "onRecvRtnSpotOrder";
     public static final String ON_RECV_DEFER_MATCH_RTN = "onRecvRtnDeferMatch";
     public static final String ON_RECV_SPOT_MATCH_RTN = "onRecvRtnSpotMatch";
    public static final String ON_RECV_SPOT_ORDER_CANCEL_RTN = "onRecvRtnSpotOrderCancel";
    public static final String ON_RECV_DEFER_ORDER_CANCEL_RTN = "onRecvRtnDeferOrderCancel";
}
