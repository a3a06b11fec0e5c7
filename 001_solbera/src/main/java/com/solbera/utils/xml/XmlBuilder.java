/*
 * Writes indented XML to a Writer as a state machine. A started tag or processing instruction
 * stays open for attributes until the next call writes its closing bracket, and a tag closed while
 * still open becomes self-closing. The open tags are currentTag plus tagStack, and their newline
 * flags are allowNewlineAfterTag plus allowNewlineStack; these flags decide whether indentation
 * may be inserted. Write failures surface as unchecked exceptions.
 */
package com.solbera.utils.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class XmlBuilder extends AbstractXmlBuilder {

	protected Writer destination;

	/**
	 * Open tags other than currentTag, outermost first; after a child closes, its parent stays
	 * here and currentTag is null.
	 */
	private List tagStack = new ArrayList();

	/** the allowNewline settings of the tags in tagStack */
	private List allowNewlineStack = new ArrayList();

	private String currentTag = null;

	private int indentStep = 2;

	private int currentIndent = 0;

	private boolean onNewLine = true;

  private boolean allowNewlineAfterTag;

	private static final int TAG_OPENED = 1;

	private static final int PI_OPENED = 2;

	private static final int INTERIM = 3;

	/**
	 * TAG_OPENED or PI_OPENED means the opening bracket is still unclosed and attributes may
	 * follow; INTERIM means it has been closed.
	 */
	private int state = INTERIM;

	public XmlBuilder(Writer dest, int indentStep, int initialIndent) {
		this.destination = dest;
		this.indentStep = indentStep;
		this.currentIndent = initialIndent;
	}

	public void close() {
		if (state != INTERIM || isAnyTagOpen()) {
			throw new IllegalStateException("An attemp to close XmlBuilder with unclosed tags.");
		}
		flush();
		doClose();
	}

	protected void doClose() {
	}

	private void writeIndentOnNewLine() {
		// A step of zero turns off all newlines and indentation.
		if (indentStep == 0) {
			return;
		}
		if (!onNewLine) {
			output("\n");
		}
		output(getCurrentIndent());
		onNewLine = false;
	}

	public String getCurrentIndent() {
		return IndentHelper.getIndent(currentIndent);
	}

	private boolean isAnyTagOpen() {
		return currentTag == null && tagStack.isEmpty() ? false : true;
	}

	public static String escapeAttributeValue(String value) {
		// Ampersands are replaced first, so the entities added by the later replacements are not
		// escaped again.
		return value.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll(">", "&gt;").replaceAll("<", "&lt;").replaceAll(
				"\'", "&apos;");
	}

	public void flush() {
		noMoreAttributes();
	}

	/**
	 * Writes only the pending closing bracket; callers set the next state themselves.
	 */
	private void noMoreAttributes() {
		switch (state) {
		case TAG_OPENED: {
			output('>');
			break;
		}
		case PI_OPENED: {
			output("?>");
			break;
		}
		}
		if (state != INTERIM)
			onNewLine = false;
	}

	public void startTag(String name, boolean allowNewline) {
		noMoreAttributes();
		if (canAddArbitraryWhitespace()) {
			writeIndentOnNewLine();
		}
		output('<');
		output(name);
		onNewLine = false;
		// Pushes the parent together with its flag, so endTag can restore both when the parent
		// closes.
		if (null != currentTag) {
			tagStack.add(currentTag);
			allowNewlineStack.add(Boolean.valueOf(allowNewlineAfterTag));
		}
		currentTag = name;
		this.allowNewlineAfterTag = allowNewline;
		currentIndent += indentStep;
		state = TAG_OPENED;
	}

	public void startProcessingInstruction(String name) {
		noMoreAttributes();
		if (canAddArbitraryWhitespace()) {
			writeIndentOnNewLine();
		}
		output("<?");
		output(name);
		onNewLine = false;
		state = PI_OPENED;
	}

	public void endProcessingInstruction() {
		if (PI_OPENED != state) {
			throw new IllegalStateException("No processing instruction is open");
		}
		noMoreAttributes();
		state = INTERIM;
	}

	public void addAttribute(String name, String value) {
		if ((TAG_OPENED != state) && (PI_OPENED != state)) {
			throw new IllegalStateException("Cannot add an attribute at this point");
		}
		output(' ');
		output(name);
		output("=\"");
		output(value);
		output('\"');
		onNewLine = false;
	}

	public Writer startContent() {
		mustBeAbleToAddContent();
		noMoreAttributes();
		if (canAddArbitraryWhitespace()) {
			writeIndentOnNewLine();
		}
		// Leaving TAG_OPENED makes endTag write a separate closing tag rather than a self-closing
		// one.
		state = INTERIM;
		return destination;
	}

	public void endContent() {
		// Text written through the returned Writer is treated as ending mid-line, so the next
		// indentation starts with a newline.
		onNewLine = false;
	}

	public void addContent(String text) {
		mustBeAbleToAddContent();
		noMoreAttributes();
		if (canAddArbitraryWhitespace()) {
			writeIndentOnNewLine();
		}
		output(text);
		// Text ending in a newline avoids a blank line before the next indentation.
		onNewLine = text.endsWith("\n");
		state = INTERIM;
	}

	public void endTag() {
		mustHaveOpenTag();
        String tag;
        // A null currentTag means the innermost open tag was pushed when a child started; popping
        // it with its flag lets canAddArbitraryWhitespace check this tag's own setting.
        if (currentTag == null) {
			tag = (String) tagStack.remove(tagStack.size() - 1);
            currentTag = tag;
            allowNewlineAfterTag = ((Boolean) allowNewlineStack.remove(allowNewlineStack.size() - 1)).booleanValue();
		} else {
            tag = currentTag;
		}
		// Indent drops before writing, so the closing tag lines up with its opening tag: with step
		// 2, a child opened at indent 2 closes at indent 2.
		currentIndent -= indentStep;
		if (TAG_OPENED == state) {
			output(" />");
        } else {
			if (canAddArbitraryWhitespace()) {
				writeIndentOnNewLine();
			}
			output("</");
			output(tag);
			output(">");
		}
		onNewLine = false;
		currentTag = null;
		state = INTERIM;
	}

    private boolean canAddArbitraryWhitespace() {
        // Returns false when the innermost open tag was started with allowNewline false, whether
        // it is held in currentTag or on top of the stack.
        if ((null != currentTag) && !allowNewlineAfterTag) {
            return false;
        }
        if ((null == currentTag) && !allowNewlineStack.isEmpty()
                && !((Boolean) allowNewlineStack.get(allowNewlineStack.size() - 1)).booleanValue()) {
            return false;
        }
        return true;
    }

	private void mustHaveOpenTag() {
		if (PI_OPENED == state) {
			throw new IllegalStateException("Cannot close tags until processing instruction is closed");
		}
		if (!isAnyTagOpen()) {
			throw new IllegalStateException("No tags are open, nothing to close");
		}
	}

	private void mustBeAbleToAddContent() {
		if (PI_OPENED == state) {
			throw new IllegalStateException("Cannot add content until processing instruction is closed.");
		}
		if (!isAnyTagOpen()) {
			throw new IllegalStateException("Cannot add content when no tags are open");
		}
	}

	/**
	 * Writes a string to the output and pipes exceptions inside runtime
	 * exceptions.
	 * 
	 * @param string
	 *            an arbitrary string
	 */
	private void output(String string) {
		try {
			destination.write(string);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void output(char ch) {
		try {
			destination.write(ch);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public Writer getDestination() {
		return destination;
	}

}
