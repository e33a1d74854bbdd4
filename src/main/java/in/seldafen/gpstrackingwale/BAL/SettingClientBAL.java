/*
 * Holds client details and an int logo; setData never touches city, which stays null unless
 * assigned directly.
 */
package in.seldafen.gpstrackingwale.BAL;

public class SettingClientBAL {

    public String id,name,contactno,address,city;
    public int logo;

    public void setData(String id,String name,String contactno,String address,int logo){
        this.id = id;
        this.name = name;
        this.contactno = contactno;
        this.address = address;
        this.logo = logo;
    }

}
