package selvira.jlaw.services.judgementhttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JudgementHttp{
	
	public Date date = new Date();
	public String court = "";
    public String extract = "";
    public String referenceNumber = "";
	public String path = ""; 
	public String fulltext = "";
	public double score = 0.0;
	
	public String typ = "";
	
	/*
	 * When the searched term was found in the fulltext, then "snippeds" of
	 * the text will be stored in this ArrayList.
	 */
	public ArrayList<String> snippeds = new ArrayList<String>();	
	
	public String docNr = "";
	
	/**
	 * Name of the court, type, date of verdict and file number.
	 * Without a date just the file number.
	 */
	public String getMetaData(){
		
		if( date == null || date.toString().equals("") ) return referenceNumber;
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");		
		return court + ", "+ typ + ", "+sdf.format(date) + ", "+ referenceNumber;
	}
}
