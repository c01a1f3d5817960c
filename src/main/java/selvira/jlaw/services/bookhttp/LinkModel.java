/*
 * Link from a start and end range of section content to a book and a number.
 */
package selvira.jlaw.services.bookhttp;

import java.io.Serializable;

public class LinkModel implements Serializable {
	public String book;
	public String number;
	public int start;
	public int end;
}
