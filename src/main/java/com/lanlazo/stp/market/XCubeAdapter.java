/*
 * Implements every XCubeListener callback, including onXCubeResult error messages, as an empty
 * method. A subclass overrides only the events it handles and ignores the rest.
 */
package com.lanlazo.stp.market;

public class XCubeAdapter implements XCubeListener {

	@Override
	public void onIMPV(IMPVEvent event) {
	}

	@Override
	public void onIMPVGreeks(IMPVGreeksEvent event) {
	}

	@Override
	public void onOTV(OTVEvent event) {
	}

	@Override
	public void onVIX(VIXEvent event) {
	}

	@Override
	public void onStockIndex(StockIndexEvent event) {
	}

	@Override
	public void onXCubePrimitiveIndicator(XCubeValueEvent event) {
	}

	@Override
	public void onXCubeResult(String err) {
	}

	@Override
	public void onHSV(HSVEvent event) {
	}

	@Override
	public void onMMIMPV(MMIMPVEvent event) {
	}

	@Override
	public void onVSML(VSMLEvent event) {
	}

}
