/*
 * Defines a value source. Listeners register per contract code and indicator name, contracts are
 * bound by an int type, and start and stop control the source.
 */
package com.lanlazo.stp.market;

import java.util.Set;

public interface XCube {

	public void addXCubeListener(XCubeListener listener, String contractCode, String indicatorName);
	
	public void removeXCubeListener(XCubeListener listener, String contractCode, String indicatorName);
	
	public Set<String> supportedIndicators();
	
	public void bind(String contractCode, int type);
	
	public void start();
	
	public void stop();
}
