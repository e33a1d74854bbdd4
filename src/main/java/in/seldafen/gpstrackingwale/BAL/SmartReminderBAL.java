/*
 * Holds one reminder's type, reminderabout, remarks, expiry date, days to expiry and refname as
 * strings; setData replaces all six together.
 */
package in.seldafen.gpstrackingwale.BAL;

public class SmartReminderBAL {

    public String remindertype,reminderabout,remarks,expiredate,expireindays,refname;

    public void setData(String remindertype,String reminderabout,String remarks,String expiredate,String expireindays,String refname) {

        this.remindertype = remindertype;
        this.reminderabout = reminderabout;
        this.remarks = remarks;
        this.expiredate = expiredate;
        this.expireindays = expireindays;
        this.refname = refname;

    }
}
