// Stand-in for the vendor self-update (SAU) client's button-action callback (imported as
// sau.FeatureUtil): the check result, and the user's answer in the update dialog.
package sau;

public abstract class FeatureUtil {
    /**
     * status 1: an update is on offer, 0: none. popResult: the update dialog was shown.
     */
    public abstract void onCheckResultBack(int status, int newVersionCode, boolean popResult);

    public void onClickDownloadAndInstallNegativeButton() {
    }

    public void onClickDownloadAndInstallPositiveButton() {
    }

    public void onClickOnlyInstallNegativeButton() {
    }

    public void onClickOnlyInstallPositiveButton() {
    }
}
