/*
 * Pairs a device id with its total distance as strings, both set by setData.
 */
package in.seldafen.gpstrackingwale.BAL;

public class DistanceReportBAL {

    public String deviceid,totdistance;

    public void setData(String deviceid,String totdistance) {

        this.deviceid = deviceid;
        this.totdistance = totdistance;

    }
}
