/*
 * Token for a gruende section: it reuses its parent's construction and differs only in its isThis
 * test.
 */
package selvira.jlaw.services.judgementdb;

import org.w3c.dom.Element;

public class TokenReason extends TokenReasonDecision  {

    public  TokenReason(Element root)
    {
        super(root);
    }

    public static boolean isThis(Element root) {

        return  root.getFirstChild().getNodeName().equals("gruende");
    }

}
