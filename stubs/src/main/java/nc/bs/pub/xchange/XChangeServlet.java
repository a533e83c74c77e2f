/*
 * Stand-in for the platform's exchange servlet that takes voucher documents: an HTTP server on
 * 127.0.0.1 at the port given as the argument, path /service/XChangeServlet. For each voucher
 * of a posted document it adds up the debit and credit amounts of the detail items; when both
 * are numbers and equal it prints a line for the voucher and answers success, otherwise, or when
 * the body is no XML, it answers failure with the reason.
 */
package nc.bs.pub.xchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;

import nc.vo.jcom.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class XChangeServlet {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/service/XChangeServlet", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String reply;
				try {
					reply = result("Y", "1", check(exchange.getRequestBody()));
				} catch (Exception e) {
					reply = result("N", "-1", String.valueOf(e.getMessage()));
				}
				byte[] body = reply.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("XChangeServlet listening on 127.0.0.1:" + args[0]);
	}

	private static String check(InputStream in) throws Exception {
		NodeList vouchers = XMLUtil.getDocumentBuilder().parse(in).getElementsByTagName("voucher");
		if (vouchers.getLength() == 0) {
			throw new Exception("no voucher");
		}
		for (int i = 0; i < vouchers.getLength(); i++) {
			Element voucher = (Element) vouchers.item(i);
			BigDecimal debit = sum(voucher, "debitamount");
			BigDecimal credit = sum(voucher, "creditamount");
			if (debit.compareTo(credit) != 0) {
				throw new Exception("debit " + debit + " is not credit " + credit);
			}
			StringBuilder line = new StringBuilder().append(text(voucher, "pk_vouchertype")).append(' ')
					.append(text(voucher, "year")).append('-').append(text(voucher, "period")).append(' ')
					.append(text(voucher, "explanation")).append(' ').append(debit);
			NodeList types = voucher.getElementsByTagName("pk_Checktype");
			NodeList values = voucher.getElementsByTagName("pk_Checkvalue");
			for (int j = 0; j < types.getLength(); j++) {
				line.append(' ').append(types.item(j).getTextContent()).append('=').append(values.item(j).getTextContent());
			}
			System.out.println(line);
		}
		return vouchers.getLength() + " voucher(s) taken";
	}

	private static BigDecimal sum(Element voucher, String tag) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		NodeList amounts = voucher.getElementsByTagName(tag);
		for (int i = 0; i < amounts.getLength(); i++) {
			try {
				total = total.add(new BigDecimal(amounts.item(i).getTextContent().trim()));
			} catch (NumberFormatException e) {
				throw new Exception(tag + " is no number: " + amounts.item(i).getTextContent());
			}
		}
		return total;
	}

	private static String text(Element voucher, String tag) {
		return voucher.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String result(String successful, String code, String description) {
		return "<ufinterface successful=\"" + successful + "\"><sendresult><resultcode>" + code
				+ "</resultcode><resultdescription>" + description.replace("&", "&amp;").replace("<", "&lt;")
				+ "</resultdescription></sendresult></ufinterface>";
	}
}
