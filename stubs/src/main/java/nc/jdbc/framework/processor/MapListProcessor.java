/*
 * Stand-in for the platform's MapListProcessor: turns a result set into a list of rows, each a
 * map keyed by the lower-case column label.
 */
package nc.jdbc.framework.processor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListProcessor {

	public Object handleResultSet(ResultSet rs) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
			}
			rows.add(row);
		}
		return rows;
	}
}
