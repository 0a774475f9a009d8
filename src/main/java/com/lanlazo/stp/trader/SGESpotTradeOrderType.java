/*
 * Maps fixed code strings to Chinese labels for spot, forward and deferred trade types, and also
 * for delivery commodity codes, all within one enum. Lookups scan every constant linearly and
 * return null when nothing matches. Because id and name have setters, changing them on a constant
 * affects every caller and every later lookup.
 */
package com.lanlazo.stp.trader;

public enum SGESpotTradeOrderType {
	
	//--现货业务类型
    BUY_SPOT("4011","现货买入"),
    SELL_SPOT("4012","现货卖出"),
    
    //--远期业务类型   
    BUY_OPEN_FORWARD("4021","远期开多仓"),
    SELL_CLOSE_FORWARD("4022","远期开空仓"),

    //--延期业务类型
    BUY_OPEN_DEFER("4041","延期开多仓"),
    SELL_OPEN_DEFER("4042","延期开空仓"),
    SELL_CLOSE_DEFER("4043","延期平多仓"),
    BUY_CLOSE_DEFER("4044","延期平空仓"),
    
    DEFER_RECEIVE_FUND("4045","延期收金"),
    DEFER_HAND_FUND("4046","延期交金"),
    
    DEFER_NEUTRAL_RECEIVE_FUND("4047","延期中立仓收金"),
    DEFER_NEUTRAL_HAND_FUND("4048","延期中立仓交金"),
    

    //--交收商品代码
    AU9999("201","Au99.99"),
    AU9995("202","Au99.95"),
    PT9995("203","Pt99.95"),
    AU50G("204","Au50g"),		
    AG999("206","Ag99.9"),		
    AU100G("207","Au100g");		
    
    private SGESpotTradeOrderType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The first constant whose id equals the argument is returned. A null or unknown id gives
     * null.
     */
    public static SGESpotTradeOrderType valueOfById(String id) {
    	for (SGESpotTradeOrderType type: SGESpotTradeOrderType.values()) {
            if (type.getId().equals(id)) return type;
        }
    	
        return null;    	
    }
    /**
     * Matches the label exactly. A null or unknown name gives null.
     */
    public static SGESpotTradeOrderType valueOfByName(String name) {
    	for (SGESpotTradeOrderType type: SGESpotTradeOrderType.values()) {
            if (type.getName().equals(name)) return type;
        }
    	
        return null;    	
    }
    
    public String getId() {
        return id;
    }

    /**
     * Each constant is a single shared instance, so this rewrites the id for the whole program,
     * including what valueOfById finds.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    private String id;
    private String name;    
}
