/*
 * Prints five sample documents built with a two-space step, covering empty nested tags, text
 * content, an inline tag and a processing instruction inside an open tag.
 */
package com.solbera.utils.xml;

public class XmlBuilderTest {
	public static void test() {
		XmlBuilder builder = new XmlStringBuilder(2, 0);
		builder.addXmlProcessingInstruction(IXmlBuilder.XML_VERSION_1_0, IXmlBuilder.XML_ENCODING_UTF8);
		builder.addTag("foo", "bar", "123", "boz", "456");
		// Prints the declaration, then on the next line foo with both attributes, self-closed.
		System.out.println(builder.toString());

		builder = new XmlStringBuilder(2, 0);
		builder.addXmlProcessingInstruction(IXmlBuilder.XML_VERSION_1_0, IXmlBuilder.XML_ENCODING_UTF8);
		builder.startTag("vah-vah");
		builder.startTag("winnie-the-pooh");
		// The empty child is self-closed, and its parent then gets a separate closing tag at
		// indent 0.
		builder.endTag();
		builder.endTag();
		System.out.println(builder.toString());

		builder = new XmlStringBuilder(2, 0);
		builder.addXmlProcessingInstruction(IXmlBuilder.XML_VERSION_1_0, IXmlBuilder.XML_ENCODING_UTF8);
		builder.startTag("vah-vah");
		builder.startTag("winnie-the-pooh");
		builder.endTag();
		builder.startTag("pyatochok");
		builder.endTag();
		builder.startTag("masyanya");
		builder.startTag("hrundelyochek");
		builder.addAttribute("state", "jutkovato mne");
		builder.endTag();
		builder.endTag();
		builder.endTag();

		System.out.println(builder.toString());

		builder = new XmlStringBuilder(2, 0);
		builder.addXmlProcessingInstruction(IXmlBuilder.XML_VERSION_1_0, IXmlBuilder.XML_ENCODING_UTF8);
		builder.startTag("vah-vah");
		builder.startTag("winnie-the-pooh");
		builder.addContent("a bear");
		builder.endTag();
		// Passing false keeps the text and closing tag inline, giving <pyatochok>a pig</pyatochok>
		// on one line.
		builder.startTag("pyatochok", false);
		builder.addContent("a pig");
		builder.endTag();
		builder.endTag();

		System.out.println(builder.toString());

		builder = new XmlStringBuilder(2, 0);
		builder.addXmlProcessingInstruction(IXmlBuilder.XML_VERSION_1_0, IXmlBuilder.XML_ENCODING_UTF8);
		builder.startTag("vah-vah");
		builder.startTag("winnie-the-pooh");
		builder.addAttribute("IQ", "10");
		// Starting the instruction first closes winnie-the-pooh's opening bracket, so the
		// instruction is written inside that tag.
		builder.startProcessingInstruction("parental-control");
		builder.addAttribute("min-age", "22");
		builder.endProcessingInstruction();
		builder.addContent("a bear");
		builder.endTag();
		builder.startTag("pyatochok", false);
		builder.addContent("a pig");
		builder.endTag();
		builder.endTag();

		System.out.println(builder.toString());
	}
}
