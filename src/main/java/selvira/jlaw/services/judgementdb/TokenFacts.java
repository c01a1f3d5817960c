/*
 * Builds the text of a tatbestand section from its norm wrapper. Each dl element supplies an
 * optional superscript marker from its first a element and a paragraph from its first p element.
 * Inline sub, br and strong tags and indentation styles become markup, newlines and tabs. isThis
 * tells JudgementLexer whether a wrapper holds a tatbestand.
 */
package selvira.jlaw.services.judgementdb;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TokenFacts extends Token  {

    private String facts = null;


    public TokenFacts(Element root) {
        NodeList dlElements = root.getElementsByTagName("dl");
        // trim removes the two newlines after the last paragraph and any leading whitespace.
        this.facts = detectContent(dlElements).trim();

    }

    public String detectContent(NodeList nl) {

        StringBuilder content = new StringBuilder();

        try {

            // Any exception ends the loop, and the text gathered so far is still returned.
            for(int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                // For each dl, only the first a becomes a marker and only the first p a paragraph;
                // either is skipped when empty.
                String s = getFactsContent((Element)n, "a");
                if(s != null && !s.equals("")) {
                    content.append("<sup>" + s +"</sup>");
                }
                s = getFactsContent((Element)n, "p");
                if(s != null && !s.equals("")) {
                    content.append(s);
                    content.append("\n\n");
                }
            }
        } catch(Exception e) {
            Log.e("Error: ", e.getMessage());
        }

        return content.toString();

    }

    protected static String getFactsContent(Element root, String name) {

        // Rückgabewert erzeugen
        StringBuilder result = new StringBuilder();

        // Alle Knoten des spezifischen Typs
        NodeList nodes = root.getElementsByTagName(name);

        // Wenn Knoten nicht null und Anzahl > 0
        if(nodes != null && nodes.getLength() > 0) {
            // Only the first matching descendant is read. If it has at most one child, its whole
            // text is taken and the style indent is ignored.
            Node currentNode = nodes.item(0);
            Node attribute = null;

            // Hole das Attribut style der p-Nodes
            if(currentNode.hasAttributes()) {
                attribute = currentNode.getAttributes().getNamedItem("style");
            }

            //Hole alle Kindtags
            NodeList children = currentNode.getChildNodes();

            // Bei höchstens einem Kindknoten den Textinhalt zurückgeben
            if(children.getLength() == 0 || children.getLength() == 1) {
                // Setze als Ergebnis den Textinhalt des Knotens
                result.append(currentNode.getTextContent());

            } else {

                // Several children are rebuilt one by one: text keeps its wording, sub becomes
                // <sub> markup, br a newline and strong plain text. Any other element is dropped
                // with its content.
                for(int i = 0; i < children.getLength(); i++) {

                    Node child = children.item(i);
                    if(child instanceof Text) {

                        // Prüfe auf Tabulator
                        if(attribute != null) {
                            String value = attribute.getNodeValue();
                            // The checks run in this order, and every text child gets its own
                            // indent. With style "padding-left:90pt" and children text "a", br,
                            // text "b", the result is "\t\ta\n\t\tb".
                            if(value.contains("72")) {
                                result.append("\t");
                            } else if(value.contains("90")) {
                                result.append("\t\t");
                            } else if(value.contains("162")) {
                                result.append("\t\t\t");
                            }
                        }

                        result.append(((Text)child).getWholeText());
                    }
                    // Prüfe das Element
                    else if (child instanceof Element) {
                        Element c = (Element)child;
                        if(c.getTagName().equals("sub")) {
                            result.append("<sub>" + child.getTextContent() + "</sub>");
                        } else if(c.getTagName().equals("br")) {
                            result.append("\n");
                        } else if(c.getTagName().equals("strong")) {
                            result.append(child.getTextContent());
                        }
                    }

                }
            }
        }
        return result.toString();
    }


    public static boolean isThis(Element root) {



        // The lexer's norm wrappers always hold exactly one child, the moved section, so
        // getFirstChild is not null there; a root without children would throw.
        return  root.getFirstChild().getNodeName().equals("tatbestand");

    }


    @Override
    public String getValue() {
        return this.facts;
    }
}
