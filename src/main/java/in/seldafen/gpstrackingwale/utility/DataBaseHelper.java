/*
 * Holds the database name and the SQL that creates the RenewalDetail table on a database opened by
 * the caller.
 */
package in.seldafen.gpstrackingwale.utility;

import android.database.sqlite.SQLiteDatabase;

/**
 * Helper class for creating database tables
 */

public class DataBaseHelper {

    public static final String DATABASE_NAME = "GPSTRACKINGWALE";

    public void createRenewalDetailTable(SQLiteDatabase db){
        // IF NOT EXISTS makes a repeat call on a database that already has the table do nothing,
        // so existing rows are kept.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS RenewalDetail (\n" +
                        "    ID INTEGER PRIMARY KEY   AUTOINCREMENT,\n" +
                        "    VehicleID INTEGER NOT NULL,\n" +
                        "    VehicleName varchar(200),\n" +
                        "    InstallationDate date,\n" +
                        "    ExpireDate date,\n" +
                        "    Amount float);");
    }
}
