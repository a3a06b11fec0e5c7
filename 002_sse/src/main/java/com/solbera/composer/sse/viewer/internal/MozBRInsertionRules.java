/*
 * Appends a placeholder break element, a br with type "_moz", to a block element that has no
 * visible content. insertMozBRIfNeeded is the single entry point: it checks the node against the
 * block-tag table, asks isEmptyNode whether anything visible lies inside, and only then calls
 * createMozBR. isEmptyNode walks the subtree recursively and uses the tag tables and small
 * predicates to decide which elements count as content. Every tag test upper-cases the DOM node
 * name before looking it up, so tag case in the document does not matter.
 */
package com.solbera.composer.sse.viewer.internal;

import com.solbera.composer.sse.viewer.SelectionHelper;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MozBRInsertionRules {

  /**
   * Inserts the new br directly after previousSibling under parent, so the caller chooses the
   * position by naming the sibling it should follow.
   */
  private static Element createMozBR(Node parent, Node previousSibling) {
    Element br = parent.getOwnerDocument().createElement("br");
    br.setAttribute("type", "_moz");
    // A null sibling places the br first; on a childless parent getFirstChild is null, and
    // insertBefore with a null reference appends.
    if (previousSibling == null)
      parent.insertBefore(br, parent.getFirstChild());
    else
      parent.insertBefore(br, previousSibling.getNextSibling());
    return br;
  }

  private static boolean isBreak(Node node) {
    if (node.getNodeType() == Node.ELEMENT_NODE && "BR".equalsIgnoreCase(node.getNodeName()))
      return true;
    return false;
  }

  /**
   * When node has no next sibling, the search continues from its parent, so the result lies
   * outside node's own subtree; it is null once the top of the tree is reached with nothing after
   * it.
   */
  private Node getNextNode(Node node) {
    Node next;
    do {
      next = node.getNextSibling();
    } while (next != null && SelectionHelper.isEmptyCharacterData(next));
    if (next == null) {
      Node parent = node.getParentNode();
      if (parent != null)
        return getNextNode(parent);
      return null;
    }
    return next;
  }

  private static boolean isTextNode(Node aNode) {
    if (aNode.getNodeType() == Node.TEXT_NODE)
      return true;
    return false;
  }

  private static boolean isEmptyTextNode(Node aNode) {
    return SelectionHelper.isEmptyCharacterData(aNode);
  }
  
  /**
   * Upper-case names of elements that cannot hold content; isContainer treats every other element
   * as a container.
   */
  private static Set NON_CONTAINER_ELEMENT_TAGS = new HashSet();
  static {
    NON_CONTAINER_ELEMENT_TAGS.add("AREA");
    NON_CONTAINER_ELEMENT_TAGS.add("BASE");
    NON_CONTAINER_ELEMENT_TAGS.add("BASEFONT");
    NON_CONTAINER_ELEMENT_TAGS.add("BR");
    NON_CONTAINER_ELEMENT_TAGS.add("COL");
    NON_CONTAINER_ELEMENT_TAGS.add("EMBED");
    NON_CONTAINER_ELEMENT_TAGS.add("FRAME");
    NON_CONTAINER_ELEMENT_TAGS.add("HR");
    NON_CONTAINER_ELEMENT_TAGS.add("IMAGE");
    NON_CONTAINER_ELEMENT_TAGS.add("IMG");
    NON_CONTAINER_ELEMENT_TAGS.add("INPUT");
    NON_CONTAINER_ELEMENT_TAGS.add("ISINDEX");
    NON_CONTAINER_ELEMENT_TAGS.add("KEYGEN");
    NON_CONTAINER_ELEMENT_TAGS.add("LINK");
    NON_CONTAINER_ELEMENT_TAGS.add("META");
    NON_CONTAINER_ELEMENT_TAGS.add("PARAM");
    NON_CONTAINER_ELEMENT_TAGS.add("SOUND");
    NON_CONTAINER_ELEMENT_TAGS.add("SPACER");
    NON_CONTAINER_ELEMENT_TAGS.add("STYLE");
    NON_CONTAINER_ELEMENT_TAGS.add("WBR");
  }

  /**
   * Text, comment and other non-element nodes are never containers, so isEmptyNode reports such a
   * node as not empty unless it is a text node.
   */
  private static boolean isContainer(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && !NON_CONTAINER_ELEMENT_TAGS.contains(aNode.getNodeName().toUpperCase()))
      return true;
    return false;
  }

  private static boolean isNamedAnchor(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && ("ANCHOR".equalsIgnoreCase(aNode.getNodeName()) || "NAMEDANCHOR".equalsIgnoreCase(aNode
            .getNodeName())))
      return true;
    return false;
  }

  private static Set FORM_WIDGET_ELEMENT_TAGS = new HashSet();
  static {
    FORM_WIDGET_ELEMENT_TAGS.add("TEXTAREA");
    FORM_WIDGET_ELEMENT_TAGS.add("SELECT");
    FORM_WIDGET_ELEMENT_TAGS.add("BUTTON");
    FORM_WIDGET_ELEMENT_TAGS.add("INPUT");
  }

  private static boolean isFormWidget(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && FORM_WIDGET_ELEMENT_TAGS.contains(aNode.getNodeName().toUpperCase()))
      return true;
    return false;
  }

  private static Set LIST_ITEM_ELEMENT_TAGS = new HashSet();
  static {
    LIST_ITEM_ELEMENT_TAGS.add("LI");
    LIST_ITEM_ELEMENT_TAGS.add("DD");
    LIST_ITEM_ELEMENT_TAGS.add("DT");
  }

  private static boolean isListItem(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && LIST_ITEM_ELEMENT_TAGS.contains(aNode.getNodeName().toUpperCase()))
      return true;
    return false;
  }

  private static boolean isTableCell(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && ("TD".equalsIgnoreCase(aNode.getNodeName()) || "TH".equalsIgnoreCase(aNode.getNodeName())))
      return true;
    return false;
  }

  private static Set LIST_ELEMENT_TAGS = new HashSet();
  static {
    LIST_ELEMENT_TAGS.add("UL");
    LIST_ELEMENT_TAGS.add("OL");
    LIST_ELEMENT_TAGS.add("DL");
  }

  private static boolean isList(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && LIST_ELEMENT_TAGS.contains(aNode.getNodeName().toUpperCase()))
      return true;
    return false;
  }

  private static boolean isTable(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE && "TABLE".equalsIgnoreCase(aNode.getNodeName()))
      return true;
    return false;
  }

  /**
   * Returns true for every node, so isEmptyNode's loop inspects all children.
   */
  private static boolean isEditable(Node aNode) {
    return true;
  }

  /**
   * Lists, list items and table cells are included, so an empty li or td also receives a
   * placeholder break.
   */
  private static Set BLOCK_ELEMENT_TAGS = new HashSet();
  static {
    BLOCK_ELEMENT_TAGS.add("P");
    BLOCK_ELEMENT_TAGS.add("DIV");
    BLOCK_ELEMENT_TAGS.add("BLOCKQUOTE");
    BLOCK_ELEMENT_TAGS.add("H1");
    BLOCK_ELEMENT_TAGS.add("H2");
    BLOCK_ELEMENT_TAGS.add("H3");
    BLOCK_ELEMENT_TAGS.add("H4");
    BLOCK_ELEMENT_TAGS.add("H5");
    BLOCK_ELEMENT_TAGS.add("H6");
    BLOCK_ELEMENT_TAGS.add("UL");
    BLOCK_ELEMENT_TAGS.add("OL");
    BLOCK_ELEMENT_TAGS.add("DL");
    BLOCK_ELEMENT_TAGS.add("PRE");
    BLOCK_ELEMENT_TAGS.add("NOSCRIPT");
    BLOCK_ELEMENT_TAGS.add("FORM");
    BLOCK_ELEMENT_TAGS.add("FIELDSET");
    BLOCK_ELEMENT_TAGS.add("ADDRESS");
    BLOCK_ELEMENT_TAGS.add("BODY");
    BLOCK_ELEMENT_TAGS.add("CAPTION");
    BLOCK_ELEMENT_TAGS.add("TD");
    BLOCK_ELEMENT_TAGS.add("TH");
    BLOCK_ELEMENT_TAGS.add("LI");
    BLOCK_ELEMENT_TAGS.add("DT");
    BLOCK_ELEMENT_TAGS.add("DD");
    BLOCK_ELEMENT_TAGS.add("LEGEND");
  }

  private static boolean isBlockNode(Node aNode) {
    if (aNode.getNodeType() == Node.ELEMENT_NODE
        && BLOCK_ELEMENT_TAGS.contains(aNode.getNodeName().toUpperCase()))
      return true;
    return false;
  }

  /**
   * With all flags false, a lone br counts as content and list items and cells may be empty, so
   * <p><br></p> is not empty and gets no second break.
   */
  private static boolean isEmptyNode(Node aNode) {
    return isEmptyNode(aNode, false, false, false);
  }

  /**
   * Returns true only when no descendant is visible text or content; it stops at the first content
   * found, recursing into child elements with the same flags.
   */
  private static boolean isEmptyNode(Node aNode, boolean aSingleBRDoesntCount,
      boolean aListOrCellNotEmpty, boolean aSeenBR) {
    // A special test just for text nodes
    if (isTextNode(aNode))
      return isEmptyTextNode(aNode);
    if (isContainer(aNode) == false) {
      // Not a container, and not a text node, so it can't be empty
      return false;
    }
    if (isNamedAnchor(aNode)) {
      // Named anchors are containers and can be empty, but we don't treat them
      // so
      return false;
    }
    if (isFormWidget(aNode)) {
      // Form widgets are containers and can be empty, but we don't treat them
      // so
      return false;
    }
    // With aListOrCellNotEmpty set, an li, dd, dt, td or th counts as content even with no
    // children.
    if (aListOrCellNotEmpty && isListItem(aNode)) {
      // List items are containers and can be empty, but we don't treat them so
      // when
      // aListOrCellNotEmpty is set
      return false;
    }
    if (aListOrCellNotEmpty && isTableCell(aNode)) {
      // Table cells are containers and can be empty, but we don't treat them so
      // when
      // aListOrCellNotEmpty is set
      return false;
    }
    // Computed once for aNode; it makes nested lists and tables count as content inside a list
    // item or cell.
    boolean isListItemOrCell = isListItem(aNode) || isTableCell(aNode);
    Node child = aNode.getFirstChild();
    while (child != null) {
      Node node = child;
      if (isEditable(node)) {
        if (isTextNode(node)) {
          if (!isEmptyTextNode(node))
            return false; // return false when a visible string is found
        } else {
          if (node.equals(aNode))
            return true;
          // Only the first br is skipped when aSingleBRDoesntCount is set; a second br falls
          // through to the recursive check, where a br, not being a container, counts as content.
          if (aSingleBRDoesntCount && !aSeenBR && isBreak(node)) {
            aSeenBR = true;
          } else {
            if (isListItemOrCell) {
              if (isList(node) || isTable(node)) {
                // Lists and tables inside a list item or table cell count as
                // content
                return false;
              }
            } else if (isFormWidget(aNode)) {
              return false;
            }
            // Any child that is not empty makes aNode non-empty; for example
            // <div><span></span></div> recurses into the span, which has no children and is empty,
            // so the div is empty too.
            if (!isEmptyNode(node, aSingleBRDoesntCount, aListOrCellNotEmpty, aSeenBR))
              return false;
          }
        }
      }
      child = node.getNextSibling();
    }
    // Reached when no child held content, which includes an element with no children at all.
    return true;
  }

  /**
   * A null node or a non-block element is left unchanged; for a block element the break is added
   * only when isEmptyNode finds no content.
   */
  public static void insertMozBRIfNeeded(Node aNode) {
    if (aNode == null) {
      return;
    }
    if (isBlockNode(aNode) == false) {
      return;
    }
    if (isEmptyNode(aNode)) {
      // Passing the last child places the break after all existing children, so
      // <div><span></span></div> becomes <div><span></span><br type="_moz"></div>.
      createMozBR(aNode, aNode.getLastChild());
    }

  }
}
