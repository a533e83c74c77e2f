/*
 * Stand-in for the platform's task center, doing its part and no more: it creates the plug-in
 * VoucherMake and a context, runs executeTask once and prints the alert text. On a
 * BusinessException it prints the message and exits with 1.
 */
package nc.bs.pub.taskcenter;

import nc.bs.alter.glvoucher.VoucherMake;
import nc.bs.pub.pa.PreAlertObject;
import nc.vo.pub.BusinessException;

public class TaskCenterRunner {

	public static void main(String[] args) {
		IBackgroundWorkPlugin plugin = new VoucherMake();
		try {
			PreAlertObject alert = plugin.executeTask(new BgWorkingContext());
			System.out.println(alert.getReturnObj());
		} catch (BusinessException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}
}
