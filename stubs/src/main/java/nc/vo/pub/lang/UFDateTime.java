/*
 * Stand-in for the platform's UFDateTime: a point in time shown as yyyy-MM-dd HH:mm:ss, local time.
 */
package nc.vo.pub.lang;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UFDateTime {

	private long millis;

	public UFDateTime(long millis) {
		this.millis = millis;
	}

	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
