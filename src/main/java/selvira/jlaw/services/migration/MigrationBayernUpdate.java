package selvira.jlaw.services.migration;

import selvira.jlaw.activities.ApplicationController;

public class MigrationBayernUpdate implements Migration {

    private ApplicationController applicationController;

    public MigrationBayernUpdate(ApplicationController applicationController) {
        this.applicationController = applicationController;
    }

    /**
     * Either answer runs the same data refresh, because keepBooks is never read.
     */
    @Override
    public void migrate(boolean keepBooks) {
        applicationController.refreshData(false);
    }
}
