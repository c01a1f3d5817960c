/*
 * Turns an unzipped judgement XML file into a stream of tokens for JudgementParser. The
 * constructor parses the file with DOM and moves each top-level tenor, tatbestand, gruende or
 * entscheidungsgruende element into its own norm wrapper inside a detached collection element.
 * nextToken then walks those wrappers by parseIndex and returns the token type whose isThis
 * accepts the wrapper, or TokenEOF once they run out. The constructor must set doc before calling
 * getNormElements, which reads that field.
 */
package selvira.jlaw.services.judgementdb;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JudgementLexer {

    protected DocumentBuilder builder;
    protected NodeList normElements;
    protected Document doc;
    protected int parseIndex;
    /**
     * Holds the last token nextToken built; TokenEOF is never stored here.
     */
    protected Token currentToken;

    public JudgementLexer(File xmlFile) {
        builder = getBuilder();
        doc = getDocument(builder, xmlFile);
        parseIndex = 0;
        normElements = getNormElements();
        currentToken = null;
    }

    protected NodeList getNormElements() {
        // Only direct children of the document's first node are scanned. If that node has no
        // children, as with a leading comment, it is removed and the children of the next first
        // node are used.
        NodeList mainElements = doc.getFirstChild().getChildNodes();
        if (mainElements == null || mainElements.getLength() == 0) {
            doc.removeChild(doc.getFirstChild());
            mainElements = doc.getFirstChild().getChildNodes();
        }
        Element collection = doc.createElement("collection");
        // Extrahiere die Teilelemente
        if (mainElements != null && mainElements.getLength() > 0) {
            for (int i = 0; i < mainElements.getLength(); i++) {
                if (mainElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) mainElements.item(i);
                    // A moved element leaves the live list, so the next node takes its index.
                    if (e.getTagName().equals("tenor")) {
                        // The wrapper makes the section its own first child, which is what the
                        // token classes' isThis checks read.
                        Element child = doc.createElement("norm");
                        child.appendChild(e);
                        collection.appendChild(child);
                        i--;
                    } else if (e.getTagName().equals("entscheidungsgruende") || e.getTagName().equals("gruende")) {
                        Element child = doc.createElement("norm");
                        child.appendChild(e);
                        collection.appendChild(child);
                        i--;
                    } else if (e.getTagName().equals("tatbestand")) {
                        Element child = doc.createElement("norm");
                        child.appendChild(e);
                        collection.appendChild(child);
                        i--;
                    }
                }
            }
        }
        NodeList nodes = null;
        // When no section matched, nodes stays null, hasNext is false, and the first nextToken
        // already returns TokenEOF.
        if (collection.hasChildNodes()) {
            nodes = collection.getElementsByTagName("norm");
        }
        return nodes;
    }

    public Token nextToken() {
        // Extrahiere Element
        Element currentElement = getNextNormElement();

        Token token;
        if(currentElement == null)
        {
          return new TokenEOF();
        }

        else if(TokenTenor.isThis(currentElement)) {

            token = new TokenTenor(currentElement);

        } else if(TokenFacts.isThis(currentElement)) {

            token = new TokenFacts(currentElement);

        } else if(TokenReasonDecision.isThis(currentElement)) {

            token = new TokenReasonDecision(currentElement);

        } else if(TokenReason.isThis(currentElement)) {

            token = new TokenReason(currentElement);

        }else {
            // An element that no token class claims is skipped by recursing, so only a claimed
            // token or TokenEOF comes back.
            token = nextToken();
        }

        currentToken = token;
        return token;
    }

    protected Element getNextNormElement() {
        Element next = null;

        if(hasNext()) {
            next = getCurrentNormElement();
            parseIndex++;
        }

        return next;
    }

    protected Element getCurrentNormElement() {
        Element current = null;

        Node currentItem = normElements.item(parseIndex);

        if(currentItem != null && currentItem.getNodeType() == Node.ELEMENT_NODE) {
            current = (Element)currentItem;
        }

        return current;
    }

    public boolean hasNext() {
        // The <= keeps hasNext true for one call past the last norm. With three norms, indexes 0
        // to 2 give tokens, and index 3 finds no item and gives TokenEOF. Only then does hasNext
        // turn false, which lets JudgementParser handle its last token.
        return normElements != null && parseIndex <= normElements.getLength();
    }

    /**
     * The string is parsed as a URI, not as XML text; a parse error is logged and yields null.
     */
    protected Document getDocument(DocumentBuilder docBuilder, String sourceString) {
        Document doc = null;

        if(docBuilder != null) {
            try {
                doc = docBuilder.parse(sourceString);
            } catch(Exception e) {
                Log.e("Error: ", e.getMessage());
            }
        }

        return doc;
    }
    protected Document getDocument(DocumentBuilder docBuilder, ByteArrayInputStream iS) {
        Document doc = null;

        if(docBuilder != null) {
            try {
                doc = docBuilder.parse(iS);
            } catch(Exception e) {
                Log.e("Error: ", e.getMessage());
            }
        }

        return doc;
    }
    /**
     * A null result here makes getNormElements in the constructor throw a NullPointerException.
     */
    protected Document getDocument(DocumentBuilder docBuilder, File f) {
        Document doc = null;

        if(docBuilder != null) {
            try {
                doc = docBuilder.parse(f);
            } catch(Exception e) {
                Log.e("Error: ", e.getMessage());
            }
        }

        return doc;
    }

    protected DocumentBuilder getBuilder() {
        // Builder zum Erstellen des Documents
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            // Also stores the builder in the field. On failure, the field's old value is returned,
            // which is null during construction.
            builder = factory.newDocumentBuilder();
        } catch(Exception e) {
            Log.e("Error: ", e.getMessage());
        }

        return builder;
    }
}
