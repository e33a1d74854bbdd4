/*
 * Builds a settings screen for a vehicle-tracking app. Its rows either open another settings
 * fragment in the host's content_frame or show a small dialog, and the choices made there are sent
 * to a web service as POSTs through the app-wide Volley queue. On creation it copies the stored
 * user into the static Utils.UserID and calls LoadSettingTask, which fills the up* fields that the
 * startup and language dialogs later read as their starting selection. All dialog builders write
 * to one shared dialog field, and several request callbacks dismiss that field on a "1" Result.
 * Every request sends its values as one JSON string in a "Param" field with the stored token in an
 * AccessToken header, and toasts any other Result.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.activities.LoginActivity;
import in.seldafen.gpstrackingwale.activities.PasswordSetActivity;
import in.seldafen.gpstrackingwale.utility.App;
import in.seldafen.gpstrackingwale.utility.PrefManager;
import in.seldafen.gpstrackingwale.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {

    /**
     * Buttons of the app-lock dialog. They are looked up again each time ShowAppLockSetting
     * inflates a fresh layout.
     */
    Button btnAppLockSubmit;
    Button btnApp_lockCancel;
    /**
     * Startup screen choice. It keeps this default until LoadSettingTask's response arrives or the
     * startup radio group changes it, and StartUpScreenTask sends whatever it holds when the
     * request body is built.
     */
    String upStartupScreen = "VehicleList";
    /**
     * Alert flags that LoadSettingTask overwrites from the server and AddNotificationTask sends
     * back. Each starts true, the same value LoadSettingTask uses for an empty server field.
     * upAppLock is the exception: ShowAppLockSetting reads it from PrefManager.
     */
    Boolean upAc = true, upGeofence = true, upHarshBreak = true,upHarshAccelator = true,upSharpTurn = true,upEmergency = true,
            upTamper = true,upAntiTheft = true,upVibration = true,upLowBattery = true,upPowerReconnect = true,
            upNotification=true,upAppLock=true;
    /**
     * Language name sent by LanguageTask. The language dialog ticks a radio only for "English" or
     * "Hindi", so any other text loaded from the server leaves both radios unchecked.
     */
    String upLanguage = "English";
    /**
     * These three flags are loaded from IgnitionAlert, PowerAlert and OverSpeedAlert, but
     * AddNotificationTask sends them under the keys Ignition, Power and OverSpeed.
     */
    Boolean upIgnition = true, upPower = true, upOverSpeed = true;
    RelativeLayout tvClients,tvDriver,tvOverSpeed,tvNotification,tvChangePassword,tvStartUpScreen,tvLogOut, tvGeofence,tvLockHistory,tvSetPin;
    RelativeLayout tvchangeVehicleColor;
    RelativeLayout tvLanguage;
    TextView tvNotificationToneTitle;
    Button btnChngPassSubmit, btnChngPassCancel, btnStartupSubmit, btnStartupCancel;
    RadioButton rbEnglish, rbHindi;
    Switch switchNotification,switchNotificationIgn, switchNotificationPwr, switchNotificationOSpd, switchNotificationAc,switchNotificationGeofence,
            switchNotificationHarshBreak,switchNotificationHarshAccelator,switchNotificationSharpTurn,switchNotificationEmergency,
            switchNotificationTamper,switchNotificationAntiTheft,switchNotificationVibration,switchNotificationLowBattery,
            switchNotificationPowerReconnect;

    ShowHidePasswordEditText edOldPassword, edNewPassword, edRetypePassword;
    /**
     * The one dialog slot shared by all four dialog builders. Each builder overwrites it, and the
     * request callbacks that close a dialog dismiss whichever dialog it holds at that moment.
     */
    AlertDialog dialog;
    /**
     * Shared busy indicator. Every request except logout shows it while running; the logout
     * callbacks never touch it.
     */
    ProgressBar progressBar;
    /**
     * Created in onCreateView before any request is built. Each request's getHeaders reads the
     * access token from it when the request is sent.
     */
    PrefManager prefManager;
    RadioGroup rgStartupGroup,rgLanguage;
    RadioButton rbVehicleList,rbMapView;
    SwitchCompat switch_dark_mode;
    Switch switchAppLock;
    /**
     * Tag given to every request on the app-wide queue, which lets Volley cancel this fragment's
     * requests as a group by tag.
     */
    public static String TAG = "Setting";

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reaches the drawer through HomeActivity's static field, so this assumes that
                // field has been set by the home screen. It closes and then reopens the start
                // drawer.
                HomeActivity.drawer.closeDrawer(GravityCompat.START);
                HomeActivity.drawer.openDrawer(GravityCompat.START);
            }
        });
        // PrefManager must exist before LoadSettingTask runs below, since the user id and the
        // AccessToken header both come from it.
        prefManager = new PrefManager(getActivity());
        progressBar = (ProgressBar) v.findViewById(R.id.simpleProgressBar);
        // Kept hidden until a request starts; LoadSettingTask below makes it visible straight
        // away.
        progressBar.setVisibility(View.INVISIBLE);
        tvNotification = (RelativeLayout)v.findViewById(R.id.tvNotification);
        tvChangePassword = (RelativeLayout)v.findViewById(R.id.tvChangePassword);
        tvStartUpScreen = (RelativeLayout)v.findViewById(R.id.tvStartUpScreen);
        tvLogOut = (RelativeLayout)v.findViewById(R.id.tvLogOut);
        tvGeofence = (RelativeLayout)v.findViewById(R.id.tvGeofence);
        tvOverSpeed = (RelativeLayout)v.findViewById(R.id.tvOverSpeed);
        tvDriver = (RelativeLayout)v.findViewById(R.id.tvDriver);
        tvClients = (RelativeLayout)v.findViewById(R.id.tvClients);
        tvLockHistory = (RelativeLayout)v.findViewById(R.id.tvLockHistory);
        tvchangeVehicleColor = (RelativeLayout)v.findViewById(R.id.tvchangeVehicleColor);
        tvSetPin = (RelativeLayout)v.findViewById(R.id.tvSetPin);
        tvLanguage = (RelativeLayout)v.findViewById(R.id.tvLanguage);
        tvNotificationToneTitle = (TextView) v.findViewById(R.id.tvNotificationToneTitle);
        // Utils.UserID is static and is read by the requests' getParams when each request is sent.
        // It is refreshed from the stored user here, before the first request is queued.
        Utils.UserID=prefManager.checkUser();
        // Runs asynchronously. Until the response comes back the up* fields keep their defaults,
        // so a startup or language dialog opened before then starts from "VehicleList" or
        // "English".
        LoadSettingTask();
        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingNotificationFragment settingNotificationFragment = new SettingNotificationFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replaces this fragment inside the host's content_frame and records the
                // transaction on the back stack before committing.
                fragmentTransaction.replace(R.id.content_frame, settingNotificationFragment).addToBackStack(null);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        // An empty stored URI, or the "Default" PrefManager gives when none was ever chosen, means
        // there is no custom tone, and only then is the silent flag consulted. onActivityResult
        // keeps these two consistent: a stored URI always goes with silent false, and silent true
        // always goes with an empty URI.
        if(!prefManager.getNotificationSoundUri().equals("") && !prefManager.getNotificationSoundUri().equals("Default")) {
            tvNotificationToneTitle.setText(RingtoneManager.getRingtone(getActivity(), Uri.parse(prefManager.getNotificationSoundUri())).getTitle(getActivity()));
        }else if(prefManager.isNotificationToneSilent()){
            tvNotificationToneTitle.setText("Silent");
        }else{
            tvNotificationToneTitle.setText("Default");
        }
        tvNotificationToneTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored string is passed in as the picker's existing selection, so the picker
                // can mark the current choice. The picked tone comes back through
                // onActivityResult.
                Uri currentTone = Uri.parse(prefManager.getNotificationSoundUri());
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentTone);
                // Request code 1 is the only one this fragment starts. onActivityResult does not
                // check it and treats any RESULT_OK result as a ringtone pick.
                startActivityForResult(intent, 1);
            }



        });
        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowChangePasswordSetting(view);
            }
        });
        tvStartUpScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowStartupScreenSetting(view);
            }
        });
        tvGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingGeofenceFragment settingGeofenceFragment = new SettingGeofenceFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Same content_frame swap as the other rows, here opening geofence settings in
                // place of this screen.
                fragmentTransaction.replace(R.id.content_frame, settingGeofenceFragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        tvOverSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingOverspeedFragment settingOverspeedFragment = new SettingOverspeedFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, settingOverspeedFragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });

        tvLockHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingLockHistoryFragment settingLockHistoryFragment = new SettingLockHistoryFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, settingLockHistoryFragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });

        tvDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingDriverFragment settingDriverFragment = new SettingDriverFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, settingDriverFragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        tvClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingClientsFragment settingClientsFragment = new SettingClientsFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, settingClientsFragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });

        tvchangeVehicleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the vehicle colour screen with the same content_frame replace used by the
                // other rows.
                ChangeColorFragment changeColorFragment = new ChangeColorFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, changeColorFragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });

        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowLanguageSetting(view);
            }
        });
        tvSetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAppLockSetting(view);
            }
        });
        tvLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No confirmation is asked; the logout request is queued on the first tap.
                UserLogoutTask();
            }
        });
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates home_new through the activity's menu inflater rather than the one passed in,
        // then lets the base class add its items.
        getActivity().getMenuInflater().inflate(R.menu.home_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the change-password dialog from a fresh layout on each call. The three password
     * fields are kept in fields because ChangePasswordTask reads the old and new values from them
     * when it runs.
     */
    void ShowChangePasswordSetting(View view) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting_change_password, null);
        edOldPassword = (ShowHidePasswordEditText) mView.findViewById(R.id.edOldPassword);
        edNewPassword = (ShowHidePasswordEditText) mView.findViewById(R.id.edNewPassword);
        edRetypePassword = (ShowHidePasswordEditText) mView.findViewById(R.id.edRetypePassword);
        btnChngPassSubmit = (Button) mView.findViewById(R.id.btnChngPassSubmit);
        btnChngPassCancel = (Button) mView.findViewById(R.id.btnChngPassCancel);
        btnChngPassSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String oPass = edOldPassword.getText().toString();
                String nPass = edNewPassword.getText().toString();
                String rPass = edRetypePassword.getText().toString();
                // An empty old or new password is rejected first; after that, new and retyped must
                // match exactly. Example: old "a", new "b", retype "" fails the match and shows
                // password_not_matched. An empty old password shows please_enter_password whatever
                // the other two hold.
                if (oPass.equals("") || nPass.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    if (nPass.equals(rPass)) {
                        ChangePasswordTask();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.password_not_matched), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btnChngPassCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes through the shared dialog field, which holds this dialog because it is
                // assigned right after being built and before it is shown.
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyDialogStyle));
        // Not cancellable, so it closes only through Cancel or a successful ChangePasswordTask,
        // which dismisses the shared field.
        dialog = builder.setView(mView)
                .setCancelable(false).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String oPass = edOldPassword.getText().toString();
                        String nPass = edNewPassword.getText().toString();
                        String rPass = edRetypePassword.getText().toString();
                        if (oPass.equals("") || nPass.equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                        } else {
                            if (nPass.equals(rPass)) {
                                ChangePasswordTask();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.password_not_matched), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * Startup dialog. It pre-ticks the radio matching upStartupScreen, and Submit sends the field
     * with StartUpScreenTask, which writes the preference only after the server answers "1".
     */
    void ShowStartupScreenSetting(View view) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting_startup_screen, null);
        rgStartupGroup = (RadioGroup) mView.findViewById(R.id.rgStartupGroup);
        rbVehicleList = (RadioButton) mView.findViewById(R.id.rbVehicleList);
        rbMapView = (RadioButton) mView.findViewById(R.id.rbMapView);
        btnStartupSubmit = (Button) mView.findViewById(R.id.btnStartupSubmit);
        btnStartupCancel = (Button) mView.findViewById(R.id.btnStartupCancel);
        // Ticking happens before the group's listener is attached, so it does not rewrite the
        // field. A value other than the two known names ticks neither radio.
        if(upStartupScreen.equals("VehicleList")){
            rbVehicleList.setChecked(true);
        }
        if(upStartupScreen.equals("MapView")){
            rbMapView.setChecked(true);
        }
        rgStartupGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The field changes as soon as a radio is picked, before Submit. Cancel therefore
                // leaves the new pick in upStartupScreen, and the next opening of this dialog
                // shows it even though the server was not told.
                switch (i){
                    case R.id.rbVehicleList:
                        upStartupScreen = "VehicleList";
                        break;
                    case R.id.rbMapView:
                        upStartupScreen = "MapView";
                        break;
                }
            }
        });
        btnStartupSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StartUpScreenTask();
            }
        });
        btnStartupCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Unlike the other three dialogs, this one is built without MyDialogStyle, so it takes the
        // activity's own dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.setView(mView)
                .setCancelable(false).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * Language dialog. It follows the startup pattern but uses the dialog's own OK and Cancel
     * buttons instead of buttons in the layout.
     */
    void ShowLanguageSetting(View view) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.setting_language, null);
        rgLanguage = (RadioGroup) mView.findViewById(R.id.rgLanguage);
        rbEnglish = (RadioButton) mView.findViewById(R.id.rbEnglish);
        rbHindi = (RadioButton) mView.findViewById(R.id.rbHindi);
        // Ticking before the listener is attached keeps it from rewriting upLanguage.
        if(upLanguage.equals("English")){
            rbEnglish.setChecked(true);
        }
        if(upLanguage.equals("Hindi")){
            rbHindi.setChecked(true);
        }
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // As with the startup group, upLanguage follows each pick at once, and Cancel does
                // not undo it.
                switch (i){
                    case R.id.rbEnglish:
                        upLanguage = "English";
                        break;
                    case R.id.rbHindi:
                        upLanguage = "Hindi";
                        break;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyDialogStyle));
        // Cancel has a null listener, so it keeps AlertDialog's default behaviour of closing the
        // dialog.
        dialog = builder.setView(mView).setTitle(getString(R.string.txt_language_select))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false).create();

        // OK is rebound after the dialog is shown. That replaces AlertDialog's automatic dismiss,
        // so OK only starts LanguageTask and the dialog stays open until a successful response
        // dismisses it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LanguageTask();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * App-lock dialog. The lock flag is kept through PrefManager's password entry as the text
     * "True" or "False", and the PIN through its pin-code entry.
     */
    void ShowAppLockSetting(View view) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting_app_lock, null);
        switchAppLock = (Switch) mView.findViewById(R.id.switchAppLock);
        btnAppLockSubmit = (Button) mView.findViewById(R.id.btnAppLockSubmit);
        btnApp_lockCancel = (Button) mView.findViewById(R.id.btnApp_lockCancel);
        // An empty flag counts as on; otherwise Boolean.valueOf is true only for "true" in any
        // case. Example: "" and "True" give true, while "False" or any other text gives false.
        upAppLock = prefManager.getPassword().toString().equals("")?true:Boolean.valueOf(prefManager.getPassword().toString());
        // The switch is set before its listener is attached, so opening the dialog writes nothing
        // to preferences.
        switchAppLock.setChecked(upAppLock);
        switchAppLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip writes through at once, with no need for Submit. Turning the lock off
                // also clears the PIN, so turning it back on leaves an empty PIN that Submit will
                // then ask for.
                if (isChecked) {
                    upAppLock = true;
                    prefManager.setPassword("True");
                }
                else {
                    upAppLock = false;
                    prefManager.setPassword("False");
                    prefManager.setPinCode("");
                }
            }
        });

        btnAppLockSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Submit opens PasswordSetActivity only when the stored flag is exactly "True" and
                // no PIN is saved. On a fresh install the empty flag shows the switch on, yet
                // Submit without touching the switch just closes the dialog, because "" is not
                // "True". Flipping off and on writes "True" and an empty PIN, so Submit then opens
                // PasswordSetActivity.
                if(prefManager.getPassword().equals("True"))
                {
                    String Pass = prefManager.getPinCode().toString();
                    if(Pass.equals("")){
                        Intent i = new Intent(getActivity(), PasswordSetActivity.class);
                        startActivity(i);
                        // The dialog closes in every branch; only the empty-PIN branch also starts
                        // another activity.
                        dialog.dismiss();
                    }else{
                        dialog.dismiss();
                    }
                }else{
                    dialog.dismiss();
                }
            }
        });
        btnApp_lockCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyDialogStyle));
        dialog = builder.setView(mView)
                .setCancelable(false).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LanguageTask();
                    }
                });

            }
        });
        dialog.show();
    }


    /**
     * Starts HomeActivity and finishes the current host activity. It calls getActivity(), so the
     * fragment must still be attached when it runs.
     */
    public void restartApp(){
        Intent intent = new Intent(getActivity(),HomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Reads the old and new passwords from the dialog's fields at call time, so
     * ShowChangePasswordSetting must have built them first. The reply is a JSON array whose last
     * element holds Result and whose first holds NewAccessToken.
     */
    public void ChangePasswordTask() {
        final String getOldPassword, getNewPassword;
        getOldPassword = edOldPassword.getText().toString();
        getNewPassword = edNewPassword.getText().toString();
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "UserChangePassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bar is hidden before parsing, so it disappears even when the body
                        // cannot be parsed.
                        progressBar.setVisibility(View.GONE);
                        Log.d("PartnerInfoRes::", response);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A body that is not a JSON array leaves jsonarray null, and an empty
                        // array fails the length check. Either way nothing else happens and no
                        // message is shown.
                        if (jsonarray != null && jsonarray.length() > 0) {
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                // Result comes from the last element, while the token and any
                                // failure text come from the first. With a one-element array both
                                // are the same object.
                                JSONObject statusobj = jsonarray.getJSONObject(jsonarray.length() - 1);
                                String status = statusobj.getString("Result");
                                if (status.equals("1")) {
                                    String NewAccessToken = jsonarray.getJSONObject(0).getString("NewAccessToken");
                                    // The stored token is replaced only on success, so every later
                                    // request's AccessToken header uses the new one. A failure
                                    // keeps the old token.
                                    prefManager.setAccesstoken(NewAccessToken);
                                    Toast.makeText(getActivity(), getString(R.string.password_updated), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley error such as a timeout can carry a null message, and Log.e
                        // throws on a null message. The try swallows that, so the bar is still
                        // hidden and the failure toast still shows.
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The Param value is built by string concatenation. JSONObject.quote wraps each
                // password in quotes and escapes any quotes and backslashes inside it, while
                // UserID is inserted between literal quotes as it is. Example: the password ab"c
                // appears in the body as "ab\"c".
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"Password\": " + JSONObject.quote(getNewPassword) + ",\"OldPassword\": " + JSONObject.quote(getOldPassword) + "}");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        // Combines the ten-minute socket timeout with Volley's default retry count and backoff
        // multiplier. A timed-out POST may therefore be sent again, with a longer timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // Volley delivers the callbacks on the main thread, where they touch the progress bar, the
        // shared dialog and toasts.
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * Sends upStartupScreen as it is when the body is built. Unlike ChangePasswordTask and
     * LoadSettingTask, this reads Result from the first array element.
     */
    public void StartUpScreenTask() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "StartupScreenInsert",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonarray = null;
                        progressBar.setVisibility(View.GONE);
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                String status = jsonobj.getString("Result");
                                if (status.equals("1")) {
                                    // The preference is written only after the server confirms;
                                    // upStartupScreen itself already held the pick.
                                    prefManager.setStartupscreen(upStartupScreen);
                                    Toast.makeText(getActivity(), getString(R.string.startup_screen_updated), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The group only ever sets "VehicleList" or "MapView", but a value loaded from the
                // server is sent back exactly as loaded.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"StartupScreen\": \"" + upStartupScreen + "\"}");
                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * The language is sent. Once the server confirms, it is stored as the language selection
     * stores it, and the app restarts so every screen shows it.
     */
    public void LanguageTask() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "LanguageSettingInsert",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                String status = jsonobj.getString("Result");
                                if (status.equals("1")) {
                                    // Only "Hindi" maps to "hi"; "English" and any other loaded
                                    // name are saved as "en".
                                    prefManager.LocaleSave(upLanguage.equals("Hindi") ? "hi" : "en");
                                    prefManager.SetLocale(true);
                                    Toast.makeText(getActivity(), getString(R.string.language_setting_updated), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    // dismiss runs before restartApp, so the dialog is closed
                                    // before the host activity is finished.
                                    restartApp();
                                } else {
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the language name itself, not the locale code that is saved on success.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"Language\": \"" + upLanguage + "\"}");
                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * Asks the server for this user's stored settings. The reply is an array of settings objects
     * followed by a status object; on "1" every settings object is copied into the up* fields and
     * Utils.useDarkTheme. Only the progress bar changes on screen; the dialogs read the new values
     * the next time they open.
     */
    public void LoadSettingTask(){
        progressBar.setVisibility(View.VISIBLE);
        Log.d("param","{\"UserID\": \"" + Utils.UserID + "\"}");
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "SettingSelect",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("PartnerInfoRes::", response);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                JSONObject statusobj = jsonarray.getJSONObject(jsonarray.length() - 1);
                                String status = statusobj.getString("Result");
                                if (status.equals("1")) {

                                    // the last element carries the status, the others the settings
                                    for (int i = 0; i < jsonarray.length()-1; i++) {
                                        try {
                                            // If the server returns more than one settings object,
                                            // each overwrites the same fields, so the object just
                                            // before the status object wins.
                                            JSONObject object = jsonarray.getJSONObject(i);
                                            // Each flag maps an empty string to true and otherwise
                                            // uses Boolean.valueOf: "" and "True" give true, while
                                            // "1" and "false" give false. A missing key throws
                                            // JSONException, which is caught for each object.
                                            // Fields already set from that object keep their new
                                            // values, and the rest keep what they held before.
                                            upNotification = object.getString("Notifications").toString().equals("")?true:Boolean.valueOf(object.getString("Notifications").toString());
                                            upIgnition = object.getString("IgnitionAlert").toString().equals("")?true:Boolean.valueOf(object.getString("IgnitionAlert").toString());
                                            upPower = object.getString("PowerAlert").toString().equals("")?true:Boolean.valueOf(object.getString("PowerAlert").toString());
                                            upOverSpeed = object.getString("OverSpeedAlert").toString().equals("")?true:Boolean.valueOf(object.getString("OverSpeedAlert").toString());
                                            // Startup screen and language fall back to
                                            // "VehicleList" and "English" when empty; any other
                                            // text is kept exactly as the server sent it.
                                            upStartupScreen = object.getString("StartupScreen").toString().equals("")?"VehicleList":object.getString("StartupScreen").toString();
                                            upLanguage = object.getString("Language").toString().equals("")?"English":object.getString("Language").toString();
                                            // The theme flag goes to the static Utils.useDarkTheme
                                            // instead of a field, using the same empty-means-true
                                            // rule. It is therefore visible outside this fragment,
                                            // and it is what ThemeTask sends.
                                            Utils.useDarkTheme = object.getString("Theme").toString().equals("")?true:Boolean.valueOf(object.getString("Theme").toString());
                                            upAc = object.getString("ACAlert").toString().equals("")?true:Boolean.valueOf(object.getString("ACAlert").toString());
                                            upGeofence = object.getString("GeoFenceAlert").toString().equals("")?true:Boolean.valueOf(object.getString("GeoFenceAlert").toString());
                                            upHarshBreak = object.getString("HarshBreakingAlert").toString().equals("")?true:Boolean.valueOf(object.getString("HarshBreakingAlert").toString());
                                            upHarshAccelator = object.getString("HarshAccelertionAlert").toString().equals("")?true:Boolean.valueOf(object.getString("HarshAccelertionAlert").toString());
                                            upSharpTurn = object.getString("RashTurningAlert").toString().equals("")?true:Boolean.valueOf(object.getString("RashTurningAlert").toString());
                                            upEmergency = object.getString("EmergencyAlert").toString().equals("")?true:Boolean.valueOf(object.getString("EmergencyAlert").toString());
                                            upTamper = object.getString("TamperAlert").toString().equals("")?true:Boolean.valueOf(object.getString("TamperAlert").toString());
                                            upAntiTheft = object.getString("AntiTheftAlert").toString().equals("")?true:Boolean.valueOf(object.getString("AntiTheftAlert").toString());
                                            upVibration = object.getString("VibrationAlert").toString().equals("")?true:Boolean.valueOf(object.getString("VibrationAlert").toString());
                                            upLowBattery = object.getString("LowBatteryAlert").toString().equals("")?true:Boolean.valueOf(object.getString("LowBatteryAlert").toString());
                                            upPowerReconnect = object.getString("PowerReconnectAlert").toString().equals("")?true:Boolean.valueOf(object.getString("PowerReconnectAlert").toString());

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // On a non-"1" status the toast shows the first element's
                                    // Result, which is the status object itself only when the
                                    // array has one element.
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only UserID is sent; onCreateView set it from PrefManager just before queuing
                // this request.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\"}");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * Logout sends the device id instead of UserID and shows no progress bar. A failed logout
     * leaves the user on this screen with a message.
     */
    private void UserLogoutTask() {
        // On a "1" Result the stored user is set to "0", LoginActivity is started, and the host
        // activity is finished so it leaves the back stack. Result is read from the first array
        // element.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "UserLogout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("PartnerInfoRes::", response);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                String status = jsonobj.getString("Result");
                                if (status.equals("1")) {
                                    prefManager.setUser("0");
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(i);
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The body carries only the device id between literal quotes; the token travels in
                // the header as with every other request.
                params.put("Param", "{\"UniqueDeviceID\": \"" + prefManager.getUniquedeviceid()  + "\"}");
                Log.d("param",params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }
    /**
     * Handles the ringtone picker's answer and keeps the silent flag and the stored URI in step.
     * Choosing None clears the URI and sets silent; the system default clears the URI and unsets
     * silent; any other tone stores its URI and unsets silent. A result other than RESULT_OK, such
     * as backing out of the picker, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                // data is used without a null check. A null here throws, is caught below, and ends
                // up as a toast of the exception text.
                Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        /*
        * User   can also select   "None"   For   no ringtone.   In   which
        * case   uri   will   now get   null . Check   for   the same
        */
                if(uri ==null)
                {
                    prefManager.setNotificationToneSilent(true);
                    prefManager.setNotificationSoundUri("");
                    tvNotificationToneTitle.setText("Silent");
                }
                else if(uri.toString().contains("settings"))
                {
                    // The picker's Default entry returns the system default notification URI,
                    // which lives under the settings authority. It is stored as an empty URI so
                    // onCreateView shows "Default". The contains test matches "settings" anywhere
                    // in the URI text.
                    prefManager.setNotificationSoundUri("");
                    prefManager.setNotificationToneSilent(false);
                    tvNotificationToneTitle.setText("Default");
                }
                else{
                    prefManager.setNotificationToneSilent(false);
                    prefManager.setNotificationSoundUri(uri.toString());
                    String RingtoneName=RingtoneManager.getRingtone(getActivity(),uri).getTitle(getActivity());
                    //Suppose our ringtone is demo.mp3, this trims the .mp3
                    if(RingtoneName.contains("."))
                    {
                        // Cuts at the first dot, not the last: "demo.mp3" becomes "demo", but "Dr.
                        // Beat.ogg" becomes "Dr". Only this display is trimmed; onCreateView later
                        // shows the full title looked up from the stored URI.
                        RingtoneName=RingtoneName.substring( 0,RingtoneName.indexOf(".") );
                    }
                    //Finally Set the final stripped RingtoneName to our TextView
                    tvNotificationToneTitle.setText(RingtoneName);
                    Log.d("Tone",prefManager.getNotificationSoundUri());

                }

            }
        }catch (Exception ex){
            // Any exception, including a failed ringtone lookup, is shown as a toast of its text
            // instead of ending the screen.
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Sends every alert flag in one request, reading the up* fields as they are when the body is
     * built, so they must be set first. On "1" it closes whatever dialog the shared field holds.
     */
    public void AddNotificationTask() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "NotificationSettingInsert",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                String status = jsonobj.getString("Result");
                                if (status.equals("1")) {
                                    Toast.makeText(getActivity(), "Notification Setting Updated.", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Each Boolean concatenates to "true" or "false" inside quotes. The fields start
                // true and are only ever assigned true or a Boolean.valueOf result, so they are
                // never null, which would send "null". The other alert keys match the ones
                // LoadSettingTask reads. Example: with defaults, the body begins {"UserID":
                // "…","Notifications": "true","Ignition": "true".
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"Notifications\": \"" + upNotification + "\",\"Ignition\": \"" + upIgnition + "\",\"Power\":\"" + upPower + "\",\"OverSpeed\": \"" + upOverSpeed + "\",\"ACAlert\": \"" + upAc + "\",\"GeoFenceAlert\": \"" + upGeofence + "\",\"HarshBreakingAlert\": \"" + upHarshBreak + "\",\"HarshAccelertionAlert\": \"" + upHarshAccelator + "\",\"RashTurningAlert\": \"" + upSharpTurn + "\",\"EmergencyAlert\": \"" + upEmergency + "\",\"TamperAlert\": \"" + upTamper + "\",\"AntiTheftAlert\": \"" + upAntiTheft + "\",\"VibrationAlert\": \"" + upVibration + "\",\"LowBatteryAlert\": \"" + upLowBattery + "\",\"PowerReconnectAlert\": \"" + upPowerReconnect + "\"}");
                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * Sends Utils.useDarkTheme. On a "1" Result, restartApp starts HomeActivity and finishes the
     * host first. The toast and dismiss after it still run, because finish only schedules the
     * activity's end.
     */
    public void ThemeTask() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utils.url + "ThemeSettingInsert",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray != null && jsonarray.length() > 0) {
                            Log.d("PartnerInfoRes::", response);
                            try {
                                JSONObject jsonobj = jsonarray.getJSONObject(0);
                                String status = jsonobj.getString("Result");
                                if (status.equals("1")) {
                                    restartApp();
                                    Toast.makeText(getActivity(), "Theme Setting Updated.", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), jsonobj.getString("Result"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("jsonError::", e + "");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.e("Error", error.getMessage());
                        } catch (Exception e) {

                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The theme is read from the static flag when the body is built, so setting
                // Utils.useDarkTheme just before calling ThemeTask is enough to send the new
                // value.
                params.put("Param", "{\"UserID\": \"" + Utils.UserID + "\",\"Theme\": \"" + Utils.useDarkTheme + "\"}");
                Log.d("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("AccessToken", prefManager.getAccesstoken());
                return params;
            }
        };
        int socketTimeout = 600000; // 10 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        App.getAppInstance().addToRequestQueue(postRequest, TAG);
    }
}
