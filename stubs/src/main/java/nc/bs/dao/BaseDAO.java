/*
 * Stand-in for the platform's BaseDAO. Runs SQL over JDBC on the database whose URL is the
 * system property nc.jdbc.url, one connection a call. An SQLException becomes a DAOException.
 */
package nc.bs.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.MapListProcessor;

public class BaseDAO {

	public Object executeQuery(String sql, MapListProcessor processor) throws DAOException {
		try {
			Connection con = getConnection();
			try {
				return processor.handleResultSet(con.createStatement().executeQuery(sql));
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	public int executeUpdate(String sql, SQLParameter param) throws DAOException {
		try {
			Connection con = getConnection();
			try {
				PreparedStatement ps = con.prepareStatement(sql);
				List<Object> params = param.getParams();
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, params.get(i));
				}
				return ps.executeUpdate();
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
	}

	private Connection getConnection() throws SQLException {
		return DriverManager.getConnection(System.getProperty("nc.jdbc.url"));
	}
}
