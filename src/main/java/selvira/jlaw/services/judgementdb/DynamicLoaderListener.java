/*
 * Callback receiving a downloaded judgement's parsed text, which is null if loading failed.
 */
package selvira.jlaw.services.judgementdb;

public interface DynamicLoaderListener {
    public void dynamicLoaderDone(JudgementComplete judgement);
}
