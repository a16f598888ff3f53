/*
 * Contract for one payment channel: whether it applies to a trade, a label for the chooser, and
 * order, which PayActionManage calls with the TradeAction and then the Context.
 */
package com.qualatec.daddygowhere.pay;

public interface IPayAction {
	boolean isActive(TradeAction trade);

	String getActionName();

	void order(Object... params);

}
