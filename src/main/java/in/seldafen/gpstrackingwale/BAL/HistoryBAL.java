/*
 * Holds one history point for a device; coordinates are doubles while speed, status and the rest
 * stay strings, and setData overwrites all fourteen fields at once.
 */
package in.seldafen.gpstrackingwale.BAL;

public class HistoryBAL {

    public String id,deviceid,devicename,ignition,ideal,date,speed,mainpower,devicestatus,todaykm,since,custommarkerimage;
    /**
     * Primitive doubles default to 0.0, not null, so an object never passed through setData reads
     * as a point at 0,0.
     */
    public double lat,log;

    public void setData(String id,String deviceid,String devicename,String date,double lat,double log,String speed,String ignition,String mainpower,String ideal,String devicestatus,String todaykm,String since,String custommarkerimage) {

        this.id = id;
        this.deviceid = deviceid;
        this.devicename = devicename;
        this.date = date;
        this.lat = lat;
        this.log = log;
        this.speed = speed;
        this.ignition = ignition;
        this.mainpower = mainpower;
        this.ideal = ideal;
        this.devicestatus = devicestatus;
        this.todaykm = todaykm;
        this.since = since;
        this.custommarkerimage = custommarkerimage;
    }
}
