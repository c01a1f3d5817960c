/*
 * Checks, through the lines a stub server appends to its log, that DataTracker.endReadTimer sends
 * only the one reading that meets every condition and that each rejected one sends nothing.
 */
package selvira.jlaw.services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import selvira.jlaw.activities.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTrackerTest {

    /** Readings with no start, under 3 s, without a paragraph or without an id are dropped. */
    @Test
    public void onlyReadingsOverThreeSecondsAreSent() throws Exception {
        TestSupport.startStubServer();
        File log = new File(System.getProperty("jlaw.trackerLog"));
        // Only bytes written after this length belong to this test, so entries from earlier tests
        // are not counted.
        long before = log.length();

        // A fresh tracker has never started a timer, so this is the reading without a start.
        new DataTracker("reader-test").endReadTimer("TrackerBook", "§ 1");
        DataTracker tracker = new DataTracker("reader-test");
        // 2900 ms back lies just under the 3 s limit.
        tracker.startTime = System.currentTimeMillis() - 2900;
        tracker.endReadTimer("TrackerBook", "§ 2");
        // A rejected reading keeps its start.
        assertTrue(tracker.startTime > 0);
        // 3500 ms back is long enough, so only the null paragraph rejects this reading.
        tracker.startTime = System.currentTimeMillis() - 3500;
        tracker.endReadTimer("TrackerBook", null);
        // The empty id alone rejects this reading, since it copies a start that is old enough.
        DataTracker anonymous = new DataTracker("");
        anonymous.startTime = tracker.startTime;
        anonymous.endReadTimer("TrackerBook", "§ 3");
        tracker.endReadTimer("TrackerBook", "§ 4");
        // Only the accepted reading resets the start to 0.
        assertEquals(0, tracker.startTime);

        // Waits for the first entry, then settles so that any later-arriving rejected reading
        // would also show up in the count.
        TestSupport.waitFor(() -> sent(log, before).contains("TrackerBook"));
        TestSupport.settle(300);
        // Only the last reading arrives (the sender runs the tasks in order).
        String sent = sent(log, before);
        // With limit -1, split keeps trailing empty parts, so parts minus one counts occurrences:
        // "xTrackerBook" gives 2 parts, 1 occurrence.
        assertEquals(sent, 1, sent.split("TrackerBook", -1).length - 1);
        // The paragraph arrives as "4", without the "§ " of the argument.
        assertTrue(sent, sent.contains("\"paragraph\": \"4\""));
    }

    /**
     * Reads the whole log as UTF-8 and drops the first from characters; an IOException becomes
     * unchecked so this can run inside the waitFor lambda.
     */
    static String sent(File log, long from) {
        try {
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring((int) from);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
