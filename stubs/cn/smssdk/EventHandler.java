// Stand-in for the SMS verification SDK's EventHandler: what SMSSDK answers through.
package cn.smssdk;

public abstract class EventHandler {

	/**
	 * Only afterEvent is declared here; SMSSDK's EventHandler also has beforeEvent, onRegister and
	 * onUnregister hooks to override.
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
