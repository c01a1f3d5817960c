/*
 * The modes a tab menu switches between via BookTabMenu.changeState.
 */
package selvira.jlaw.activities.section;

public enum BookTabMenuState
{
    LISTMODE, 
    VIEWMODE, 
    VIEWMODEWITHJUDGEMENT,
}
