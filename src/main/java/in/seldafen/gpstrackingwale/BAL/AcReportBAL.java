/*
 * Holds one AC report entry as five strings; setData overwrites every field in a single positional
 * call.
 */
package in.seldafen.gpstrackingwale.BAL;

public class AcReportBAL {

    public String status,date,latitute,longitude,duration;

    public void setData(String status,String date,String latitute,String longitude,String duration) {

        this.status = status;
        this.date = date;
        this.latitute = latitute;
        this.longitude = longitude;
        this.duration = duration;

    }
}
