/*
 * Holds one vehicle in a payment cart with its amounts and dates as strings; a new object has
 * every field null until setData fills all seven.
 */
package in.seldafen.gpstrackingwale.BAL;

public class PaymentCartVehicleBAL {

    public String vehicleid,vehiclename,amount,instdate,expdate,nxtrenewal,finalamount;

    public PaymentCartVehicleBAL(){

    }


    public void setData(String vehicleid,String vehiclename,String amount,String instdate,String expdate,String nxtrenewal,String finalamount) {

        this.vehicleid = vehicleid;
        this.vehiclename = vehiclename;
        this.amount = amount;
        this.instdate = instdate;
        this.expdate = expdate;
        this.nxtrenewal = nxtrenewal;
        this.finalamount = finalamount;

    }
}
