/*
 * Describes one plan: name, validity months, free months, total validity, charges and saving, all
 * kept as strings that callers must parse before any arithmetic; setData sets all eight.
 */
package in.seldafen.gpstrackingwale.BAL;

public class PlanBAL {

    public String id,planname,validitymonth,freemonths,totalvalidity,charges,yoursaving,validity;

    public void setData(String id,String planname,String validitymonth,String freemonths,String totalvalidity,String charges,String yoursaving,String validity) {

        this.id = id;
        this.planname = planname;
        this.validitymonth = validitymonth;
        this.freemonths = freemonths;
        this.totalvalidity = totalvalidity;
        this.charges = charges;
        this.yoursaving = yoursaving;
        this.validity = validity;

    }
}
