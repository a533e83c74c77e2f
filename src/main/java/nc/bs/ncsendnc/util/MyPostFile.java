/*
 * Posts a voucher document to the exchange servlet as the body of an HTTP POST and reads the
 * reply. The reply is taken as success only with status 200 and a ufinterface root whose
 * successful attribute is Y; otherwise a BusinessException carries the reply text. A failed
 * connection becomes a BusinessException with the error's message.
 */
package nc.bs.ncsendnc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nc.bs.gl.addvoucher.QueryDataMakeVoucher;
import nc.vo.jcom.xml.XMLUtil;
import nc.vo.pub.BusinessException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 发送xml到外部交换平台
 * 
 */
public class MyPostFile {

	public static void sendMyDocument(Document doc, String url, String encoding)
			throws BusinessException {
		int status;
		String reply;
		try {
			byte[] body = new QueryDataMakeVoucher().chgXml2Str(doc, encoding).getBytes(encoding);
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=" + encoding);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			status = con.getResponseCode();
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			reply = bos.toString(encoding);
		} catch (IOException e) {
			throw new BusinessException(e.getMessage());
		}
		//返回的ufinterface的successful为Y才算成功
		boolean successful = false;
		if (status == 200) {
			try {
				Element root = XMLUtil.getDocumentBuilder().parse(new InputSource(new StringReader(reply)))
						.getDocumentElement();
				successful = "ufinterface".equals(root.getTagName()) && "Y".equals(root.getAttribute("successful"));
			} catch (Exception e) {
				//返回的不是xml，按失败处理
			}
		}
		if (!successful) {
			throw new BusinessException(reply);
		}
	}
}
