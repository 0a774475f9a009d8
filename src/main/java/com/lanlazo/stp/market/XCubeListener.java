/*
 * Receives one callback per value type, each with its typed event. onXCubeResult differs: it
 * receives a plain error message string.
 */
package com.lanlazo.stp.market;

public interface XCubeListener {
	
	public void onXCubePrimitiveIndicator(XCubeValueEvent event);
	public void onIMPV(IMPVEvent event);
	public void onIMPVGreeks(IMPVGreeksEvent event);
	public void onStockIndex(StockIndexEvent event);
	public void onOTV(OTVEvent event);
	public void onVIX(VIXEvent event);
	public void onMMIMPV(MMIMPVEvent event);
	public void onHSV(HSVEvent event);
	public void onVSML(VSMLEvent event);
	public void onXCubeResult(String errMsg);
	
}
