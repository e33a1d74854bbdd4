/*
 * Stores the signed-in user's details, app settings and map colour choices as strings and booleans
 * in one private SharedPreferences file named seldaFenUser. Each PrefManager opens that file and
 * one Editor when constructed. Every setter puts one value and commits at once. Every getter reads
 * one key and falls back to a fixed default when the key was never written. Instances share no
 * fields, but all read and write the same file, so a value committed through one is visible to the
 * others.
 */
package in.seldafen.gpstrackingwale.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

@SuppressWarnings("ALL")
public class PrefManager {
	SharedPreferences pref;
	/**
	 * A single Editor is kept for the object's life and shared by all setters. Each put is
	 * persisted by the commit that follows it.
	 */
	SharedPreferences.Editor editor;
	Context _context;
	
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so the file is created private to the app.
	 */
	int PRIVATE_MODE = 0;
	
	private static final String PREF_NAME = "seldaFenUser";
	private static final String USERID = "UserID";
	private static final String CITY = "City";
	private static final String ACCESSTOKEN = "AccessToken";
	private static final String MYPACKAGEID = "MyPackageID";
	private static final String BOOKID = "BookID";
	private static final String FNAME = "FName";
	private static final String ID = "Id";
	private static final String MNAME = "MName";
	private static final String LNAME = "LName";
	private static final String COMPANYNAME = "CompanyName";
	private static final String PINCODE = "PinCode";
	private static final String STARTUPSCREEN = "StartupScreen";
	private static final String CUSTOMERID = "CustomerID";
	private static final String NAME = "Name";
	private static final String CONTACTNO = "ContactNo";
	private static final String EMAIL = "Email";
	private static final String CITYNAME = "CityName";
	private static final String VERSIONCODE = "VersionCode";
	private static final String ROLE = "Role";
	private static final String PASSWORD = "Password";
	private static final String CUSTOMERNAME = "CustomerName";
	private static final String SERVERURL = "ServerURL";
	private static final String DEVICEID = "DeviceID";
	private static final String ORDERNO = "OrderNo";
	private static final String GROUPSETTING = "GroupSetting";
	private static final String RUNNINGSEEKBARPOSITION = "RunningSeekbarPosition";
	private static final String RUNNINGCOLORCODE = "RunnningColorCode";
	private static final String PARKEDSEEKBARPOSITION = "ParkedSeekbarPosition";
	private static final String PARKEDCOLORCODE = "ParkedColorCode";
	private static final String OFFLINESEEKBARPOSITION = "OfflineSeekbarPosition";
	private static final String OFFLINECOLORCODE = "OfflineColorCode";
	private static final String IDLESEEKBARPOSITION = "IdleSeekbarPosition";
	private static final String IDLECOLORCODE = "IdleColorCode";
	private static final String UNIQUEDEVICEID = "UniqueDeviceId";
	private static final String SOUNDENABLE = "SoundEnable";
	private static final String DEALERID = "DealerID";
	private static final String MAPTYPE = "MapType";
	/**
	 * The language is stored under the key named by the literal string en, and en is also the
	 * default that GetLocale returns.
	 */
	private static final String LOCALE = "en";
	private static final String IS_SET_LOCALE = "SetLocale";
	private static final String NOTIFICATION_SOUND_URI = "notification_sound_uri";
	private static final String SILENT_NOTIFICATION = "silent_notification";

	/**
	 * Both first-launch flags read as true until a setter stores false.
	 */
	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
	private static final String IS_FIRST_TIME_LAUNCH_LANG = "IsFirstTimeLaunchLang";

	public PrefManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public boolean isFirstTimeLaunch() {
		return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
	}

	public void setFirstTimeLaunch(boolean isFirstTime) {
		editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
		// commit writes synchronously on the calling thread. Its boolean result is not checked,
		// here or in any setter below.
		editor.commit();
	}
	public void setNotificationToneSilent(boolean b) {
		editor.putBoolean(SILENT_NOTIFICATION,b);
		editor.commit();
	}

	public boolean isNotificationToneSilent()
	{
		// Reads false until setNotificationToneSilent stores true.
		return pref.getBoolean(SILENT_NOTIFICATION, false);
	}

	public void setNotificationSoundUri(String uri) {
		editor.putString(NOTIFICATION_SOUND_URI,uri);
		editor.commit();
	}

	public String getNotificationSoundUri() {
		// Until a URI is stored, this returns the plain word Default rather than a URI string.
		return pref.getString(NOTIFICATION_SOUND_URI, "Default");
	}

	/**
	 * Separate from the stored language value: records only whether a language has been chosen,
	 * and is false by default.
	 */
	public boolean IsSetLocale() {
		return pref.getBoolean(IS_SET_LOCALE, false);
	}

	public void SetLocale(boolean b) {
		editor.putBoolean(IS_SET_LOCALE,b);
		editor.commit();
	}

	public void LocaleSave(String value) {
		editor.putString(LOCALE,value);
		editor.commit();
	}

