package selvira.jlaw.services.judgementdb;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tenor section: the text of each p, separated by a blank line; a tenor without p elements is
 * taken as its plain text.
 */
public class TokenTenor extends Token {

    private String tenor = null;

    public TokenTenor(Element root) {
        NodeList paragraphs = root.getElementsByTagName("p");
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < paragraphs.getLength(); i++) {
            content.append(paragraphs.item(i).getTextContent().trim());
            content.append("\n\n");
        }
        if (paragraphs.getLength() > 0) {
            this.tenor = content.toString().trim();
        } else {
            this.tenor = getElementContent(root, "tenor").trim();
        }
    }

    public static boolean isThis(Element root) {
        return root.getFirstChild().getNodeName().equals("tenor");
    }

    @Override
    public String getValue() {
        return this.tenor;
    }
}
