/*
 * Implements the builder interface's shortcuts on top of its primitive calls: each addTag opens a
 * tag, adds up to two attributes and closes it at once, the XML declaration is an xml processing
 * instruction, and startTag without a flag allows newlines.
 */
package com.solbera.utils.xml;

public abstract class AbstractXmlBuilder implements IXmlBuilder {

  public AbstractXmlBuilder() {
    super();
  }

  public void addTag(String name) {
    startTag(name);
    endTag();
  }
  
  public void addTag(String name, String attr1, String value1) {
    startTag(name);
    addAttribute(attr1, value1);
    endTag();
  }
  
  public void addTag(String name, String attr1, String value1, String attr2, String value2) {
    startTag(name);
    addAttribute(attr1, value1);
    addAttribute(attr2, value2);
    endTag();
  }
  
  public void addXmlProcessingInstruction(String version, String encoding) {
    startProcessingInstruction("xml");
    addAttribute("version", version);
    addAttribute("encoding", encoding);
    endProcessingInstruction();
  }

  public void startTag(String name) {
    startTag(name, true);
  }

}
