/*
 * Stand-in for the platform's DAOException, thrown by BaseDAO when the database fails.
 */
package nc.bs.dao;

import nc.vo.pub.BusinessException;

public class DAOException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}
}
