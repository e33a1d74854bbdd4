/*
 * Public static string constants giving a notification channel's ID, display name and description.
 */
package in.seldafen.gpstrackingwale.FCM;

public class Constants {
    public static final String CHANNEL_ID = "GPSTRACKINGWALE";
    public static final String CHANNEL_NAME = "Tracker Notification";
    public static final String CHANNEL_DESCRIPTION = "www.tracker.example";
}
