/*
 * Collects five integer navigation settings and turns them into an XML string. toXml builds a DOM
 * tree with a NavSetting root and one child element per setting, each carrying a value attribute.
 * serializeDocument then passes the root to writeNode, which walks the tree recursively into an
 * Android XmlSerializer and yields UTF-8 text. The constructor fills three integer lookup tables
 * per instance; nothing else in this code reads them.
 */
package com.velronex.amjni;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * Nav Parameter serializer
 *
 */
public final class NavParams {
    /**
     * These settings are package-private and start at zero; toXml writes each one as decimal text,
     * so same-package callers must set them first.
     */
    int navEnable;
    int emulation;
    int pixelsPerLevel;
    int delayBeforeRepeat;
    int rotation;

    /**
     * The raw maps use autoboxed Integer keys and values, so lookups must pass Integer keys.
     */
    private HashMap offsetTable = new HashMap();
    private HashMap pixelTable;
    private HashMap delayTable;

    public NavParams()
    {
        // offset
        offsetTable.put(0, -1);
        offsetTable.put(1, 0);
        offsetTable.put(2, 6);
        offsetTable.put(3, 4);

        // Sensitivity
        pixelTable = new HashMap();
        pixelTable.put(0, 12);
        pixelTable.put(1, 9);
        pixelTable.put(2, 7);
        pixelTable.put(3, 5);
        pixelTable.put(4, 4);
        pixelTable.put(5, 3);
        pixelTable.put(6, 2);

        // Delay
        delayTable = new HashMap();
        delayTable.put(0, -2);
        delayTable.put(1, 1000);
        delayTable.put(2, 750);
        delayTable.put(3, 500);
        delayTable.put(4, 250);
        delayTable.put(5, 100);            
    }
    
	/**
	 * Starts a UTF-8 document with standalone set to true, then serializes from the root element.
	 * Any failure is wrapped in an unchecked RuntimeException.
	 */
	private String serializeDocument(Document xdoc) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			writeNode(xdoc.getDocumentElement(),serializer);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Text nodes become character data. An element opens its tag and writes its attributes before
	 * any child content, which is the order XmlSerializer requires. Under DOM an element's node
	 * value is null, so the text call is skipped. Serializer errors are only printed, so
	 * the output may be incomplete.
	 */
	private void writeNode(Node node,XmlSerializer serializer ){
		try {
			if (node.getNodeType() == Node.TEXT_NODE){
				serializer.text(node.getNodeValue());
			} else {
				serializer.startTag("", node.getNodeName());
				String nodeValue = node.getNodeValue();
				if(null!=nodeValue) serializer.text(nodeValue);
				NamedNodeMap attributes = node.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attr = attributes.item(i);
					serializer.attribute("", attr.getNodeName(), attr.getNodeValue());
				}
					// Each child is written recursively, depth first, which keeps the document
					// order.
					NodeList childNodes = node.getChildNodes();
					for (int i = 0; i < childNodes.getLength(); i++) {
						Node n = childNodes.item(i);
						writeNode(n,serializer);					
					}
				serializer.endTag("", node.getNodeName());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, navEnable 1 and all other settings 0 produce a NavSetting root with five empty
	 * children, the first being NavEnable value="1".
	 */
	public final String toXml() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = db.newDocument();
		Element e_nav = doc.createElement("NavSetting");
		doc.appendChild(e_nav);

		Element e1 = doc.createElement("NavEnable");
		e1.setAttribute("value", Integer.toString(navEnable));
		e_nav.appendChild(e1);

		Element e2 = doc.createElement("Emulation");
		e2.setAttribute("value", Integer.toString(emulation));
		e_nav.appendChild(e2);

		Element e3 = doc.createElement("PixelsPerLevel");
		e3.setAttribute("value", Integer.toString(pixelsPerLevel));
		e_nav.appendChild(e3);

		Element e4 = doc.createElement("DelayBeforeRepeat");
		e4.setAttribute("value", Integer.toString(delayBeforeRepeat));
		e_nav.appendChild(e4);

		Element e5 = doc.createElement("Rotation");
		e5.setAttribute("value", Integer.toString(rotation));
		e_nav.appendChild(e5);

		return serializeDocument(doc);
	}
}
