/*
 * Turns matching receipt notifications (cmp_informer rows) for the current day into two-line
 * general-ledger voucher XML documents and posts each one to an exchange servlet. makevoucher
 * drives the flow: getdztz queries the pending rows, getXmlData builds one document per row,
 * MyPostFile sends it, and updateSign sets vouchflag to '0'. That flag value stops the row from
 * matching the query's vouchflag filter on later runs. getdztz and updateSign share one lazily
 * created BaseDAO. chgXml2Str is a separate helper that renders a DOM document as a string.
 */
package nc.bs.gl.addvoucher;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nc.bs.dao.BaseDAO;
import nc.bs.dao.DAOException;
import nc.bs.ncsendnc.util.MyPostFile;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.MapListProcessor;
import nc.vo.jcom.xml.XMLUtil;
import nc.vo.pub.BusinessException;
import nc.vo.pub.lang.UFDateTime;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 从业务系统取到账通知数据，生成凭证并发送
 * 
 */
public class QueryDataMakeVoucher {
	/**
	 * Shared by getdztz and updateSign and created on first use by getBaseDao, not at
	 * construction.
	 */
	private BaseDAO baseDao = null;

	public BaseDAO getBaseDao() {
		if (baseDao == null) {
			baseDao = new BaseDAO();
		}
		return baseDao;
	}

	/**
	 * Rows are handled one at a time in query order, and each is posted before updateSign flags
	 * it. If a send or update throws, the loop stops and the remaining rows stay unflagged, so
	 * they still match the query on the next run.
	 */
	public void makevoucher() throws BusinessException {
		// The first 10 characters, assumed to be the yyyy-MM-dd part of the timestamp, become the
		// prefix that getdztz matches infodate against.
		String nowts = new UFDateTime(System.currentTimeMillis()).toString();
		//查询来款通知
		List<Map<String, Object>> dztzlist = getdztz(nowts.substring(0, 10));
		
		if (dztzlist != null && dztzlist.size() > 0) {
			for (Map<String, Object> data : dztzlist) {
				
				// corpname and explanationText both read the oppunitname column. The raw value drives
				// the branches in getXmlData, and the suffixed value becomes the explanation text.
				// String.valueOf turns a missing value into the text "null", which never equals
				// the name compared in getXmlData, so such rows take the else branches.
				String corpname = String.valueOf(data.get("oppunitname"));
				
				String oppbankaccount = String.valueOf(data.get("oppbankaccount"));
				String explanationText = data.get("oppunitname") + "定时归集至现金池账户";
				// custcode comes through a left join, so a notification with no matching customer
				// yields the text "null" here, which then goes into the credit auxiliary value in
				// the else branch.
				String custcode = String.valueOf(data.get("custcode"));
				String moneyy = String.valueOf(data.get("moneyy"));
				String pk_informer = String.valueOf(data.get("pk_informer"));
	
				//拼xml结构
				Document doc = getXmlData(custcode,  moneyy, explanationText, corpname, oppbankaccount);	
				
					String sendurl = System.getProperty("nc.xchange.url", "http://203.0.113.10:9088/service/XChangeServlet?account=01&groupcode=00");
					
					MyPostFile.sendMyDocument(doc,sendurl,"UTF-8");
					// Setting vouchflag to '0' excludes this row from getdztz's "vouchflag is null
					// or vouchflag=1" condition, which keeps the same notification from being
					// posted on later runs.
					updateSign(pk_informer);
			}

		}

	}

