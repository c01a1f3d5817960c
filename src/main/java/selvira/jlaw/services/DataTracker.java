/*
 * Times how long a paragraph is read and hands the record to DataTrackerSender. startReadTimer
 * must run before endReadTimer, otherwise startTime is 0 and the time computes to 0. Timers are
 * reset only after a send.
 */
package selvira.jlaw.services;

public class DataTracker {
    String uniqueId;
    long startTime = 0;
    long endTime = 0;
    
    public DataTracker(String uniqueId) {
        this.uniqueId = uniqueId;
    }
    
    public void startReadTimer() {
        this.startTime = System.currentTimeMillis();        
    }
    
    public void endReadTimer(String lawbook, String paragraph) {
        this.endTime = System.currentTimeMillis();  
        String[] params = {uniqueId, lawbook, paragraph, String.valueOf(this.getReadingTimeInSec())};
        double readingTimeInSec = this.getReadingTimeInSec();
        // A read of three seconds or less keeps startTime, so a later endReadTimer measures from
        // the same start.
        if (( readingTimeInSec > 3) && (lawbook != null) && (paragraph != null) && 
            (uniqueId != null) && !uniqueId.equals("")) {        
       
            new DataTrackerSender().execute(params);
            reset();
        }
    }
    
    private double getReadingTimeInSec() {
        double readingTimeInSec = 0;       
        if (this.startTime > 0) {
            readingTimeInSec = endTime - startTime;            
            if (readingTimeInSec > 0) {
                // Milliseconds to seconds, e.g. 4500 ms gives 4.5.
                readingTimeInSec = readingTimeInSec / 1000;
                return readingTimeInSec;
            }
        }
        return 0;
        
    }
    
    private void reset() {
        this.startTime = 0;
        this.endTime = 0;        
    }
}
