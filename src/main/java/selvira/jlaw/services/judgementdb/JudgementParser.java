/*
 * Pulls tokens from a JudgementLexer and stores each recognised section's text in a
 * JudgementComplete. If a section occurs twice, the later one wins.
 */
package selvira.jlaw.services.judgementdb;

public class JudgementParser {

    private JudgementLexer lexer;

    public JudgementParser(JudgementLexer lexer) {
        this.lexer = lexer;
    }

    public JudgementComplete getJudgement(){

        JudgementComplete result = new JudgementComplete();
        Token t  = this.lexer.nextToken();

        // Tests hasNext before handling the token fetched last. This works because hasNext stays
        // true for the call that returns TokenEOF.
        while(lexer.hasNext())
        {
            if(t instanceof TokenFacts)
            {
                result.facts = ((String)t.getValue());
            } else if(t.getClass().equals(TokenReasonDecision.class))
            {
                result.reasonDecision =((String)t.getValue());

            } else if(t instanceof TokenTenor)
            {
                result.tenor = ((String)t.getValue());

            } else if(t.getClass().equals(TokenReason.class))
            {
                result.reason = ((String)t.getValue());
            }

          t = this.lexer.nextToken();
        }
        return result;
    }
}
