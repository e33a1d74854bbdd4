/*
 * Holds one notification setting as id, name and status strings, all three replaced together by
 * setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class NotificationListBAL {

    public String id,notificationname,notificationstatus;

    public void setData(String id,String notificationname,String notificationstatus) {

        this.id = id;
        this.notificationname = notificationname;
        this.notificationstatus = notificationstatus;

    }
}
