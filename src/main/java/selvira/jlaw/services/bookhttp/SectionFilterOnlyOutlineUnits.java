/*
 * Accepts only outline headings, meaning sections whose book label is null or empty.
 */
package selvira.jlaw.services.bookhttp;

public class SectionFilterOnlyOutlineUnits implements SearchFilter<SectionModel> {

	@Override
	public boolean accept(SectionModel section) {
		return (section.bookLabel == null || section.bookLabel.equals(""));
	}

}
