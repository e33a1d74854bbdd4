/*
 * Records one over-speed entry: speed, date and coordinates as strings, all four overwritten by
 * setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class OverSpeedReportBAL {

    public String speed,date,latitute,longitude;

    public void setData(String speed,String date,String latitute,String longitude) {

        this.speed = speed;
        this.date = date;
        this.latitute = latitute;
        this.longitude = longitude;

    }
}
