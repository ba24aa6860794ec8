// Stand-in for the MobTech SMSSDK's cn.smssdk.EventHandler: the callback that SMSSDK calls
// with the outcome of each request. Only afterEvent is used by the app.
package cn.smssdk;

public class EventHandler {

	/**
	 * Called once per request. data is a Boolean for EVENT_GET_VERIFICATION_CODE, a map of
	 * "country" and "phone" for a passed EVENT_SUBMIT_VERIFICATION_CODE, and a Throwable whose
	 * message is {"status":...,"detail":...} for RESULT_ERROR.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
