/*
 * Holds one lock history entry: vehicle number, lock value and creation time, strings set by
 * setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class SettingLockHistoryBAL {

    public String vehicleno,lock,createdon;

    public void setData(String vehicleno,String lock,String createdon) {
        this.vehicleno = vehicleno;
        this.lock = lock;
        this.createdon = createdon;
    }
}
