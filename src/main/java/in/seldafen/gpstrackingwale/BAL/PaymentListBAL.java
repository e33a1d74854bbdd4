/*
 * Holds one payment record as six strings; setData writes them in its own parameter order, which
 * matches the field declaration order.
 */
package in.seldafen.gpstrackingwale.BAL;

public class PaymentListBAL {

    public String paiddate,finalamount,remarks,status,paymentid,invtype;

    public void setData(String paiddate,String finalamount,String remarks,String status,String paymentid,String invtype) {

        this.paiddate = paiddate;
        this.finalamount = finalamount;
        this.remarks = remarks;
        this.status = status;
        this.paymentid = paymentid;
        this.invtype = invtype;

    }
}
