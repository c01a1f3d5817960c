/*
 * Keeps sections whose number lacks XXXX and whose title lacks the text (weggefallen); both checks
 * are case-sensitive.
 */
package selvira.jlaw.services.bookhttp;

public class SectionFilterCeased implements SearchFilter<SectionModel> {

	@Override
	public boolean accept(SectionModel obj) {

        if (!(obj.number.contains("XXXX") || obj.title.contains("(weggefallen)"))) {
            return true;
		}
		return false;
	}

}
