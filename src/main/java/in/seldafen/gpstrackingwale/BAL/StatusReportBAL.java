/*
 * Holds one status report entry: status, date, coordinates, duration, distance and top and average
 * speed, all strings overwritten together by setData in declaration order.
 */
package in.seldafen.gpstrackingwale.BAL;

public class StatusReportBAL {

    public String status,date,latitute,longitude,duration,distance,topspeed,avgspeed;

    public void setData(String status,String date,String latitute,String longitude,String duration,String distance,String topspeed,String avgspeed) {

        this.status = status;
        this.date = date;
        this.latitute = latitute;
        this.longitude = longitude;
        this.duration = duration;
        this.distance = distance;
        this.topspeed = topspeed;
        this.avgspeed = avgspeed;

    }
}