	public String GetLocale()
	{
		return pref.getString(LOCALE, "en");
	}



	public void setFirstTimeLaunchLang(boolean isFirstTime) {
		editor.putBoolean(IS_FIRST_TIME_LAUNCH_LANG, isFirstTime);
		editor.commit();
	}

	public boolean isFirstTimeLaunchLang() {
		return pref.getBoolean(IS_FIRST_TIME_LAUNCH_LANG, true);
	}

	public String getDeviceID()
	{
		// This and many other identity getters return the text 0 when the key was never written,
		// so 0 rather than null or empty stands for unset. getPinCode instead defaults to an empty
		// string.
		return pref.getString(DEVICEID, "0");
	}
	public void setDeviceID(String value) {
		editor.putString(DEVICEID,value);
		editor.commit();

	}

	public void setVersioncode(String value)
	{
		editor.putString(VERSIONCODE,value);
		editor.commit();

	}
	public String getVersioncode()
	{
		return pref.getString(VERSIONCODE, "0");
	}
	
	public void setUniqueDeviceId(String value)
	{
		editor.putString(UNIQUEDEVICEID,value);
		editor.commit();
	}
	
	public String getUniquedeviceid()
	{
		return pref.getString(UNIQUEDEVICEID, "0");
	}
	
	public void setSoundenable(String value)
	{
		editor.putString(SOUNDENABLE,value);
		editor.commit();
	}
	public String getSoundenable()
	{
		// Kept as text rather than a boolean; with nothing stored it reads True.
		return pref.getString(SOUNDENABLE, "True");
	}

	public void setUser(String value) {
		editor.putString(USERID,value);
		editor.commit();

	}

	/**
	 * Returns the id stored by setUser, or 0 when no user has been saved.
	 */
	public String checkUser()
	{
		return pref.getString(USERID, "0");
	}
	
	public void setCity(String value)
	{
		editor.putString(CITY,value);
		editor.commit();
	}

	public String getCity()
	{
		return pref.getString(CITY, "0");
	}
	
	public void setStartupscreen(String value) {
		editor.putString(STARTUPSCREEN,value);
		editor.commit();
	}

	public String getStartupscreen()
	{
		// With nothing stored the startup screen reads VehicleList.
		return pref.getString(STARTUPSCREEN, "VehicleList");
	}
	
	public void setAccesstoken(String value) {
		editor.putString(ACCESSTOKEN,value);
		editor.commit();
	}

	public String getAccesstoken()
	{
		return pref.getString(ACCESSTOKEN, "0");
	}

	public void setGroupSetting(String value)
	{
		editor.putString(GROUPSETTING,value);
		editor.commit();

	}
	public String getGroupSetting()
	{
		// Defaults to the text 3 when no group setting was stored.
		return pref.getString(GROUPSETTING, "3");
	}
	
	public void setPassword(String value)
	{
		editor.putString(PASSWORD,value);
		editor.commit();

	}
	public String getPassword()
	{
		// Defaults to the text False, not 0, when no password was stored.
		return pref.getString(PASSWORD, "False");
	}

	public void setCityName(String value)
	{
		editor.putString(CITYNAME,value);
		editor.commit();
	}
	public String getCityName()
	{
		return pref.getString(CITYNAME, "0");
	}
	
	public void setEmail(String value)
	{
		editor.putString(EMAIL,value);
		editor.commit();
	}
	public String getEmail()
	{
		return pref.getString(EMAIL, "0");
	}

	public void setMyPackageID(String value)
	{
		editor.putString(MYPACKAGEID,value);
		editor.commit();
	}
	public String getMyPackageID()
	{
		return pref.getString(MYPACKAGEID, "0");
	}
	
	public void setBookID(String value) {
		editor.putString(BOOKID,value);
		editor.commit();
	}
	public String getBookID()
	{
		return pref.getString(BOOKID, "0");
	}
	
	public void setFName(String value) {
		editor.putString(FNAME,value);
		editor.commit();
	}
	public String getFName()
	{
		return pref.getString(FNAME, "0");
	}

	public void setID(String value) {
		editor.putString(ID,value);
		editor.commit();
	}
	public String getID()
	{
		return pref.getString(ID, "0");
	}
	
	public void setMName(String value) {
		editor.putString(MNAME,value);
		editor.commit();
	}
	
	public String getMName()
	{
		return pref.getString(MNAME, "0");
	}
	
	public void setLName(String value) {
		editor.putString(LNAME,value);
		editor.commit();
	}
	
	public String getLName()
	{
		return pref.getString(LNAME, "0");
	}

	public void setCompanyName(String value) {
		editor.putString(COMPANYNAME,value);
		editor.commit();
	}
	
	public String getCompanyName()
	{
		return pref.getString(COMPANYNAME, "0");
	}

	public void setPinCode(String value) {
		editor.putString(PINCODE,value);
		editor.commit();
	}
	
