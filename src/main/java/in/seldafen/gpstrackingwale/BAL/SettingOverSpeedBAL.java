/*
 * Holds one over-speed setting: user id, minimum and maximum speed, vehicle name and creation
 * time, as strings overwritten together by setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class SettingOverSpeedBAL {

    public String id,userid,minspeed,maxspeed,vehiclename,createdon;

    public void setData(String id,String userid,String minspeed,String maxspeed,String vehiclename,String createdon) {
        this.id = id;
        this.userid = userid;
        this.minspeed = minspeed;
        this.maxspeed = maxspeed;
        this.vehiclename = vehiclename;
        this.createdon = createdon;
    }

}
