/*
 * Callback that each registered drag-and-drop participant implements, receiving a node and a
 * document to process.
 */
package com.solbera.composer.sse.viewer.dnd;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface IDNDParticipant {

    public void process(Node node, Document document);

}
