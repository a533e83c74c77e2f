/*
 * Stand-in for the platform's BusinessException, the checked exception of business code.
 */
package nc.vo.pub;

public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException() {
		super();
	}

	public BusinessException(String message) {
		super(message);
	}
}
