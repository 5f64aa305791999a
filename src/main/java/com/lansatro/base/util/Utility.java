/*
 * Fetches a URL's body as UTF-8 text and turns XML into lists of {child element name, text} pairs
 * per matching node. readString is shared with MsgWsTool for POST requests, and TIMEOUT sets both
 * connect and read limits for every request here and there. Callers usually chain getXMLString,
 * parseXMLString and an entity's getXxx(List<String[]>) factory.
 */
package com.lansatro.base.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 网络请求与XML解析工具类
 */
public class Utility {

	/** 连接与读取超时时间(毫秒) */
	static final int TIMEOUT = 15000;

	/**
	 * GET请求地址，返回UTF-8文本
	 * 
	 * @param url 请求地址
	 * @return String
	 */
	public static String getXMLString(String url) throws IOException {
		// No request method is set, so HttpURLConnection sends a GET.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return readString(conn);
	}

	/** 读取应答内容 */
	static String readString(HttpURLConnection conn) throws IOException {
		try {
			// For an HTTP error status getInputStream throws an IOException, which propagates
			// after the finally block disconnects.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			// Decoding happens only after the whole body is buffered, so a multi-byte UTF-8
			// character split across two 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 解析XML，每个名为tag的节点转为一组{子节点名, 子节点文本}
	 * 
	 * @param xml XML文本
	 * @param tag 节点名
	 * @return List<List<String[]>>
	 */
	public static List<List<String[]>> parseXMLString(String xml, String tag) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// Matches elements with this name at any depth, in document order; if none match, the
		// result is an empty list.
		NodeList nodes = doc.getElementsByTagName(tag);
		List<List<String[]>> result = new ArrayList<List<String[]>>();
		for (int i = 0; i < nodes.getLength(); i++) {
			List<String[]> values = new ArrayList<String[]>();
			NodeList children = nodes.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				// Only element children count, so whitespace and text nodes between them are
				// skipped; getTextContent joins all nested text. Example:
				// <TaAppModule><appName>A</appName><appUrl>u</appUrl></TaAppModule> gives one
				// entry [{"appName","A"},{"appUrl","u"}].
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					values.add(new String[] { ((Element) child).getTagName(), child.getTextContent() });
				}
			}
			result.add(values);
		}
		return result;
	}
}
