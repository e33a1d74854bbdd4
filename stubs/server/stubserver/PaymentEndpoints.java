// Part of the stand-in for the app's backend: invoices, their PDF and vehicles, expired vehicles and renewal plans.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * InvoiceSelectUserWise, GenerateInvoice, PaymentDetailsSelect, ExpiredVehicleList and
 * PlansSelect over the tables Invoices, InvoiceDetails, Plans, Vehicles and Users. An invoice's
 * amount is the sum of its vehicles' amounts. Nothing here takes a payment: an invoice keeps its
 * Status and a vehicle its ExpiryDate.
 */
public final class PaymentEndpoints {
    /** Vehicles whose validity ends within this many days (or has ended) are due for renewal. */
    static final int RENEW_WITHIN_DAYS = 30;

    private PaymentEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("InvoiceSelectUserWise", c -> {
            JSONObject user = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject inv : c.db.where("Invoices", "UserID", user.optString("UserID"))) {
                rows.add(Replies.row("ID", inv.optString("ID"), "InvDate", inv.optString("InvDate"),
                    "FinalAmount", money(total(c.db, inv)), "Remark", inv.optString("Remark"),
                    "Status", inv.optString("Status"), "InvoiceType", inv.optString("InvoiceType")));
            }
            return Replies.ok(rows);
        });
        s.on("PaymentDetailsSelect", c -> {
            JSONObject inv = invoiceOf(c);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : c.db.where("InvoiceDetails", "InvoiceID", inv.optString("ID"))) {
                JSONObject v = c.db.find("Vehicles", "VehicleID", d.optString("VehicleID"));
                rows.add(Replies.row("VehicleID", d.optString("VehicleID"), "VehicleNo", v == null ? "" : v.optString("VehicleNo"),
                    "Amount", money(Db.num(d.optString("Amount"))), "ExpiryDate", d.optString("ExpiryDate"),
                    "NextRenewalDate", d.optString("NextRenewalDate")));
            }
            return Replies.ok(rows);
        });
        s.on("GenerateInvoice", PaymentEndpoints::generateInvoice);
        s.on("ExpiredVehicleList", c -> {
            JSONObject user = c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : VehicleEndpoints.vehiclesOf(c.db, user)) {
                String expiry = v.optString("ExpiryDate");
                if (!expiry.isEmpty() && Db.daysFromToday(expiry) <= RENEW_WITHIN_DAYS) {
                    rows.add(Replies.row("VehicleID", v.optString("VehicleID"), "VehicleNo", v.optString("VehicleNo"),
                        "VehicleName", v.optString("DeviceName"), "InstallationDate", v.optString("InstallationDate"),
                        "ExpireDate", expiry, "RenewalAmount", money(yearlyCharges(c.db))));
                }
            }
            return Replies.ok(rows);
        });
        s.on("PlansSelect", c -> {
            c.requireUser();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : c.db.where("Plans", "PlanType", c.str("PlanType"))) {
                int total = (int) (Db.num(p.optString("ValidityMonth")) + Db.num(p.optString("FreeMonths")));
                double saving = Db.num(p.optString("MonthlyRate")) * total - Db.num(p.optString("Charges"));
                rows.add(Replies.row("ID", p.optString("ID"), "PlanName", p.optString("PlanName"),
                    "ValidityMonth", String.valueOf((int) Db.num(p.optString("ValidityMonth"))),
                    "FreeMonths", String.valueOf((int) Db.num(p.optString("FreeMonths"))), "TotalValidity", String.valueOf(total),
                    "Charges", money(Db.num(p.optString("Charges"))), "YourSaving", money(Math.max(0, saving)),
                    "Validity", total + " Months"));
            }
            return Replies.ok(rows);
        });
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static double total(Db db, JSONObject invoice) {
        double sum = 0;
        for (JSONObject d : db.where("InvoiceDetails", "InvoiceID", invoice.optString("ID"))) {
            sum += Db.num(d.optString("Amount"));
        }
        return sum;
    }

    /** A vehicle's renewal amount: the charges of the twelve-month online renewal plan. */
    private static double yearlyCharges(Db db) {
        for (JSONObject p : db.where("Plans", "PlanType", "Online_Renewal")) {
            if (Db.num(p.optString("ValidityMonth")) == 12) {
                return Db.num(p.optString("Charges"));
            }
        }
        return 0;
    }

    /** The caller's invoice named by the Param PaymentID, else refused "Invoice not found". */
    private static JSONObject invoiceOf(Call c) {
        JSONObject user = c.requireUser();
        JSONObject inv = c.db.find("Invoices", "ID", c.str("PaymentID"));
        if (inv == null || !inv.optString("UserID").equals(user.optString("UserID"))) {
            throw Replies.refuse("Invoice not found");
        }
        return inv;
    }

    /** Writes the paid invoice as a one-page PDF to the uploads (Invoices/INV<ID>.pdf) and returns that path. */
    private static JSONArray generateInvoice(Call c) {
        JSONObject inv = invoiceOf(c);
        if (inv.optString("Status").equals("Pending")) {
            return Replies.fail("Invoice is not paid yet");
        }
        JSONObject user = c.db.find("Users", "UserID", inv.optString("UserID"));
        List<String> lines = new ArrayList<>(List.of("Invoice INV" + inv.optString("ID"),
            "Date: " + inv.optString("InvDate"), "Customer: " + user.optString("Name"),
            "Type: " + inv.optString("InvoiceType") + " (" + inv.optString("Status") + ")", ""));
        for (JSONObject d : c.db.where("InvoiceDetails", "InvoiceID", inv.optString("ID"))) {
            JSONObject v = c.db.find("Vehicles", "VehicleID", d.optString("VehicleID"));
            lines.add((v == null ? d.optString("VehicleID") : v.optString("VehicleNo")) + "  valid to "
                + d.optString("NextRenewalDate") + "  Rs " + money(Db.num(d.optString("Amount"))));
        }
        lines.add("");
        lines.add("Total: Rs " + money(total(c.db, inv)));
        String path = "Invoices/INV" + inv.optString("ID") + ".pdf";
        c.db.uploads.put(path, pdf(lines));
        return new JSONArray().put(Replies.row("Result", "1", "FilePath", path));
    }

    /** A minimal PDF 1.4 file: one A4 page showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String l : lines) {
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.writeBytes((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start
            + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
