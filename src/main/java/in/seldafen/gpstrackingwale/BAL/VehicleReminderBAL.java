/*
 * Holds one vehicle reminder with its expiry date, days to expiry, remarks and two ids as strings;
 * setData writes all six, in the same order the fields are declared.
 */
package in.seldafen.gpstrackingwale.BAL;

public class VehicleReminderBAL {

    public String reminderabout,expiredate,expireindays,remarks,reminderaboutid,reminderid;

    public void setData(String reminderabout,String expiredate,String expireindays,String remarks,String reminderaboutid,String reminderid) {

        this.reminderabout = reminderabout;
        this.expiredate = expiredate;
        this.expireindays = expireindays;
        this.remarks = remarks;
        this.reminderaboutid = reminderaboutid;
        this.reminderid = reminderid;

    }
}
