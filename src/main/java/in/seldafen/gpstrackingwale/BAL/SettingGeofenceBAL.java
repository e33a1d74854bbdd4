/*
 * Describes one geofence: its user id, name, mode, radius, vehicle name, creation time and centre
 * coordinates, every value a string set by setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class SettingGeofenceBAL {

    /**
     * Radius and centre coordinates are strings, so any distance or map use needs them parsed
     * first.
     */
    public String id,userid,fencename,fencemode,radiousinkm,vehiclename,createdon,geolat,geolng;

    public void setData(String id,String userid,String fencename,String fencemode,String radiousinkm,String vehiclename,String createdon,String geolat,String geolng) {
        this.id = id;
        this.userid = userid;
        this.fencename = fencename;
        this.fencemode = fencemode;
        this.radiousinkm = radiousinkm;
        this.vehiclename = vehiclename;
        this.createdon = createdon;
        this.geolat = geolat;
        this.geolng = geolng;

    }
}
