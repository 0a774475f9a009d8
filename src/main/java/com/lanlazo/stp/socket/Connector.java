package com.lanlazo.stp.socket;

/**
 * socket连接器
 */
public interface Connector extends Runnable {
	/**
	 * 给C发送信息
	 */
	void send(String msg);

	/**
	 * 是否已连接上C
	 */
	boolean isConnected();

}
