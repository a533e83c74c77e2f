/*
 * Checks that chgXml2Str serializes a DOM document with Chinese text written out literally, not as
 * character references; the assertion message shows the produced XML on failure.
 */
package nc.bs.gl.addvoucher;

import static org.junit.Assert.assertTrue;

import nc.vo.jcom.xml.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Document;

public class QueryDataMakeVoucherTest {

	@Test
	public void chgXml2StrKeepsChineseText() throws Exception {
		Document doc = XMLUtil.getDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("explanation")).setTextContent("定时归集至现金池账户");
		String xml = new QueryDataMakeVoucher().chgXml2Str(doc, "UTF-8");
		assertTrue(xml, xml.contains("<explanation>定时归集至现金池账户</explanation>"));
	}
}