	// 拼xml结构
	private Document getXmlData( String custcode,  String money, String explanationText, String corpname,String oppbankaccount
			) throws BusinessException {
		// The header takes its year from characters 0-3 of this timestamp and its period from
		// characters 5-6, and uses the whole string as the prepared date.
		String nowts = new UFDateTime(System.currentTimeMillis()).toString();
		Document doc = XMLUtil.getDocumentBuilder().newDocument();
		doc.setXmlStandalone(true);		//不需要额外xml申明就是standalone
		
		Element ufinterface = doc.createElement("ufinterface");
		ufinterface.setAttribute("sender", "addVoucher");
		ufinterface.setAttribute("account", "01");
		ufinterface.setAttribute("groupcode", "00");
		ufinterface.setAttribute("billtype", "vouchergl");
		
		// Two separate ass containers are built because a DOM element can have only one parent.
		// assjie goes under the debit item and assdai under the credit item.
		Element assjie = doc.createElement("ass");
		Element assdai = doc.createElement("ass");
		

			//借方辅助项直接写死
		//借
	    	Element assitemjie = doc.createElement("item");
			
			Element pk_Checktype = doc.createElement("pk_Checktype");
			pk_Checktype.setTextContent("0011");
			assitemjie.appendChild(pk_Checktype);
			Element pk_Checkvalue = doc.createElement("pk_Checkvalue");
			pk_Checkvalue.setTextContent("310066179018170265589");
			assitemjie.appendChild(pk_Checkvalue);
			
			assjie.appendChild(assitemjie);
		//贷	
		Element assitemdai = doc.createElement("item");
		//指定单位的贷方辅助项是银行账号，其他单位的是客户编码
		if("示例企业股份公司".equals(corpname)) {
			Element pk_Checktypedai = doc.createElement("pk_Checktype");
			pk_Checktypedai.setTextContent("0011");
			assitemdai.appendChild(pk_Checktypedai);
			Element pk_Checkvaluedai = doc.createElement("pk_Checkvalue");
			pk_Checkvaluedai.setTextContent(oppbankaccount);
			assitemdai.appendChild(pk_Checkvaluedai);
		} else {
			Element pk_Checktypedai = doc.createElement("pk_Checktype");
			pk_Checktypedai.setTextContent("0004");
			assitemdai.appendChild(pk_Checktypedai);
			Element pk_Checkvaluedai = doc.createElement("pk_Checkvalue");
			pk_Checkvaluedai.setTextContent(custcode);
			assitemdai.appendChild(pk_Checkvaluedai);
		
		}
		assdai.appendChild(assitemdai);
		
		// details always holds exactly two items, the debit line with detailindex 1 and the credit
		// line with detailindex 2. Both carry the same money string, so the debit and credit
		// totals are equal by construction.
		Element details = doc.createElement("details");
		//先创建借的item
		Element itemjie = doc.createElement("item");
		
		Element detailindex = doc.createElement("detailindex");
		detailindex.setTextContent("1");
		itemjie.appendChild(detailindex);
		
		Element accsubjcode = doc.createElement("accsubjcode");
		
			accsubjcode.setTextContent("1002");
		
		itemjie.appendChild(accsubjcode);
		
		
		Element explanation = doc.createElement("explanation");
		explanation.setTextContent(explanationText);
		itemjie.appendChild(explanation);
		
		//excrate2	数量为1
		//excrate3	数量为1
		//excrate4	数量为1
		Element excrate2 = doc.createElement("excrate2");
		excrate2.setTextContent("1");
		itemjie.appendChild(excrate2);
		
		Element excrate3 = doc.createElement("excrate3");
		excrate3.setTextContent("1");
		itemjie.appendChild(excrate3);
		
		Element excrate4 = doc.createElement("excrate4");
		excrate4.setTextContent("1");
		itemjie.appendChild(excrate4);
		
		//借的金额  给值为到账通知单的金额
		
		Element debitamount = doc.createElement("debitamount");
		// money is the query value as text, with no parsing or rounding. For example, "1500.00" is
		// copied unchanged into the debit, group, global and local debit amount fields.
		debitamount.setTextContent(money);
		itemjie.appendChild(debitamount);
		
		Element groupdebitamount = doc.createElement("groupdebitamount");
		groupdebitamount.setTextContent(money);
		itemjie.appendChild(groupdebitamount);
		
		Element globaldebitamount = doc.createElement("globaldebitamount");
		globaldebitamount.setTextContent(money);
		itemjie.appendChild(globaldebitamount);
		
		
		Element localdebitamount = doc.createElement("localdebitamount");
		localdebitamount.setTextContent(money);
		itemjie.appendChild(localdebitamount);
		//货币写死CNY
		Element pk_currtype = doc.createElement("pk_currtype");
		pk_currtype.setTextContent("CNY");
		itemjie.appendChild(pk_currtype);
		Element pk_accasoa = doc.createElement("pk_accasoa");
		pk_accasoa.setTextContent("1002");
		itemjie.appendChild(pk_accasoa);
		
		itemjie.appendChild(assjie);
		
		details.appendChild(itemjie);
		
		//创建贷方
		Element itemdai = doc.createElement("item");
		Element detailindexdai = doc.createElement("detailindex");
		detailindexdai.setTextContent("2");
		itemdai.appendChild(detailindexdai);
		
		if("示例企业股份公司".equals(corpname))   {
			Element accsubjcodedai = doc.createElement("accsubjcode");
			accsubjcodedai.setTextContent("1002");
			itemdai.appendChild(accsubjcodedai);
		} else {
			Element accsubjcodedai = doc.createElement("accsubjcode");
			accsubjcodedai.setTextContent("22410401");
			itemdai.appendChild(accsubjcodedai);
		}
		
		Element explanationdai = doc.createElement("explanation");
		explanationdai.setTextContent(explanationText);
		itemdai.appendChild(explanationdai);
	
		Element excrate2dai = doc.createElement("excrate2");
		excrate2dai.setTextContent("1");
		itemdai.appendChild(excrate2dai);
	
		Element excrate3dai = doc.createElement("excrate3");
		excrate3dai.setTextContent("1");
		itemdai.appendChild(excrate3dai);
		
		Element excrate4dai = doc.createElement("excrate4");
		excrate4dai.setTextContent("1");
		itemdai.appendChild(excrate4dai);
		
		Element creditamount = doc.createElement("creditamount");
		creditamount.setTextContent(money);
		itemdai.appendChild(creditamount);
	
		Element groupcreditamount = doc.createElement("groupcreditamount");
		groupcreditamount.setTextContent(money);
		itemdai.appendChild(groupcreditamount);
	
		Element localcreditamount = doc.createElement("localcreditamount");
		localcreditamount.setTextContent(money);
		itemdai.appendChild(localcreditamount);
	
		Element globalcreditamount = doc.createElement("globalcreditamount");
		globalcreditamount.setTextContent(money);
		itemdai.appendChild(globalcreditamount);
		
		Element pk_currtypedai = doc.createElement("pk_currtype");
		pk_currtypedai.setTextContent("CNY");
		itemdai.appendChild(pk_currtypedai);
		
		if("示例企业股份公司".equals(corpname)) {
			Element pk_accasoadai = doc.createElement("pk_accasoa");
			pk_accasoadai.setTextContent("1002");
			itemdai.appendChild(pk_accasoadai);
		}	else {
			Element pk_accasoadai = doc.createElement("pk_accasoa");
			pk_accasoadai.setTextContent("22410401");
			itemdai.appendChild(pk_accasoadai);
		}
		itemdai.appendChild(assdai);
		
		details.appendChild(itemdai);
		
		//创建voucher凭证
		Element voucher = doc.createElement("voucher");
		Element voucher_head = doc.createElement("voucher_head");
		
		// The voucher type is chosen by the same corpname test, so the special-cased
		// organisation's vouchers get a different type code from all others.
		if("示例企业股份公司".equals(corpname)) {
			Element vouchertype = doc.createElement("pk_vouchertype");
			vouchertype.setTextContent("03");
			voucher_head.appendChild(vouchertype);
		} else {
			Element vouchertype = doc.createElement("pk_vouchertype");
			vouchertype.setTextContent("04");
			voucher_head.appendChild(vouchertype);
		}
		

		Element system = doc.createElement("pk_system");
		system.setTextContent("GL");
		voucher_head.appendChild(system);

		// The year and period come from the run time, not from the notification's infodate. Both
		// are the same day only because getdztz filters on today's date.
		Element year = doc.createElement("year");
		year.setTextContent(nowts.substring(0, 4));
		voucher_head.appendChild(year);

		Element voucherkind = doc.createElement("voucherkind");
		voucherkind.setTextContent("0");
		voucher_head.appendChild(voucherkind);

		Element accountingbook = doc.createElement("pk_accountingbook");
		
		accountingbook.setTextContent("TH0101-0002");

		voucher_head.appendChild(accountingbook);

		Element discardflag = doc.createElement("discardflag");
		discardflag.setTextContent("N");
		voucher_head.appendChild(discardflag);

		Element period = doc.createElement("period");
		period.setTextContent(nowts.substring(5, 7));
		voucher_head.appendChild(period);

		Element prepareddate = doc.createElement("prepareddate");
		prepareddate.setTextContent(nowts);
		voucher_head.appendChild(prepareddate);

		Element pk_prepared = doc.createElement("pk_prepared");
		pk_prepared.setTextContent("demo_user");
		voucher_head.appendChild(pk_prepared);

		Element billmaker = doc.createElement("billmaker");
		billmaker.setTextContent("demo_user");
		voucher_head.appendChild(billmaker);

		Element signflag = doc.createElement("signflag");
		signflag.setTextContent("N");
		voucher_head.appendChild(signflag);
		Element pk_org = doc.createElement("pk_org");
		pk_org.setTextContent("000101");
		voucher_head.appendChild(pk_org);
		
		
		Element pk_group = doc.createElement("pk_group");
		pk_group.setTextContent("00");
		voucher_head.appendChild(pk_group);
		//到这为止，主体包含在一个voucher节点当中
	    voucher_head.appendChild(details);
	    
	    voucher.appendChild(voucher_head);
	    //加到uf
	    ufinterface.appendChild(voucher);
	    
	    // ufinterface becomes the single document root. Its account and groupcode attributes carry
	    // the same values as the query parameters of the send URL in makevoucher.
	    doc.appendChild(ufinterface);
		return doc;
	}

