/*
 * Describes one history report segment: position, two addresses, start and end dates, distance and
 * speed figures, all as strings written together by setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class HistoryReportBAL {

    public String id,status,date,duration,latitude,longitude,address,distance,topspeed,avgspeed,durationinsec,address1,startdate,enddate;

    /**
     * Argument order differs from field order: address comes before duration here, so callers
     * passing values positionally must follow this signature.
     */
    public void setData(String id,String status,String date,String latitude,String longitude,String address,String duration,String distance,String topspeed,String avgspeed,String durationinsec,String address1,String startdate,String enddate) {

        this.id = id;
        this.status = status;
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.duration = duration;
        this.distance = distance;
        this.topspeed = topspeed;
        this.avgspeed = avgspeed;
        this.durationinsec = durationinsec;
        this.address1 = address1;
        this.startdate = startdate;
        this.enddate = enddate;
    }
}
