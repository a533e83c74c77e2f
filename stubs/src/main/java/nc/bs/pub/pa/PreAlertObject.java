/*
 * Stand-in for the platform's PreAlertObject: the result a background task hands to the task center.
 */
package nc.bs.pub.pa;

public class PreAlertObject {

	private PreAlertReturnType returnType;

	private Object returnObj;

	public void setReturnType(PreAlertReturnType returnType) {
		this.returnType = returnType;
	}

	public Object getReturnObj() {
		return returnObj;
	}

	public void setReturnObj(Object returnObj) {
		this.returnObj = returnObj;
	}
}
