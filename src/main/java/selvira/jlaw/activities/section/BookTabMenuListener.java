/*
 * Receives tab menu transitions; both arguments are equal when called from initState.
 */
package selvira.jlaw.activities.section;

public interface BookTabMenuListener
{
    void stateChanged(BookTabMenuState originalState, BookTabMenuState newState);
}
