package com.lanlazo.stp.market;

import com.lanlazo.stp.util.Series;

import java.util.Date;
import java.util.Set;

public interface ITop {
	String map(String contractCode);

	String unmap(String contractCode);

	/**
	 * 移仓换月
	 * 
	 * @param oldContractCode
	 *            old合约编码
	 * @param newContractCode
	 *            new合约编码
	 **/
	void switchCont(String oldContractCode, String newContractCode);

	/**
	 * 更新所有虚拟合约的Top排名
	 **/
	void update();

	/**
	 * Same as update() but restricted to the given contract codes.
	 */
	void update(Set<String> selContractCodes);

	/**
	 * 检查虚拟合约最近Top变化
	 * 
	 * @param contractCode 虚拟合约code
	 * @param startTop
	 *            开始Top
	 * @param endTop
	 *            结束Top
	 * @return 时间段内Top是否变化 是-true 否-false
	 */
	boolean checkTopChange(String contractCode, int startTop, int endTop);

	/**
	 * Takes an actual contract code, whereas getVirContKey takes a virtual one.
	 */
	boolean contians(String actualContractCode);

	VirContKey getVirContKey(String virContractCode);

	void clearKey();

	Set<String> getTopContracts(String contractCode, int n);

	Series<Bar> queryBar(BarCycle barCycle, Date currTime);
}
