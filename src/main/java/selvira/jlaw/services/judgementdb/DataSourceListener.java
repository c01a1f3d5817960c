/*
 * Callback that receives the list of judgements a finished query produced.
 */
package selvira.jlaw.services.judgementdb;

import java.util.ArrayList;

public interface DataSourceListener {
    void queryDone(ArrayList<Judgement> judgements);
}
