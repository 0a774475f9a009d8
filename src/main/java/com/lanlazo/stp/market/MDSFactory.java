/*
 * Looks up, removes and checks MDS instances identified by platform code and user code, and
 * exposes all of them as a map keyed by String.
 */
package com.lanlazo.stp.market;

import java.io.Serializable;
import java.util.Map;

public interface MDSFactory extends Serializable{
	MDS getMDS(String platformCode, String userCode, String pwd);

	void remove(String platformCode, String userCode);
	
	void assertEnable(String platformCode, String userCode, String pwd);

	Map<String,MDS> getAll();
}
