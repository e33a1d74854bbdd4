/*
 * Holds one driver's record: id, client id, name, two contact numbers and address, all strings
 * replaced together by setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class SettingDriverBAL {

    public String id,clientid,drivername,contactno1,contactno2,address;

    public void setData(String id,String clientid,String drivername,String contactno1,String contactno2,String address) {
        this.id = id;
        this.clientid = clientid;
        this.drivername = drivername;
        this.contactno1 = contactno1;
        this.contactno2 = contactno2;
        this.address = address;
    }

}
