package parser;

/**
 * One problem met while parsing: the raw text it was found in, the message and the kind.
 */
public class ParseIssue {

    public final String source;
    public final String message;
    public final ParseResult result;

    public ParseIssue(String source, String message, ParseResult result) {
        this.source = source;
        this.message = message;
        this.result = result;
    }
}
