/*
 * Runs as a background task that builds a QueryDataMakeVoucher and calls makevoucher. Any failure
 * becomes a BusinessException whose message is capped at 1500 characters. A run without errors
 * returns a completion alert.
 */
package nc.bs.alter.glvoucher;

import nc.bs.gl.addvoucher.QueryDataMakeVoucher;
import nc.bs.pub.pa.PreAlertObject;
import nc.bs.pub.pa.PreAlertReturnType;
import nc.bs.pub.taskcenter.BgWorkingContext;
import nc.bs.pub.taskcenter.IBackgroundWorkPlugin;
import nc.vo.pub.BusinessException;

/**
 * 后台插件：按到账通知生成凭证
 * 
 */
public class VoucherMake implements IBackgroundWorkPlugin {

	/**
	 * @param context
	 * @return
	 * @throws BusinessException
	 * @see nc.bs.pub.taskcenter.IBackgroundWorkPlugin#executeTask(nc.bs.pub.taskcenter.BgWorkingContext)
	 */
	public PreAlertObject executeTask(BgWorkingContext context) throws BusinessException {
		
		try {
		QueryDataMakeVoucher vou=new QueryDataMakeVoucher();
		vou.makevoucher();
		}
		catch (Exception e) {
			// getMessage can return null, so the null check comes before length and a null message
			// passes through unchanged.
			String errmsg=e.getMessage();
			//异常信息最多保留1500个字符
			if(errmsg!=null&&errmsg.length()>1500){
				errmsg=errmsg.substring(0,1500);
			}
			throw new BusinessException(errmsg);
		}
		// This is reached only when makevoucher returned without throwing.
		PreAlertObject preAlertObject = new PreAlertObject();
		preAlertObject.setReturnType(PreAlertReturnType.getObject(3));
		preAlertObject.setReturnObj("执行完毕！");
		return preAlertObject;
	}
}
