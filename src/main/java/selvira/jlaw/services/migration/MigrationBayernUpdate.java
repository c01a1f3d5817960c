package selvira.jlaw.services.migration;

import selvira.jlaw.activities.ApplicationController;

public class MigrationBayernUpdate implements Migration {

    private ApplicationController applicationController;

    public MigrationBayernUpdate(ApplicationController applicationController) {
        this.applicationController = applicationController;
    }

    /**
     * Both directions run the same data refresh, because the forward flag is never read.
     */
    @Override
    public void migrate(boolean forward) {
        applicationController.refreshData(false);
    }
}
