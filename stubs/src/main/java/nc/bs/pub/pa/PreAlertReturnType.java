/*
 * Stand-in for the platform's PreAlertReturnType: the kind of result a background task returns.
 */
package nc.bs.pub.pa;

public class PreAlertReturnType {

	private int type;

	private PreAlertReturnType(int type) {
		this.type = type;
	}

	public static PreAlertReturnType getObject(int type) {
		return new PreAlertReturnType(type);
	}
}
