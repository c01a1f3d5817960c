/*
 * One section of a law book as the server sends it, with number, title, content, neighbour
 * numbers, outline path, links and owning book label. A section with an empty book label stands
 * for an outline heading.
 */
package selvira.jlaw.services.bookhttp;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionModel implements Serializable {
	public String number;
	public String title;
	public String content;
	public String nextNumber;
	public String previousNumber;
	public List<String> outlineUnitPath;
	public List<LinkModel> links;
	public String bookLabel;
	@JsonIgnore
	public List<AbsatzModel> absaetze;

	@JsonIgnore
	public boolean isOutlineUnitSection() {
		// A null bookLabel throws here, and only the empty string marks a heading.
		if(bookLabel.equals(""))
			return true;
		return false;
	}

	@JsonIgnore
	public String getPath() {
		StringBuilder path = new StringBuilder();
		if (outlineUnitPath != null && outlineUnitPath.size() > 0 && outlineUnitPath.size() > 0) {
			path.append(outlineUnitPath.get(0));
			for (int i = 1; i < outlineUnitPath.size(); i++) {
				path.append(" > ");
				path.append(outlineUnitPath.get(i));
			}
		}
		return path.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SectionModel)) {
			return false;
		}

		SectionModel sm = (SectionModel) obj;

		// Sections are equal when number, title and book label match; content and links are not
		// compared.
		if (this.number.equals(sm.number) && this.title.equals(sm.title) && this.bookLabel.equals(sm.bookLabel))
			return true;
		else
			return false;
	}

	public ArrayList<LinkModel> getLinksSorted() {
		// Sorts a copy, so the links field keeps its order; LinkModelComparator decides the sort
		// order.
		ArrayList<LinkModel> sortedLinks = new ArrayList<>(this.links);
		Collections.sort(sortedLinks, new LinkModelComparator());
		return sortedLinks;
	}
}
