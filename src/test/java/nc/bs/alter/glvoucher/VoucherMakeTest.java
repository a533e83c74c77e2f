/*
 * Runs the VoucherMake background task against a fresh in-memory H2 database and a local HTTP
 * server that records each posted body and answers with the reply field. setUp publishes both
 * endpoints through the nc.xchange.url and nc.jdbc.url system properties, so rows must be inserted
 * after setUp and before run. The tests check which cmp_informer rows get posted, what the posted
 * vouchers hold, the vouchflag left behind, and the message when the tables are missing.
 */
package nc.bs.alter.glvoucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import nc.bs.pub.taskcenter.BgWorkingContext;
import nc.vo.jcom.xml.XMLUtil;
import nc.vo.pub.BusinessException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class VoucherMakeTest {

	/**
	 * Default reply: a ufinterface root with successful Y, which MyPostFile takes as success.
	 */
	private static final String OK = "<ufinterface successful=\"Y\"><sendresult><resultcode>1</resultcode></sendresult></ufinterface>";

	/**
	 * Gives each test its own database name (informer0, informer1, ...), because DB_CLOSE_DELAY=-1
	 * keeps a named in-memory database alive after its connections close, so a reused name would
	 * carry rows over.
	 */
	private static int dbCount = 0;

	private HttpServer server;

	/**
	 * Bodies received by the server in arrival order; tests count them to see how many documents
	 * were sent.
	 */
	private List<String> posted = new ArrayList<String>();

	/**
	 * A test may replace this before run to make the server answer failure; the status is always
	 * 200.
	 */
	private String reply = OK;

	private Connection con;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/service/XChangeServlet", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				posted.add(read(exchange.getRequestBody()));
				byte[] body = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("nc.xchange.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/service/XChangeServlet");
		// INIT runs schema.sql from the classpath to create the tables; Oracle mode accepts
		// Oracle-style SQL.
		System.setProperty("nc.jdbc.url", "jdbc:h2:mem:informer" + (dbCount++)
				+ ";MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		con = DriverManager.getConnection(System.getProperty("nc.jdbc.url"));
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}

	/**
	 * Binds in the order of the ? marks: pk, customer, unit, memo, the day with a fixed 09:30:00
	 * time, dr, flag; the other columns get fixed values, among them the amount 1500.00.
	 */
	private void insert(String pk, String unit, String customer, String day, int dr, String flag, String memo) throws Exception {
		PreparedStatement ps = con.prepareStatement("insert into cmp_informer values (?, '1001C010000000004T6U', ?, ?,"
				+ " '6222000011112222', 'receivemoney', ?, 1500.00, ?, ?, ?)");
		Object[] values = new Object[] { pk, customer, unit, memo, day + " 09:30:00", dr, flag };
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.execute();
	}

	/**
	 * Assumes the row exists, since rs.next is not checked.
	 */
	private String flag(String pk) throws Exception {
		PreparedStatement ps = con.prepareStatement("select vouchflag from cmp_informer where pk_informer = ?");
		ps.setString(1, pk);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getString(1);
	}

	private Object run() throws BusinessException {
		return new VoucherMake().executeTask(new BgWorkingContext()).getReturnObj();
	}

	@Test
	public void postsTodaysRowsOnceAndFlagsThem() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		con.createStatement().execute("insert into bd_customer values ('C1', 'KH0001')");
		// Only A (flag null) and B (flag 1) are expected to be posted: C already has flag 0, D is
		// dated 2001-01-01, E has dr 1 and F another memo.
		insert("A", "示例企业股份公司", null, today, 0, null, "定时归集");
		insert("B", "其他单位", "C1", today, 0, "1", "定时归集");
		insert("C", "其他单位", "C1", today, 0, "0", "定时归集");
		insert("D", "其他单位", "C1", "2001-01-01", 0, null, "定时归集");
		insert("E", "其他单位", "C1", today, 1, null, "定时归集");
		insert("F", "其他单位", "C1", today, 0, null, "手工");

		assertEquals("执行完毕！", run());
		assertEquals(2, posted.size());
		Map<String, String> byType = new HashMap<String, String>();
		XPath xp = XPathFactory.newInstance().newXPath();
		for (String xml : posted) {
			Document doc = XMLUtil.getDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			String credit = "//details/item[detailindex='2']/";
			byType.put(xp.evaluate("//pk_vouchertype", doc), xp.evaluate(credit + "ass/item/pk_Checktype", doc) + " "
					+ xp.evaluate(credit + "ass/item/pk_Checkvalue", doc) + " " + xp.evaluate(credit + "accsubjcode", doc) + " "
					+ xp.evaluate("//details/item[detailindex='1']/debitamount", doc) + " " + xp.evaluate(credit + "creditamount", doc));
		}
		// Type 03 carries the row's account number as check value, type 04 the customer code
		// KH0001 found through bd_customer for C1.
		assertEquals("0011 6222000011112222 1002 1500.00 1500.00", byType.get("03"));
		assertEquals("0004 KH0001 22410401 1500.00 1500.00", byType.get("04"));
		assertEquals("0", flag("A"));
		assertEquals("0", flag("B"));

		// A second run on the same day must post nothing, as A and B now carry flag 0.
		run();
		assertEquals(2, posted.size());
	}

	@Test
	public void failureReplyIsCutTo1500AndRowStaysUnflagged() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		insert("A", "其他单位", null, today, 0, null, "定时归集");
		// 200 blocks of ten digits make the reply longer than 1500 characters, so the message is
		// expected cut to its first 1500.
		StringBuilder longReply = new StringBuilder("<ufinterface successful=\"N\"><sendresult><resultdescription>");
		for (int i = 0; i < 200; i++) {
			longReply.append("0123456789");
		}
		reply = longReply.append("</resultdescription></sendresult></ufinterface>").toString();
		try {
			run();
			fail();
		} catch (BusinessException e) {
			assertEquals(reply.substring(0, 1500), e.getMessage());
		}
		// A failed post leaves vouchflag unset, so the row is retried on a later run.
		assertEquals(null, flag("A"));
	}

	@Test
	public void queryFailureWithoutTables() throws Exception {
		// This database has no tables, so the task's query fails; the next setUp sets the property
		// again.
		System.setProperty("nc.jdbc.url", "jdbc:h2:mem:empty;MODE=Oracle");
		try {
			run();
			fail();
		} catch (BusinessException e) {
			// The task is expected to report its own message, not the SQL error text.
			assertEquals("根据到账通知日期查询数据发生异常！", e.getMessage());
		}
	}
}
