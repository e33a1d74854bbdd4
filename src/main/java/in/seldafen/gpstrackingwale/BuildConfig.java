package in.seldafen.gpstrackingwale;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.seldafen.gpstrackingwale";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gpstrackingwale";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.4";
  public static final String ABOUTUS = "http://fleet.example/Aboutus.aspx";
  public static final String APPLICATIONNAME = "FLEETAPP";
  public static final String RESOURCE_URL = "http://apiv26.fleet.example/Uploads/";
  public static final String SERVER_URL = "http://apiv26.fleet.example/service.asmx/";
  public static final String CONTACTUS = "http://fleet.example/ContactUs.aspx";
  public static final String PRIVACYPOLICY = "http://fleet.example/privacy_policy.html";
  public static final String TERMCONDITION = "http://fleet.example/terms_and_conditions.html";
}
