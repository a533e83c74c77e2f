/*
 * Stand-in for the platform's SQLParameter: the values bound to a statement's ? marks, in order.
 */
package nc.jdbc.framework;

import java.util.ArrayList;
import java.util.List;

public class SQLParameter {

	private List<Object> params = new ArrayList<Object>();

	public void addParam(String param) {
		params.add(param);
	}

	public List<Object> getParams() {
		return params;
	}
}
