/*
 * Carries one device's live state, trip totals and validity data, all as strings except the int
 * logo; callers fill it through setData and then read the public fields directly.
 */
package in.seldafen.gpstrackingwale.BAL;

public class AllDeviceBAL{

    public String id,deviceid,ac,door,ignition,mainpower,fuel,devicename,validity,remindercount,date,lat,log,speed,ideal,devicestatus,vehicleid,vehicleicon,TodayRun,Odometer,RunTime,ParkedTime,IdleTime,OffLineTime,ExtraValidity,Address,customemarkerimage;
    /**
     * The only non-string field; setData takes it as an int, placed between fuel and TodayRun in
     * its parameter list.
     */
    public int logo;

    /**
     * Parameters run in a different order from the field declarations (devicename comes before
     * date, ac after vehicleicon), so positional arguments must follow this signature, not the
     * field list; every field is overwritten, including with null.
     */
    public void setData(String id,String deviceid,String devicename,String date,String lat,String log,String speed,String ignition,String mainpower,String ideal,String devicestatus,String vehicleid,String Address,String vehicleicon,String ac,String door,String fuel,int logo,String TodayRun,String Odometer,String RunTime,String ParkedTime,String IdleTime,String OffLineTime,String validity,String ExtraValidity,String remindercount,String customemarkerimage){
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
        this.vehicleid = vehicleid;
        this.Address = Address;
        this.vehicleicon = vehicleicon;
        this.ac = ac;
        this.door = door;
        this.fuel = fuel;
        this.logo = logo;
        this.TodayRun = TodayRun;
        this.Odometer = Odometer;
        this.RunTime = RunTime;
        this.ParkedTime = ParkedTime;
        this.IdleTime = IdleTime;
        this.OffLineTime = OffLineTime;
        this.validity = validity;
        this.ExtraValidity = ExtraValidity;
        this.remindercount = remindercount;
        this.customemarkerimage = customemarkerimage;
    }

}
