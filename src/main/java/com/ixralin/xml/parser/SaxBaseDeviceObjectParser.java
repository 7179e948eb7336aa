/*
 * Converts a BaseDeviceBean to and from a flat XML document whose root element DeviceObject holds
 * one child element per field. parse streams the input through a SAX handler that clears a text
 * buffer at every start tag, appends character data, and at each end tag copies the buffered text
 * into the field whose name matches the tag. serialize drives a TransformerHandler by hand,
 * emitting start, text and end events for sixteen fields in a fixed order and collecting indented
 * UTF-8 text in a StringWriter. Neither direction handles devRandom or devOthersParams.
 */
package com.ixralin.xml.parser;

import com.ixralin.bean.BaseDeviceBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxBaseDeviceObjectParser implements BaseDeviceObjectParser {

	/**
	 * A new factory, parser and handler are built on every call, so no parse state carries over
	 * between calls.
	 */
	@Override
	public BaseDeviceBean parse(InputStream is) throws Exception {
		// 获取SaxParserFactory实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 获取SaxParser实例
		SAXParser parser = factory.newSAXParser();
		// 创建Handler对象
		MyHandler handler = new MyHandler();
		// 根据指定的SAX事件处理器解析XML文档
		parser.parse(is, handler);

		// Returns the bean created in startDocument; fields whose elements the document lacks keep
		// Java defaults, 0 for ints and null for strings.
		return handler.getBaseDeviceObject();
	}

	/**
	 * Holds one bean and one text buffer for a single document; both are replaced in
	 * startDocument.
	 */
	private class MyHandler extends DefaultHandler {

		private BaseDeviceBean object;
		private StringBuilder builder;

		public BaseDeviceBean getBaseDeviceObject() {
			return object;
		}

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			// Each entity the parser asks to resolve becomes empty text, so such a reference adds
			// nothing to an element's buffered value.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// Every field not later matched by an end tag keeps its default here, for example
			// devRandom stays null.
			object = new BaseDeviceBean();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Clearing at each start tag drops whitespace between elements, so a leaf's end tag
			// sees only its own text; the root's buffer is never used.
			builder.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Matching uses localName, which carries the bare name because the factory is
			// namespace aware; unlisted names, DeviceObject included, are ignored. Ints use
			// Integer.parseInt on the raw text, so <idx>5</idx> sets idx to 5, while surrounding
			// spaces or an empty element throw NumberFormatException out of parse.
			if (localName.equals("idx")) {
				object.idx = Integer.parseInt(builder.toString());
			} else if (localName.equals("chn")) {
				object.chn = Integer.parseInt(builder.toString());
			} else if (localName.equals("devType")) {
				object.devType = Integer.parseInt(builder.toString());
			} else if (localName.equals("devSubType")) {
				object.devSubType = Integer.parseInt(builder.toString());
			} else if (localName.equals("onLine")) {
				object.onLine = Integer.parseInt(builder.toString());
			} else if (localName.equals("devBelong")) {
				object.devBelong = Integer.parseInt(builder.toString());
			} else if (localName.equals("devName")) {
				// Strings take the text as is, so an empty element yields "" rather than null, and
				// a repeated element overwrites the earlier value.
				object.devName = builder.toString();
			} else if (localName.equals("devSerial")) {
				object.devSerial = builder.toString();
			} else if (localName.equals("devVersion")) {
				object.devVersion = builder.toString();
			} else if (localName.equals("proVersion")) {
				object.proVersion = builder.toString();
			} else if (localName.equals("sftVersion")) {
				object.sftVersion = builder.toString();
			} else if (localName.equals("hdwVersion")) {
				object.hdwVersion = builder.toString();
			} else if (localName.equals("devBrand")) {
				object.devBrand = builder.toString();
			} else if (localName.equals("devModel")) {
				object.devModel = builder.toString();
			} else if (localName.equals("devApcVer")) {
				object.devApcVer = builder.toString();
			} else if (localName.equals("devParent")) {
				object.devParent = builder.toString();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one text node in several characters calls, so text is appended
			// rather than assigned.
			this.builder.append(ch, start, length);
		}
	}

	/**
	 * devName, devSerial, devBrand, devModel, devApcVer and devParent are used below without a
	 * null check, so each must be non-null or serialize throws NullPointerException.
	 */
	@Override
	public String serialize(BaseDeviceBean object) throws Exception {
		// 获取SAXTransformerFactory实例（ps:该类并不是包javax.xml.parsers包下的）
		SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory
				.newInstance();
		// 获取处理器
		TransformerHandler handler = factory.newTransformerHandler();
		// 获取Transformer对象，用于设置输出属性
		Transformer transformer = handler.getTransformer();
		// 设置编码
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// 设置换行
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// 设置XML声明是否需要
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

		// 创建StringWriter对象，用于字符串截取,并配置Result对象（该对象不可少）
		StringWriter writer = new StringWriter();
		// setResult is called before the first event so everything emitted below is written into
		// this StringWriter.
		Result result = new StreamResult(writer);
		handler.setResult(result);

		// Every element is emitted with an empty namespace uri and localName and no attributes, so
		// its name comes only from the qName argument.
		String uri = "";
		String localName = "";
		char[] ch = null;
		handler.startDocument();
		handler.startElement(uri, localName, "DeviceObject", null);
		{
			// Ints are written as decimal text, so idx 12 becomes the characters "12", which parse
			// reads back with Integer.parseInt; a negative value keeps its minus sign and still
			// parses.
			handler.startElement(uri, localName, "idx", null);
			ch = String.valueOf(object.idx).toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "idx");

			handler.startElement(uri, localName, "chn", null);
			ch = String.valueOf(object.chn).toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "chn");

			handler.startElement(uri, localName, "devType", null);
			ch = String.valueOf(object.devType).toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devType");

			handler.startElement(uri, localName, "devSubType", null);
			ch = String.valueOf(object.devSubType).toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devSubType");

			handler.startElement(uri, localName, "onLine", null);
			ch = String.valueOf(object.onLine).toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "onLine");
			
			handler.startElement(uri, localName, "devBelong", null);
			ch = String.valueOf(object.devBelong).toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devBelong");

			// The element is written even when the string is empty, and parse then reads it back
			// as "".
			handler.startElement(uri, localName, "devName", null);
			ch = object.devName.toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devName");

			handler.startElement(uri, localName, "devSerial", null);
			ch = object.devSerial.toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devSerial");

			handler.startElement(uri, localName, "devVersion", null);
			// The four version fields may be null: the element is still written, only without
			// text, so parsing it back gives "" rather than null.
			if(object.devVersion != null) {
				ch = object.devVersion.toCharArray();
				handler.characters(ch, 0, ch.length);
			}
			handler.endElement(uri, localName, "devVersion");
			
			handler.startElement(uri, localName, "proVersion", null);
			if(object.proVersion != null) {
				ch = object.proVersion.toCharArray();
				handler.characters(ch, 0, ch.length);
			}
			handler.endElement(uri, localName, "proVersion");
			
			handler.startElement(uri, localName, "sftVersion", null);
			if(object.sftVersion != null) {
				ch = object.sftVersion.toCharArray();
				handler.characters(ch, 0, ch.length);
			}
			handler.endElement(uri, localName, "sftVersion");
			
			handler.startElement(uri, localName, "hdwVersion", null);
			if(object.hdwVersion != null) {
				ch = object.hdwVersion.toCharArray();
				handler.characters(ch, 0, ch.length);
			}
			handler.endElement(uri, localName, "hdwVersion");
			
			handler.startElement(uri, localName, "devBrand", null);
			ch = object.devBrand.toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devBrand");
			
			handler.startElement(uri, localName, "devModel", null);
			ch = object.devModel.toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devModel");
			
			handler.startElement(uri, localName, "devApcVer", null);
			ch = object.devApcVer.toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devApcVer");
			
			handler.startElement(uri, localName, "devParent", null);
			ch = object.devParent.toCharArray();
			handler.characters(ch, 0, ch.length);
			handler.endElement(uri, localName, "devParent");
		}
		// Closing the root and ending the document completes the output in the writer; parse
		// matches tags by name, so the order above is not relied on when reading.
		handler.endElement(uri, localName, "DeviceObject");
		handler.endDocument();

		// Returns the whole document as one string, with the XML declaration since
		// OMIT_XML_DECLARATION is no, and indented.
		return writer.toString();
	}

}
