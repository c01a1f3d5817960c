/*
 * Contract for a one-time data migration that is told whether to keep existing books.
 */
package selvira.jlaw.services.migration;

public interface Migration {
    void migrate(boolean keepBooks);
}
