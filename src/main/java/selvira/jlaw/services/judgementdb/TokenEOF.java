/*
 * End-of-input token that the lexer returns once its norm elements run out.
 */
package selvira.jlaw.services.judgementdb;

public class TokenEOF extends Token {

    @Override
    public Object getValue() {
        return "EOF";
    }
}
