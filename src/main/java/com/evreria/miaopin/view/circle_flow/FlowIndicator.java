package com.evreria.miaopin.view.circle_flow;

/**
 * Indicators also get ViewFlow switch callbacks, so they can follow page changes as well as
 * scrolling.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);
	
	/**
	 * the flow has been scrolled.
	 * @param h Current horizontal scroll origin.
	 * @param v Current vertical scroll origin.
	 * @param oldh Previous horizontal scroll origin.
	 * @param oldv Previous vertical scroll origin.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
