/*
 * Receives a strategy's output snapshots and arbitrary objects, and shows alerts or asks for a
 * yes/no confirmation.
 */
package com.lanlazo.stp.strategy;

import java.io.Serializable;

/**
 * 输出句柄
 * 
 */
public interface OutputHandler extends Serializable {

	/**
	 * 服务端进行输出的具体实现
	 * @param data 输出数据类型
	 */
	void output(OutputManager.OutputData data);

	void output(Object obj);
	
	/**客户端直观输出*/
	void alert(String title, String key, int i);
	
	/**
	 * 确认提示操作，例如提交订单确认
	 */
	boolean confirm(String title, String key, int i);

}