	private List<Map<String, Object>> getdztz(String date)
			throws BusinessException {

		
		// Selects non-deleted 'receivemoney' notifications on one fixed sub-account with the fixed
		// memo and a null or 1 vouchflag. LIKE 'date%' is a prefix match, so any infodate starting
		// with the given day matches whatever follows it.
		String sql = new StringBuilder()
			.append("select bd_customer.code custcode, cmp_informer.moneyy moneyy ,cmp_informer.oppbankaccount oppbankaccount, cmp_informer.oppunitname oppunitname ,cmp_informer.pk_informer pk_informer \n")
			.append( " from cmp_informer cmp_informer\n")
			.append(" left join bd_customer bd_customer\n")
			.append(" on  cmp_informer.pk_oppunit = bd_customer.pk_customer\n")
			.append("where (1 = 1 and cmp_informer.pk_acc_sub = '1001C010000000004T6U'\n")
			.append("and cmp_informer.direction = 'receivemoney'\n")
			.append(" and cmp_informer.memo = '定时归集')\n ")
			.append(" and nvl(cmp_informer.dr, 0) = 0 and( cmp_informer.vouchflag is null or cmp_informer.vouchflag=1)")
			.append("    and (infodate like '")
			.append(date)
			.append("%')").toString();

		// A DAOException is rethrown as a BusinessException with a fixed message, and the
		// original cause is not attached.
		List<Map<String, Object>> dztzList;
		try {
			dztzList = (List<Map<String, Object>>) getBaseDao()
					.executeQuery(sql, new MapListProcessor());
		} catch (DAOException e) {
			throw new BusinessException("根据到账通知日期查询数据发生异常！");
		}
		return dztzList;

	}

	private void updateSign(String pk_informer) throws DAOException {

		// The bound pk_informer parameter limits the update to the one row just posted.
		String sql = new StringBuilder().append("update cmp_informer set vouchflag ='0'")
				.append(" where pk_informer = ?").toString();
		
		SQLParameter param = new SQLParameter();
		param.addParam(pk_informer);

		getBaseDao().executeUpdate(sql, param);
	}
	/**
	 * @param doc
	 * @param encoding
	 * @return XmlStr
	 * @throws BusinessException
	 */
	public String chgXml2Str(Document doc, String encoding)
			throws BusinessException {
		String xmlStr;
		try {
			// An identity transformer copies the DOM unchanged into bytes in the given encoding,
			// which are read back as text in that encoding. Any failure is rethrown as a
			// BusinessException with no message.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, encoding);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t.transform(new DOMSource(doc), new StreamResult(bos));
			xmlStr = bos.toString(encoding);
		} catch (Exception e) {
			throw new BusinessException();
		}
		return xmlStr;
	}

}
