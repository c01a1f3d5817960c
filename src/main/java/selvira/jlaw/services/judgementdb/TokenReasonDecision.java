package selvira.jlaw.services.judgementdb;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TokenReasonDecision extends Token {
	private String reason = null;	
	
	
	/*
<entscheidungsgruende>
<sup>16</sup>
<p>Die Klage ist nach § 42 Abs. 2 VwGO</p>
<sup>17</sup>
<p>Nach § 31 Abs. 1 Satz 1 BtMG</p>
<sup>18</sup>
<p>Nach ständiger Regierungspraxis nimmt</p> 
<sup>19</sup>
<p>Der Kläger hat Anspruch ]</p>
<sup>20</sup>
<p>Die von der Staatsanwaltschaft erhobene Anklage vor dem Landgericht </p>
</entscheidungsgruende> 
	 
	 */
	public TokenReasonDecision(Element el){
		reason = detectContent(el.getElementsByTagName("p")).trim();
		
	}
	
	public String detectContent(NodeList nodes){		
		StringBuilder everything = new StringBuilder();		
		String content = null;
			
			try{
				for(int i = 0; i < nodes.getLength(); i++){
					Node node = nodes.item(i);	

					//Get <sup> which is just the number of there nodes: the element before the <p>
					Node sup = node.getPreviousSibling();
					while( sup != null && sup.getNodeType() != Node.ELEMENT_NODE ) sup = sup.getPreviousSibling();
					content = ( sup != null && sup.getNodeName().equals("sup") ) ? sup.getTextContent() : null;
					if( content != null && !content.equals("") ){
						content = "<sup>"+content+"</sup>"; //set the sup tag again
						everything.append(content);
					}

					//Get the content of <p>
					content = node.getTextContent();
					if( content != null && !content.equals("") ){
						everything.append( content );	
						everything.append("\n\n");
					}
				}
			
			}catch(Exception e){
				Log.e("Error: ", e.getMessage());
			}
	
		return everything.toString();	
	
	}
	
	public static boolean isThis(Element element){
		return element.getFirstChild().getNodeName().equals("entscheidungsgruende");
	}

	@Override
	public Object getValue() {	
		return reason;
	}
}
