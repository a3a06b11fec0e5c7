package com.solbera.composer.sse.viewer;

import com.solbera.swt.composer.dom.NSNode;
import com.solbera.ui.util.DOMCopier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses source text into DOM nodes through shared unmanaged models and copies the top-level
 * results into a destination document.
 */
public class HTMLParser {

  private static final String HTML_CONTENT_TYPE = "org.eclipse.wst.html.core.htmlsource";
  private static final String NODE_USER_DATA_KEY =
      "com.solbera.composer.sse.viewer.actualNodeSource";

  @SuppressWarnings("unused")
  private static final boolean DEBUG = false;

  /**
   * Unmanaged IDOMModel instances, created once per content type
   * and reused for all later parsing of that content type.
   */
  private static Map contentTypeToModelMap = new HashMap();

  private static IDOMModel getModel(IDOMNode node) {
    String contentType = node.getModel().getContentTypeIdentifier();
    return getModel(contentType);
  }

  /**
   * The first request for a content type creates the model and stores it; later requests get the
   * same instance, so all parsing for that type shares one model.
   */
  private static IDOMModel getModel(String contentType) {
    IDOMModel model = (IDOMModel)contentTypeToModelMap.get(contentType);
    if (model == null) {
      model = (IDOMModel)StructuredModelManager.getModelManager()
          .createUnManagedStructuredModelFor(contentType);
      contentTypeToModelMap.put(contentType, model);
    }
    return model;
  }

  /**
   * Parses the specified source and returns the list of Document's nodes,
   * using an unmanaged model for the given content type.
   * @param source - source to parse
   * @param contentType - via this parameter parser defines
   * the type of document which should be parsed
   * @return list of parsed nodes
   */
  public static List parse(String source, String contentType) {
    IDOMModel model = getModel(contentType);
    return parse(source, model, model.getDocument());
  }

  public static List parse(String source, Document destDoc) {
    // A destination document that is an IDOMNode keeps its own model's content type; any other
    // document is parsed as HTML.
    IDOMModel model =
        (destDoc instanceof IDOMNode) ? getModel((IDOMNode)destDoc)
            : getModel(HTML_CONTENT_TYPE);
    return parse(source, model, destDoc);
  }

  private static List parse(String source, IDOMModel model,
      Document destDoc) {
    List result = new ArrayList();
    IStructuredDocument doc = StructuredModelManager
        .getModelManager().createStructuredDocumentFor(
            model.getContentTypeIdentifier());
    doc.set(source);
    // The reused model still holds the previous parse, so its document is emptied before the new
    // structured document is attached.
    Document oldDoc = model.getDocument();
    Node nextChild = null;
    for (Node child = oldDoc.getFirstChild(); child != null; child = nextChild) {
      // remember the next sibling before the child is removed
      nextChild = child.getNextSibling();
      oldDoc.removeChild(child);
    }
    model.setStructuredDocument(doc);
    Document domDoc = model.getDocument();

    NodeList childs = domDoc.getChildNodes();
    for (int i = 0; i < childs.getLength(); i++) {
      Node child = childs.item(i);
      // Nodes reported as empty character data are dropped, so the result can be shorter than the
      // child list, or empty.
      if (!SelectionHelper.isEmptyCharacterData(child)) {
        result.add(copyNodeToDocument(child, destDoc));
      }
    }

    return result;
  }

  /**
   * Parses the given string and returns the list of parsed nodes
   * 
   * @param source - source to parse
   * @return list of parsed nodes
   */
  public static List parse(String source) {
    return parse(source, getModel(HTML_CONTENT_TYPE).getDocument());
  }

  /**
   * Method converts several types of source nodes into html
   * 
   * @param node of any type
   * @return String Html representation of node
   */
  public static String generateSource(Node node) {
    if (node instanceof NSNode) {
      return ((NSNode)node).getOuterHTML();
    } else if (node instanceof IDOMNode) {
      // first try to get value source directly
      String result = ((IDOMNode)node).getValueSource();
      // Without a value source, the full text of every region from the first to the last,
      // inclusive, is joined.
      if (result == null) {
        result = "";
        // get region for the node
        IStructuredDocumentRegion flatNode =
            ((IDOMNode)node).getFirstStructuredDocumentRegion();
        IStructuredDocumentRegion lastFlatNode =
            ((IDOMNode)node).getLastStructuredDocumentRegion();
        if (flatNode != null && lastFlatNode != null) {
          while (flatNode != null) {
            result = result + flatNode.getFullText();
            if (flatNode == lastFlatNode) {
              break;
            }
            flatNode = flatNode.getNext();
          }
        } else {
          // as the last choice leave the task to model
          // generator
          IDOMModel model = getModel((IDOMNode)node);
          result = model.getGenerator().generateSource(node);
        }
      }
      return result;
    } else {
      // Nodes that are neither NSNode nor IDOMNode cannot be rendered and throw here.
      throw new RuntimeException("Unsupported node class: "
          + node.getClass().getName());
    }
  }

