package com.torlavex.cs;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reading of the server's XML files.
 */
public class XmlMgrBase {
	protected XmlMgrBase() {
	}

	/**
	 * Parses the file without fetching the DTD that its DOCTYPE names.
	 */
	public static Document loadDocument(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	/**
	 * The first child element with the tag name, or null.
	 */
	public static Element getChildElementByTagName(Element parent, String tagName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && tagName.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}
}
