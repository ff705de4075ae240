package com.torlavex.cs.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Reads and writes the server's flat XML files: one root element holding one element per value.
 */
public class XMLService {
	private XMLService() {
	}

	/**
	 * Writes the values in the map's order as elements of a root element. The entry "root" names
	 * the root element and the entry "comments" becomes a comment before it; a null value is
	 * left out.
	 */
	public static void saveXML(String fileName, Map<String, String> values) throws XMLStreamException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeCharacters("\n");
			if (values.get("comments") != null) {
				writer.writeComment(values.get("comments"));
				writer.writeCharacters("\n");
			}
			writer.writeStartElement(values.get("root"));
			for (Map.Entry<String, String> entry : values.entrySet()) {
				if (entry.getKey().equals("root") || entry.getKey().equals("comments") || entry.getValue() == null) {
					continue;
				}
				writer.writeCharacters("\n  ");
				writer.writeStartElement(entry.getKey());
				writer.writeCharacters(entry.getValue());
				writer.writeEndElement();
			}
			writer.writeCharacters("\n");
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		} catch (IOException e) {
			throw new XMLStreamException("Cannot write " + fileName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The text of each of the given elements that the file holds, by element name.
	 */
	public static Map<String, String> readXML(String fileName, List<String> tags) throws FileNotFoundException, IOException,
			XMLStreamException {
		Map<String, String> values = new HashMap<String, String>();
		try (InputStream in = new FileInputStream(fileName)) {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT && tags.contains(reader.getLocalName())) {
					String tag = reader.getLocalName();
					values.put(tag, reader.getElementText());
				}
			}
			reader.close();
		}
		return values;
	}
}