	public String getPinCode()
	{
		// Unlike most identity getters, an unset pin code reads as an empty string, not 0.
		return pref.getString(PINCODE, "");
	}

	public void setCustomer(String value)
	{
		editor.putString(CUSTOMERID,value);
		editor.commit();

	}

	/**
	 * Returns the id stored by setCustomer, or 0 if none.
	 */
	public String checkCustomer()
	{
		return pref.getString(CUSTOMERID, "0");
	}
	
	public void setDealerID(String value) {
		editor.putString(DEALERID,value);
		editor.commit();
	}
	public String getDealerID()
	{
		return pref.getString(DEALERID, "0");
	}
	
	public void setName(String value) {
		editor.putString(NAME,value);
		editor.commit();
	}
	
	public String getName()
	{
		return pref.getString(NAME, "0");
	}
	
	public void setContactNo(String value) {
		editor.putString(CONTACTNO,value);
		editor.commit();
	}
	public String getContactNo()
	{
		return pref.getString(CONTACTNO, "0");
	}

	public void setCustomerName(String value) {
		editor.putString(CUSTOMERNAME,value);
		editor.commit();
	}

	public String getCustomername()
	{
		return pref.getString(CUSTOMERNAME, "0");
	}

	public void setMaptype(String value)
	{
		editor.putString(MAPTYPE,value);
		editor.commit();
	}

	public String getMapType()
	{
		// Defaults to NORMAL. Values are stored as free text and are not checked against any list.
		return pref.getString(MAPTYPE, "NORMAL");
	}
	
	public void setRole(String value) {
		editor.putString(ROLE,value);
		editor.commit();
	}
	public String checkRole()
	{
		// With no role stored, the role reads as Customer.
		return pref.getString(ROLE, "Customer");
	}
	
	public String GetServerURL()
	{
		// Falls back to a built-in base URL until setServerURL stores another one.
		return pref.getString(SERVERURL, "https://api.fleet-server.example/");
	}

	public void setServerURL(String value)
	{
		editor.putString(SERVERURL,value);
		editor.commit();
	}
	
	public void setRunningcolorcode(String value)
	{
		editor.putString(RUNNINGCOLORCODE,value);
		editor.commit();

	}

	public String getRunningcolorcode()
	{
		// The colour is kept as the decimal text of a packed ARGB int. With alpha ff the sign bit
		// is set, so the default #ff4caf50 becomes a negative number. It reads back with
		// Integer.parseInt, not as a hex string.
		return pref.getString(RUNNINGCOLORCODE, "" + Color.parseColor("#ff4caf50"));
	}

	public void setRunningseekbarposition(String value)
	{
		editor.putString(RUNNINGSEEKBARPOSITION,value);
		editor.commit();

	}

	public String getRunningseekbarposition()
	{
		// Seekbar positions are stored as text too. The defaults for running, idle, parked and
		// offline are 110, 170, 190 and 200.
		return pref.getString(RUNNINGSEEKBARPOSITION, "110");
	}

	public void setIdlecolorcode(String value)
	{
		editor.putString(IDLECOLORCODE,value);
		editor.commit();

	}

	public String getIdlecolorcode()
	{
		// Same ARGB-as-decimal scheme as the running colour, with #ffffeb3b as the default.
		return pref.getString(IDLECOLORCODE, "" + Color.parseColor("#ffffeb3b"));
	}

	public void setIdleseekbarposition(String value)
	{
		editor.putString(IDLESEEKBARPOSITION,value);
		editor.commit();

	}

	public String getIdleseekbarposition()
	{
		return pref.getString(IDLESEEKBARPOSITION, "170");
	}

	public void setParkedcolorcode(String value)
	{
		editor.putString(PARKEDCOLORCODE,value);
		editor.commit();

	}

	public String getParkedcolorcode()
	{
		// Same scheme again; the parked default #ffff9800 is also stored as a negative decimal.
		return pref.getString(PARKEDCOLORCODE, "" + Color.parseColor("#ffff9800"));
	}

	public void setParkedseekbarposition(String value)
	{
		editor.putString(PARKEDSEEKBARPOSITION,value);
		editor.commit();

	}

	public String getParkedseekbarposition()
	{
		return pref.getString(PARKEDSEEKBARPOSITION, "190");
	}

	public void setOfflinecolorcode(String value)
	{
		editor.putString(OFFLINECOLORCODE,value);
		editor.commit();

	}

	public String getOfflinecolorcode()
	{
		// Offline colour defaults to #fff44336, stored the same way.
		return pref.getString(OFFLINECOLORCODE, "" + Color.parseColor("#fff44336"));
	}

	public void setOfflineseekbarposition(String value)
	{
		editor.putString(OFFLINESEEKBARPOSITION,value);
		editor.commit();

	}

	public String getOfflineseekbarposition()
	{
		// Each position key is independent of its colour key, so setting one never changes the
		// other.
		return pref.getString(OFFLINESEEKBARPOSITION, "200");
	}

}
