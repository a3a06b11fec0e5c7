/*
 * Declares a streaming XML writer in which callers open a tag or processing instruction, add
 * attributes while it is still open, then add content, nested tags or close it, all in document
 * order.
 */
package com.solbera.utils.xml;

import java.io.Writer;

public interface IXmlBuilder {

  public static final String XML_VERSION_1_0 = "1.0";
  public static final String XML_ENCODING_UTF8 = "utf-8";

  public String getCurrentIndent();
  
  public void addXmlProcessingInstruction(String version, String encoding);

	public void startProcessingInstruction(String name);

	public void endProcessingInstruction();

	/**
	 * In XmlBuilder, passing false keeps this tag's content and closing tag on the same line as
	 * its opening tag.
	 */
	public void startTag(String name, boolean allowInternalNewlines);

	public void startTag(String name);

	public void endTag();

	public void addAttribute(String name, String value);

	public void addContent(String text);

	public Writer startContent();

	public void endContent();

	public void flush();

	public void close();

	public void addTag(String name);

	public void addTag(String name, String attr1, String value1);

	public void addTag(String name, String attr1, String value1, String attr2, String value2);

}
