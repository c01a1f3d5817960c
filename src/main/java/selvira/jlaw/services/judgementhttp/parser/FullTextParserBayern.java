/*
 * Loads a judgement page from the Bavarian site and strips page chrome such as navigation, header,
 * toolbar and footer with jsoup. It then stores the cleaned text in the inherited fulltext field
 * via removeTag.
 */
package selvira.jlaw.services.judgementhttp.parser;

import android.util.Log;

import selvira.jlaw.services.judgementhttp.JudgementHttp;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FullTextParserBayern extends FullTextParserCuria{

	public JudgementHttp judgementHttp = new JudgementHttp();
	
	public FullTextParserBayern(FulltextParserListener listener,
			JudgementHttp judgementHttp) {
		super(listener);
		this.judgementHttp = judgementHttp;
	}

    @Override    
    protected String doInBackground(String... uri) {
      
   	 	String content = getPageString(uri[0]);
   	  
   	    try{
   	    	
   	    	Document doc = Jsoup.parse(content);
   	    	
   	    	doc.getElementsByClass("sr-only").remove();
   	    	// getElementById returns null when an id is absent, so remove throws. The catch then
   	    	// logs, and fulltext keeps its previous value, though earlier removals already
   	    	// happened.
   	    	doc.getElementById("navigation").remove();
   	    	doc.getElementById("searchPanelDiv").remove();   	   
   	    	doc.getElementById("header").remove();
   	    	doc.getElementById("doc-toolbar").remove();
   	    	
   	    	doc.getElementsByAttributeValue("class", "row footer").remove();
   	    	doc.getElementsByAttributeValue("class", "navbar-header").remove();
   	    	doc.getElementsByAttributeValue("class", "nav navbar-nav col-xs-8 col-sm-4 col-lg-3").remove();
   	    	
   	    	fulltext = removeTag(doc.toString());
   	    }
   	    catch(Exception e){
   	    	Log.e("DEBUG", "Das Urteil konnte nicht aufgerufen werden");
   	    }
         
        // The result travels through fulltext, not through this return value.
        return "";
    }    
}
