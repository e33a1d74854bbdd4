/*
 * Holds a vehicle's name, number, install and expiry dates, id and amount as strings; setData
 * overwrites all six together, in declaration order.
 */
package in.seldafen.gpstrackingwale.BAL;

public class PaymentVehicleExpireBAL {

    public String vehiclename,vehicleno,installdate,expiredate,vehicleid,amount;

    public void setData(String vehiclename,String vehicleno,String installdate,String expiredate,String vehicleid,String amount) {

        this.vehiclename = vehiclename;
        this.vehicleno = vehicleno;
        this.installdate = installdate;
        this.expiredate = expiredate;
        this.vehicleid = vehicleid;
        this.amount = amount;

    }
}
