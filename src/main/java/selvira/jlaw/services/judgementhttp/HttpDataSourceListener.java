package selvira.jlaw.services.judgementhttp;

import java.util.ArrayList;

/**
 * This Listener notify if a delegate class if the Async-Class JudgementHttpDataSourceAsync
 * has finished its work and thus set the judgements.
 * @see JudgementHttpDataSourceAsync
 */
public interface HttpDataSourceListener {
    void httpQueryDone(ArrayList<JudgementHttp> judgements);
}
