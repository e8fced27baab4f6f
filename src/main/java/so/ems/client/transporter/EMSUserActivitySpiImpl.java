/*
 * Forwards EMS user-activity notices to the desktop kernel by marking activity in DesktopMain.
 */
package so.ems.client.transporter;

import so.ems.cshared.transporter.EMSUserActivitySpi;
import so.kernel.client.DesktopMain;

public class EMSUserActivitySpiImpl implements EMSUserActivitySpi {
    public void userActivity() {
        DesktopMain.setUserActivity();
    }
}
