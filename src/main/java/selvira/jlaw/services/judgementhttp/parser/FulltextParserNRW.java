/*
 * Cleans North Rhine-Westphalia judgement pages by overriding removeTag with a chain. removeTag
 * strips HTML comments, removePrint then drops screen-class paragraphs, and removeLogo finally
 * drops the site's home link.
 */
package selvira.jlaw.services.judgementhttp.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FulltextParserNRW extends FullTextParserCuria{

	public FulltextParserNRW(FulltextParserListener listener) {
		super(listener);
	}
	
	@Override
	public String removeTag(String str) {
		
		// Lazy .*? with DOTALL matches across line breaks but stops at the first closer, so
		// <!--a-->x<!--b--> becomes x rather than empty.
		Pattern pattern = Pattern.compile("(?s)<!--.*?-->", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
	
		Matcher matcher = pattern.matcher(str);
		str = matcher.replaceAll("");
		
		return removePrint(str); 
	}
	
	public String removePrint(String str) {
		
		Pattern pattern = Pattern.compile("(?s)<p class=\"screen\".*?</p>", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
	
		Matcher matcher = pattern.matcher(str);
		str = matcher.replaceAll("");
	
		return removeLogo(str); 
	}
	
	public String removeLogo(String str) {
		
		Pattern pattern = Pattern.compile("(?s)<a href=\"http://www.nrwe.de\".*?</a>", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
	
		Matcher matcher = pattern.matcher(str);
		str = matcher.replaceAll("");
		
		return str; 
	}
}