  /**
   * Copies the node into the given document
   * 
   * @param node to copy
   * @param destDoc document to copy the node into
   * @return Node the copied node, the node itself if it already belongs
   * to destDoc, or null for unsupported node types
   */
  public static Node copyNodeToDocument(Node node, Document destDoc) {

    // A node already owned by destDoc is returned itself, not copied.
    if (destDoc.equals(node.getOwnerDocument())) {
      return node;
    }

    DOMCopier copier = new DOMCopier(destDoc) {

      protected boolean checkProcessNode(Node node) {
        // Empty character data is skipped inside the copied subtree too.
        return super.checkProcessNode(node)
            && !SelectionHelper.isEmptyCharacterData(node);
      };

      public Node processNode(Node node, Node parent, Node nextSibling) {
        // Comments are rebuilt from their node value and registered with map before insertion; a
        // null nextSibling appends.
        if (node.getNodeType() == Node.COMMENT_NODE) {
          Comment comment = doc.createComment(node.getNodeValue());
          map(node, comment);
          parent.insertBefore(comment, nextSibling);
          return comment;
        }
        return super.processNode(node, parent, nextSibling);
      };
    };
    Node result = null;
    switch (node.getNodeType()) {
      case Node.TEXT_NODE:
      case Node.COMMENT_NODE:
        // Text and comment data come from generateSource, so their content is the node's source
        // text.
        result =
            (node.getNodeType() == Node.COMMENT_NODE) ? destDoc
                .createComment(generateSource(node)) : destDoc
                .createTextNode(generateSource(node));
        break;
      case Node.ELEMENT_NODE:
        result = destDoc.createElement(node.getNodeName());
        copier.copy(node, result);
        if (node instanceof IDOMNode && result instanceof IDOMNode) {
          // save the result document node value
          String oldSource = generateSource(result);
          // and the source node's one
          String newSource = generateSource(node);

          // When the copy's regenerated source differs from the original's, the original text is
          // kept under NODE_USER_DATA_KEY for postProcessParsed.
          if (!oldSource.equals(newSource)) {
            // if actual node source differs from calculated one
            // set saved actual value to the temporary node;
            // see the same code in postProcessParsed(...)
            ((IDOMNode)result).setUserData(NODE_USER_DATA_KEY, newSource,
                null);
          }
        }
        break;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_TYPE_NODE:
      case Node.ATTRIBUTE_NODE:
      case Node.CDATA_SECTION_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
      case Node.ENTITY_NODE:
      case Node.ENTITY_REFERENCE_NODE:
      case Node.NOTATION_NODE:
      case Node.PROCESSING_INSTRUCTION_NODE:
        // These node types produce null.
        break;
    }
    return result;
  }

  /**
   * The method copies data from the node's user data
   * to document's text in the correct format.
   * Sometimes outer html of an element can't be correctly
   * generated as the element node contains something wrong, e.g.
   * <em>class=class=</em>. In this case we can't get the correct outer html and generate an incorrect one.<br>
   * To resolve the problem the generated copy should be associated with the
   * actual user data. The method {@link #copyNodeToDocument(Node, Document)} behaves
   * in the following way: it just writes such user data to the <em>com.solbera.composer.sse.viewer.actualNodeSource</em>
   * And this method puts the user data into the real document source
   * @param node - node to which we put user data
   * @param parent - its parent
   * @param nextSibling - sibling before which it's placed
   * @return the node whose source matches the user data, or null
   */
  public static Node postProcessParsed(IDOMNode node, IDOMNode parent,
      IDOMNode nextSibling) {
    Object userData = node.getUserData(NODE_USER_DATA_KEY);
    if (userData instanceof String) {
      int offset;
      // The text goes before nextSibling, else just after the parent's start region, else at the
      // parent's end offset.
      if (nextSibling != null) {
        offset = nextSibling.getStartOffset();
      } else {
        IStructuredDocumentRegion start =
            parent.getStartStructuredDocumentRegion();
        if (start != null) {
          offset = start.getEndOffset();
        } else {
          offset = parent.getEndOffset();
        }
      }

      int length = 0;
      IStructuredDocument structDoc =
          node.getModel().getStructuredDocument();
      // A length of 0 inserts without replacing anything. The key is cleared afterwards, so a
      // second call on the same node does nothing.
      structDoc.replaceText(structDoc, offset, length,
          (String)userData, true);
      node.setUserData(NODE_USER_DATA_KEY, null, null);

      Document document = node.getModel().getDocument();
      // Returns the first node here whose regenerated source equals the saved text exactly,
      // otherwise null.
      List nodes = SelectionHelper.getNodesBetween(document, offset,
          length);
      for (Iterator it = nodes.iterator(); it.hasNext();) {
        Node newNode = (Node)it.next();
        if (userData.equals(generateSource(newNode))) {
          return newNode;
        }
      }
    }
    return null;
  }
}
