/*
 * Base type for lexer tokens; getElementContent returns the text of the first descendant with a
 * tag name, or an empty string if there is none.
 */
package selvira.jlaw.services.judgementdb;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class Token {
    protected static String getElementContent(Element root, String name) {
        String content = "";

        NodeList nodes = root.getElementsByTagName(name);
        if(nodes != null && nodes.getLength() > 0) {
            content = nodes.item(0).getTextContent();
        }
        return content;
    }

    public abstract Object getValue();
}
