/*
 * Tracks one tab's menu state and reports changes to an optional delegate. Call initState after
 * setDelegate to push the current state to it.
 */
package selvira.jlaw.activities.section;

import java.io.Serializable;

public class BookTabMenu implements Serializable
{
    public BookTabMenuState state;
    public transient BookTabMenuListener delegate;
    
    public BookTabMenu(BookTabMenuState state)
    {
        this.state = state;
    }
    
    public BookTabMenu()
    {  
    }
    
    public void initState() {
        // The current state is passed as both old and new, so the delegate can set up its view
        // without treating it as a transition.
        if(state != null && delegate != null)
            delegate.stateChanged(state, state);
    }
    
    public void changeState(BookTabMenuState state) {
        BookTabMenuState previousState = this.state;
        // A null or unchanged state is ignored, so the delegate only ever sees real transitions.
        if(state == null)
            return;
        if(this.state == state)
            return;
        
        this.state = state;
        if(delegate != null) {
            delegate.stateChanged(previousState, state);
        }
    }
    
    public void setDelegate(BookTabMenuListener delegate) {
        this.delegate = delegate;
    }
}
