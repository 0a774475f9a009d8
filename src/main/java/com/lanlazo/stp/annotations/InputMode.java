/*
 * Lists the input control kinds, each pairing a short id with a display name.
 */
package com.lanlazo.stp.annotations;

/**
 * 用户界面输入控件
 * 
 */
public enum InputMode {
	TEXT("text", "文本框"),
	CHECK("check", "复选框"),
	COMBO("combo", "下拉列表"),
	RADIO("radio", "单选按纽"),
	
	DATETIME("datetime", "日期、时间输入框"),
	BOOLEAN("boolean", "布尔输入框"),
	
	DIRECTION("direction", "买卖方向输入框"),
	OFFSET("offset", "开平方向输入框"),
	CYCLE("cycle", "周期输入框"),
	SUBSTRATEGY("subStrategy", "策略输入框");
	
	private String id;
	private String name;
	
	private InputMode(String id, String name){
		this.id = id;
		this.name = name;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Matches the id ignoring case, so "Combo" gives COMBO and "SUBSTRATEGY" gives SUBSTRATEGY; a
	 * null or unknown id throws RuntimeException instead of returning null.
	 */
	public static InputMode valueOf0(String id){
		if(id != null){
			InputMode[] vs = InputMode.values();
			for(InputMode obj : vs){
				if(obj.getId().equalsIgnoreCase(id)){
					return obj;
				}
			}
		}
		throw new RuntimeException("无效枚举值:" + id);
	}
}
