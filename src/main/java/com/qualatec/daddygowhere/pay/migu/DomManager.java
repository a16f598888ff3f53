/*
 * Turns XML text into this package's own Element tree: the platform DOM parser reads it, then each
 * node is copied recursively.
 */
package com.qualatec.daddygowhere.pay.migu;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 把XML文本解析成 Element 树，返回根节点；文本为空或无法解析时返回 null
 */
public class DomManager {

	public static Element parseData(String xml) {
		if (xml == null || xml.length() == 0) {
			return null;
		}
		try {
			Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			return toElement(root);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Element toElement(Node node) {
		Element element = new Element(node.getNodeName());
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Child elements become child Elements in document order. Text and CDATA pieces are
			// joined into the parent's text, and comments and processing instructions are dropped.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				element.getChildren().add(toElement(child));
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		// Trimming turns the whitespace between child tags into empty text. For example, <a>
		// <b>x</b> </a> gives a the text "" and b the text "x".
		element.setText(text.toString().trim());
		return element;
	}
}
