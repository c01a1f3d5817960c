/*
 * Shape of a section response; ServerApi reads only its first section.
 */
package selvira.jlaw.services.bookhttp;

public class ServerApiSectionResult {
	public String _id;
	public SectionModel[] sections;
}
