/*
 * Implements every MDListener callback as a no-op, so a subclass overrides only the events it
 * handles, such as onMD or a single onLevel2 overload.
 */
package com.lanlazo.stp.market;

public class MDAdapter implements MDListener{
	@Override
	public void onMD(MDEvent event) {}

	@Override
	public void onLevel2(Level2MDBestQuantity obj) {}

	@Override
	public void onLevel2(Level2MDSettlementPrice obj) {}

	@Override
	public void onLevel2(Level2MDOrderStat obj) {}

	@Override
	public void onLevel2(Level2MDDealStat obj) {}

	@Override
	public void onSubResult(String platformCode, String contractID, boolean success, String msg) {}

	@Override
	public void onUnsubResult(String platformCode, String contractID,boolean success, String msg) {}
}
