package selvira.jlaw.services.judgementhttp.parser;

import selvira.jlaw.services.judgementhttp.JudgementHttp;

/**
 * This Parser interprets and parse the judgement fulltext.
 * Note: This parser class just tells you: "How to parse".
 *       The parsing is done as an Async-Thread in the related parsers.
 */
public class FullTextParser {
		
    FulltextParserListener delegate = null;
	
	JudgementHttp judgementHttp;
	
	public FullTextParser(JudgementHttp judgementHttp, FulltextParserListener listener){
		this.judgementHttp = judgementHttp;
		delegate = listener;
	}
	
	public String getFulltext(){
		
		FulltextSource fulltextIsFrom = fulltextIsFrom();
		
		/* EuGh Curia */
		if(fulltextIsFrom == FulltextSource.CURIA){
			FullTextParserCuria parser = new FullTextParserCuria(delegate);
			parser.execute(getURL());
			return "";
		}
		
		/* For Judgements from Bayern */
		if(fulltextIsFrom == FulltextSource.BAYERN){
			FullTextParserBayern bayern = new FullTextParserBayern(delegate, judgementHttp);
			bayern.execute(getURL());
			return "";
		}
		
		/* For Judgements from North Rhine-Westphalia */
		if(fulltextIsFrom == FulltextSource.NRW){
			FulltextParserNRW nrw = new FulltextParserNRW(delegate);
			nrw.execute(getURL());
			return "";
		}
		
		/* Just return the fulltext from our REST Document */
		judgementHttp.docNr = judgementHttp.path.replace(".RTF", "").replace("C:\\Users\\Developer\\workspace\\tikaImport\\io\\Rechtsprechung\\Rechtsprechung-im-Internet\\target\\", "").replace(".xml", "");
		
		return judgementHttp.fulltext;
	}
	
	public FulltextSource fulltextIsFrom(){		

		/*
		 *  Otherwise the fulltext is in our REST document from the database.
		 */
		if(judgementHttp.path.toLowerCase().contains("eugh")) return FulltextSource.CURIA;
		if(judgementHttp.path.toLowerCase().contains("bayern")) return FulltextSource.BAYERN;
		if(judgementHttp.path.toLowerCase().contains("nrw")) return FulltextSource.NRW;
		
		return FulltextSource.NOTHING;		
	}
	
	public String getURL(){
		
		FulltextSource fulltextIsFrom = fulltextIsFrom();
		String url = "";
		
		if(fulltextIsFrom == FulltextSource.CURIA){
			
			url = judgementHttp.path.replace(".RTF", "")
					.replace("C:\\Users\\Developer\\workspace\\tikaImport\\io\\Rechtsprechung\\EuGH\\target\\", "")
					.replace(".html", "");
			url = "http://curia.europa.eu/juris/document/document_print.jsf?doclang=DE&" + url;
		}
		else if(fulltextIsFrom == FulltextSource.BAYERN){
			url = judgementHttp.path.replace(".RTF", "")
					.replace("C:\\Users\\Developer\\workspace\\tikaImport\\io\\Rechtsprechung\\Bayern\\Entscheidungen-Bayern\\RTF\\", "http://www.gesetze-bayern.de/Content/Document/")
					.replace("\uf025", "?");
		}
		else if(fulltextIsFrom == FulltextSource.NRW){
			url = judgementHttp.path.replace(".RTF", "")
					.replace("C:\\Users\\Developer\\workspace\\tikaImport\\io\\Rechtsprechung\\NRW\\", "http://")
					.replace("\\", "/");
		}
		
		return url;
	}
}
