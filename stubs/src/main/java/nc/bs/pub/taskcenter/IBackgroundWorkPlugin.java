/*
 * Stand-in for the platform's IBackgroundWorkPlugin, the interface of a background task.
 */
package nc.bs.pub.taskcenter;

import nc.bs.pub.pa.PreAlertObject;
import nc.vo.pub.BusinessException;

public interface IBackgroundWorkPlugin {

	PreAlertObject executeTask(BgWorkingContext context) throws BusinessException;
}
