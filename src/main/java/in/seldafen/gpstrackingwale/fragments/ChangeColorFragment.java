/*
 * Lets the user choose the colours of four car markers, kept in PrefManager under running, idle,
 * parked and offline keys as decimal strings of Android colour ints. onCreateView parses the four
 * stored colours, tints a copy of one marker drawable for each by swapping a fixed template
 * colour, and shows them. Tapping a marker opens that state's dialog, where a slider picks a
 * palette entry and a setPreview* method redraws the dialog's preview and writes the working
 * colour and slider position to preferences. Save and default buttons write preferences, then swap
 * in a new instance of this fragment so onCreateView redraws every marker from the stored values.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.activities.HomeActivity;
import in.seldafen.gpstrackingwale.utility.CommonMethods;
import in.seldafen.gpstrackingwale.utility.PrefManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeColorFragment extends Fragment {
    /**
     * The change-colour images are the four markers on the main screen, set in onCreateView; the
     * vehiclePreview images belong to whichever dialog was last opened for that state and are
     * reassigned each time it opens.
     */
    ImageView imgRunningChangeColor,imgIdleChangeColor,imgParkingChangeColor,imgOfflineChangeColor,RunningvehiclePreview,IdlevehiclePreview,ParkedvehiclePreview,OfflinevehiclePreview;
    SeekBar RunningcolorSeekBar,IdlecolorSeekBar,ParkedcolorSeekBar,OfflinecolorSeekBar;
    Button btnSaveRunningPrefrence,btnSaveIdlePrefrence,btnSaveParkedPrefrence,btnSaveOfflinePrefrence,btnDefaultRunningColor,btnDefaultIdleColor,btnDefaultParkingColor,btnDefaultOfflineColor;
    /**
     * Only one dialog field exists for all four dialogs, so it always holds the most recently
     * created one; the save and cancel handlers read it when clicked, not when they were created.
     */
    AlertDialog dialog;
    /**
     * Palette shared by all four dialogs; each dialog appends the same 21 entries, so the list
     * grows on every open, but indices 0 to 20 always hold the entries from the first open and
     * slider lookups give the same colour.
     */
    List<String> colorList = new ArrayList<String>();
    /**
     * Working values for each dialog: the current colour int and slider position, set from
     * preferences when the dialog opens and updated by its slider; the setPreview* methods and the
     * save and cancel handlers persist them.
     */
    public int colorCodeRunning,colorCodeIdle,colorCodeParked,colorCodeOffline,RunningseekBarPosition,OfflineseekBarPosition,ParkedseekBarPosition,IdleseekBarPosition;
    PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the main screen from preferences on every creation, so a fresh instance is enough to
     * show newly saved colours.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every stored value below goes through Integer.parseInt, so a missing or non-numeric
        // preference throws NumberFormatException here or when a dialog opens.
        prefManager = new PrefManager(getActivity());
        String runningColor = prefManager.getRunningcolorcode();
        Log.d("check",runningColor);
        View rootView = inflater.inflate(R.layout.fragment_change_color, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                   // Closing first, then opening, leaves the drawer open whatever state it was in;
                   // it goes through the static drawer field of HomeActivity.
                   HomeActivity.drawer.closeDrawer(Gravity.START);
                HomeActivity.drawer.openDrawer(Gravity.START);
            }
        });
        imgRunningChangeColor = (ImageView) rootView.findViewById(R.id.imgRunningChangeColor);
        imgIdleChangeColor = (ImageView)  rootView.findViewById(R.id.imgIdleChangeColor);
        imgParkingChangeColor = (ImageView)  rootView.findViewById(R.id.imgParkingChangeColor);
        imgOfflineChangeColor = (ImageView)  rootView.findViewById(R.id.imgOfflineChangeColor);
        btnDefaultRunningColor = (Button)  rootView.findViewById(R.id.btnDefaultRunningColor);
        btnDefaultIdleColor = (Button)  rootView.findViewById(R.id.btnDefaultIdleColor);
        btnDefaultParkingColor = (Button)  rootView.findViewById(R.id.btnDefaultParkingColor);
        btnDefaultOfflineColor = (Button)  rootView.findViewById(R.id.btnDefaultOfflineColor);
        // Stored strings come from String.valueOf of a colour int; an opaque colour has its alpha
        // byte at 0xFF, which sets the sign bit, so these strings are usually negative numbers and
        // parse back to the same int.
        int runningcolorCode = Integer.parseInt(prefManager.getRunningcolorcode());
        int idlecolorCode = Integer.parseInt(prefManager.getIdlecolorcode());
        int parkedcolorCode = Integer.parseInt(prefManager.getParkedcolorcode());
        int offlinecolorCode = Integer.parseInt(prefManager.getOfflinecolorcode());
        // One drawable is loaded and converted to a new bitmap once per state, so the four markers
        // are tinted independently from the same source.
        Drawable d = AppCompatResources.getDrawable(getActivity(), R.drawable.marker_car3);
        // The fixed colour passed to replaceColor is the marker's template colour; each state's
        // stored colour takes its place in the bitmap.
        Bitmap runningMarker = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),runningcolorCode);
        Bitmap idleMarker = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),idlecolorCode);
        Bitmap parkedMarker = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),parkedcolorCode);
        Bitmap offlineMarker = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),offlinecolorCode);

        imgRunningChangeColor.setImageBitmap(runningMarker);
        imgIdleChangeColor.setImageBitmap(idleMarker);
        imgParkingChangeColor.setImageBitmap(parkedMarker);
        imgOfflineChangeColor.setImageBitmap(offlineMarker);

        btnDefaultRunningColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each default button stores its own fixed colour together with a slider position,
                // so the next time the dialog opens the slider starts there; 110 divided by 10
                // lands on palette index 11.
                int color = Color.parseColor("#ff4caf50");
                prefManager.setRunningcolorcode(String.valueOf(color));
                prefManager.setRunningseekbarposition("110");
                // Replacing the content frame with a new instance reruns onCreateView, which
                // rereads preferences and redraws the four markers with the new value.
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                // The transaction is committed before addToBackStack is called; keep that order in
                // mind when editing any of the five identical blocks in this file.
                fragmentTransaction.addToBackStack(null);
            }
        });

        btnDefaultIdleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the running default: fixed colour plus position 170, which the
                // slider maps to palette index 17.
                int color = Color.parseColor("#ffffeb3b");
                prefManager.setIdlecolorcode(String.valueOf(color));
                prefManager.setIdleseekbarposition("170");
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        btnDefaultParkingColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parked default: fixed colour plus position 190, which maps to palette index 19.
                int color = Color.parseColor("#ffff9800");
                prefManager.setParkedcolorcode(String.valueOf(color));
                prefManager.setParkedseekbarposition("190");
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        btnDefaultOfflineColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline default: this colour literal is the same string as the last palette
                // entry, and position 200 maps to index 20, so slider and colour agree.
                int color = Color.parseColor("#fff44336");
                prefManager.setOfflinecolorcode(String.valueOf(color));
                prefManager.setOfflineseekbarposition("200");
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        // Each marker opens its own state's dialog; the view argument is passed along but the
        // dialog methods do not read it.
        imgRunningChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowRunningColorChangeOpenAlert(view);
            }
        });
        imgIdleChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowIdleColorChangeOpenAlert(view);
            }
        });
        imgParkingChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowParkedColorChangeOpenAlert(view);
            }
        });
        imgOfflineChangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowOfflineColorChangeOpenAlert(view);
            }
        });
        return rootView;
    }
    /**
     * Builds and shows the running-state dialog: restores the stored colour and slider position,
     * previews every slider move, and offers save, which persists and rebuilds the fragment, and
     * cancel, which persists and only closes.
     */
    void ShowRunningColorChangeOpenAlert(View view) {
        // The layout is inflated with no parent because it becomes the dialog's content through
        // setView.
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_change_color_running, null, false);
        RunningcolorSeekBar = (SeekBar) messageView.findViewById(R.id.colorSeekBar);
        RunningvehiclePreview = (ImageView) messageView.findViewById(R.id.RunningvehiclePreview);
        btnSaveRunningPrefrence = (Button) messageView.findViewById(R.id.btnSaveRunningPrefrence);

        // Both stored values are parsed before any field is set, so a bad preference throws before
        // the dialog is built.
        int runningcolorcode = Integer.parseInt(prefManager.getRunningcolorcode());
        int runningseekbarposition = Integer.parseInt(prefManager.getRunningseekbarposition());
        Log.d("position",prefManager.getRunningseekbarposition());
        // This preview call runs before colorCodeRunning and RunningseekBarPosition are assigned
        // below, and setPreviewColor writes those fields to preferences, so they hold whatever the
        // fields had before this open.
        setPreviewColor(Color.parseColor("#FF0FAF84"),runningcolorcode);

        // Palette of 21 colours indexed by slider position divided by 10; the first two entries
        // are the same literal, so positions 0 to 19 all show the first colour.
        String[] colorarray = {"#FF9B06C0", "#FF9B06C0", "#FF8400CB","#FF6E00D4","#FF5C00DC","#FF4400E6","#FF3421E5","#FF2E4CE1","#FF2E7EDB","#FF2FACD5","#FF2CC4C3","#FF22D789","#FF1DE658","#FF1AF42D","#FF29EB22","#FF68DC17","#FFAACC0D","#FFDFC006","#FFFAAB06","#FFFA9110","#fff44336"};
        Collections.addAll(colorList, colorarray);
        // setProgress is called before the listener is attached, so restoring the stored position
        // does not run onProgressChanged and does not overwrite the working colour.
        RunningcolorSeekBar.setProgress(runningseekbarposition);
        // The working fields start from the stored values, so saving or cancelling without moving
        // the slider writes back what was already stored.
        colorCodeRunning = runningcolorcode;
        RunningseekBarPosition = runningseekbarposition;
        RunningcolorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // every 10 steps of the seek bar pick the next colour of the palette
                if(progress > 0 && progress <=9){
                    colorCodeRunning = Color.parseColor("#FF9B06C0");
                }
                else {
                    // Integer division picks the entry: progress 57 gives 57 / 10 = 5, so index 5;
                    // progress 0 gives index 0, which holds the same literal as the 1 to 9 branch
                    // above.
                    colorCodeRunning = Color.parseColor(colorList.get(progress / 10));
                }
                // The raw progress, not the palette index, is kept so the slider can be restored
                // exactly when the dialog reopens.
                RunningseekBarPosition = progress;
                // Every move also persists through setPreviewColor, so the stored preference
                // follows the slider even before save is pressed.
                setPreviewColor(Color.parseColor("#FF0FAF84"),colorCodeRunning);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The save button lives inside the inflated layout, not among the dialog's own buttons, so
        // it has to dismiss the dialog itself.
        btnSaveRunningPrefrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.setRunningcolorcode(String.valueOf(colorCodeRunning));
                prefManager.setRunningseekbarposition(String.valueOf(RunningseekBarPosition));
                dialog.dismiss();
                // A fresh fragment is swapped in so the main marker shows the saved colour.
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        // The negative button gets a null listener here because its real handler can only be
        // attached after the dialog is shown; setCancelable(false) stops back-press and
        // outside-touch dismissal, leaving the two buttons as the ways out.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(messageView)
                .setTitle(getString(R.string.txt_change_vehicle_color))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        // getButton returns the dialog's buttons only after they exist, which is why the cancel
        // handler is installed in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Overriding the button's click listener replaces the default dismiss-on-click
                // behaviour, so this handler must call dismiss itself.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel writes the current working colour and position, then closes
                        // without rebuilding the fragment, so the main marker keeps its old image
                        // until the screen is next created.
                        prefManager.setRunningcolorcode(String.valueOf(colorCodeRunning));
                        prefManager.setRunningseekbarposition(String.valueOf(RunningseekBarPosition));
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Idle-state counterpart of the running dialog, with its own layout, slider, preview, fields
     * and preference keys; the flow, the palette mapping and the shared dialog and colorList
     * fields are the same.
     */
    void ShowIdleColorChangeOpenAlert(View view) {
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_change_color_idle, null, false);
        IdlecolorSeekBar = (SeekBar) messageView.findViewById(R.id.IdlecolorSeekBar);
        IdlevehiclePreview = (ImageView) messageView.findViewById(R.id.IdlevehiclePreview);
        btnSaveIdlePrefrence = (Button) messageView.findViewById(R.id.btnSaveIdlePrefrence);

        int idlecolorcode = Integer.parseInt(prefManager.getIdlecolorcode());
        int idleseekbarposition = Integer.parseInt(prefManager.getIdleseekbarposition());
        // As with running, the preview runs before the idle working fields are set from
        // preferences below, and setPreviewColorIdle persists those fields.
        setPreviewColorIdle(Color.parseColor("#FF0FAF84"),idlecolorcode);

        String[] colorarray = {"#FF9B06C0", "#FF9B06C0", "#FF8400CB","#FF6E00D4","#FF5C00DC","#FF4400E6","#FF3421E5","#FF2E4CE1","#FF2E7EDB","#FF2FACD5","#FF2CC4C3","#FF22D789","#FF1DE658","#FF1AF42D","#FF29EB22","#FF68DC17","#FFAACC0D","#FFDFC006","#FFFAAB06","#FFFA9110","#fff44336"};
        Collections.addAll(colorList, colorarray);
        // Progress is restored before the listener is set, so opening the dialog does not change
        // colorCodeIdle.
        IdlecolorSeekBar.setProgress(idleseekbarposition);
        colorCodeIdle = idlecolorcode;
        IdleseekBarPosition = idleseekbarposition;
        IdlecolorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress > 0 && progress <=9){
                    colorCodeIdle = Color.parseColor("#FF9B06C0");
                }
                else {
                    // Same mapping as running: progress 130 gives 130 / 10 = 13, palette index 13.
                    colorCodeIdle = Color.parseColor(colorList.get(progress / 10));
                }
                IdleseekBarPosition = progress;
                setPreviewColorIdle(Color.parseColor("#FF0FAF84"),colorCodeIdle);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnSaveIdlePrefrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.setIdlecolorcode(String.valueOf(colorCodeIdle));
                prefManager.setIdleseekbarposition(String.valueOf(IdleseekBarPosition));
                // Dismisses the dialog held in the shared field, which is this dialog as long as
                // no other colour dialog was created in between.
                dialog.dismiss();
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        // Negative button is attached with a null listener, then given its real handler in onShow
        // below; setCancelable(false) leaves the buttons as the only exits.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(messageView)
                .setTitle(getString(R.string.txt_change_vehicle_color))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel persists the idle working values and closes without rebuilding
                        // the fragment.
                        prefManager.setIdlecolorcode(String.valueOf(colorCodeIdle));
                        prefManager.setIdleseekbarposition(String.valueOf(IdleseekBarPosition));
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Parked-state counterpart of the running dialog, using the parked layout, slider, preview,
     * working fields and preference keys.
     */
    void ShowParkedColorChangeOpenAlert(View view) {
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_change_color_parked, null, false);
        ParkedcolorSeekBar = (SeekBar) messageView.findViewById(R.id.ParkedcolorSeekBar);
        ParkedvehiclePreview = (ImageView) messageView.findViewById(R.id.ParkedvehiclePreview);
        btnSaveParkedPrefrence = (Button) messageView.findViewById(R.id.btnSaveParkedPrefrence);

        int parkedcolorcode = Integer.parseInt(prefManager.getParkedcolorcode());
        int parkedseekbarposition = Integer.parseInt(prefManager.getParkedseekbarposition());
        // Preview and its preference write run before the parked working fields are assigned from
        // the parsed values.
        setPreviewColorParked(Color.parseColor("#FF0FAF84"),parkedcolorcode);

        String[] colorarray = {"#FF9B06C0", "#FF9B06C0", "#FF8400CB","#FF6E00D4","#FF5C00DC","#FF4400E6","#FF3421E5","#FF2E4CE1","#FF2E7EDB","#FF2FACD5","#FF2CC4C3","#FF22D789","#FF1DE658","#FF1AF42D","#FF29EB22","#FF68DC17","#FFAACC0D","#FFDFC006","#FFFAAB06","#FFFA9110","#fff44336"};
        Collections.addAll(colorList, colorarray);
        // Restoring progress ahead of attaching the listener keeps the stored colour as the
        // working colour until the user moves the slider.
        ParkedcolorSeekBar.setProgress(parkedseekbarposition);
        colorCodeParked = parkedcolorcode;
        ParkedseekBarPosition = parkedseekbarposition;
        ParkedcolorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress > 0 && progress <=9){
                    colorCodeParked = Color.parseColor("#FF9B06C0");
                }
                else {
                    // Progress 190, the parked default position, gives 190 / 10 = 19, palette
                    // index 19.
                    colorCodeParked = Color.parseColor(colorList.get(progress / 10));
                }
                ParkedseekBarPosition = progress;
                setPreviewColorParked(Color.parseColor("#FF0FAF84"),colorCodeParked);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnSaveParkedPrefrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.setParkedcolorcode(String.valueOf(colorCodeParked));
                prefManager.setParkedseekbarposition(String.valueOf(ParkedseekBarPosition));
                dialog.dismiss();
                // Rebuilding the fragment shows the saved parked colour on the main marker.
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        dialog = new AlertDialog.Builder(getActivity())
                .setView(messageView)
                .setTitle(getString(R.string.txt_change_vehicle_color))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel persists the parked working values and closes; the main screen is
                        // not redrawn.
                        prefManager.setParkedcolorcode(String.valueOf(colorCodeParked));
                        prefManager.setParkedseekbarposition(String.valueOf(ParkedseekBarPosition));
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Offline-state counterpart of the running dialog, using the offline layout, slider, preview,
     * working fields and preference keys.
     */
    void ShowOfflineColorChangeOpenAlert(View view) {
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_change_color_offline, null, false);
        OfflinecolorSeekBar = (SeekBar) messageView.findViewById(R.id.OfflinecolorSeekBar);
        OfflinevehiclePreview = (ImageView) messageView.findViewById(R.id.OfflinevehiclePreview);
        btnSaveOfflinePrefrence = (Button) messageView.findViewById(R.id.btnSaveOfflinePrefrence);

        int offlinecolorcode = Integer.parseInt(prefManager.getOfflinecolorcode());
        int offlineseekbarposition = Integer.parseInt(prefManager.getOfflineseekbarposition());
        // Preview and preference write happen before the offline working fields are assigned
        // below.
        setPreviewColorOffline(Color.parseColor("#FF0FAF84"),offlinecolorcode);

        String[] colorarray = {"#FF9B06C0", "#FF9B06C0", "#FF8400CB","#FF6E00D4","#FF5C00DC","#FF4400E6","#FF3421E5","#FF2E4CE1","#FF2E7EDB","#FF2FACD5","#FF2CC4C3","#FF22D789","#FF1DE658","#FF1AF42D","#FF29EB22","#FF68DC17","#FFAACC0D","#FFDFC006","#FFFAAB06","#FFFA9110","#fff44336"};
        Collections.addAll(colorList, colorarray);
        OfflinecolorSeekBar.setProgress(offlineseekbarposition);
        colorCodeOffline = offlinecolorcode;
        OfflineseekBarPosition = offlineseekbarposition;
        OfflinecolorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress > 0 && progress <=9){
                    colorCodeOffline = Color.parseColor("#FF9B06C0");
                }
                else {
                    // Progress 200, the offline default position, gives 200 / 10 = 20, the last
                    // palette index.
                    colorCodeOffline = Color.parseColor(colorList.get(progress / 10));
                }
                OfflineseekBarPosition = progress;
                setPreviewColorOffline(Color.parseColor("#FF0FAF84"),colorCodeOffline);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnSaveOfflinePrefrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager.setOfflinecolorcode(String.valueOf(colorCodeOffline));
                prefManager.setOfflineseekbarposition(String.valueOf(OfflineseekBarPosition));
                dialog.dismiss();
                // Rebuilding the fragment shows the saved offline colour on the main marker.
                ChangeColorFragment fragment = new ChangeColorFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
                fragmentTransaction.addToBackStack(null);
            }
        });
        dialog = new AlertDialog.Builder(getActivity())
                .setView(messageView)
                .setTitle(getString(R.string.txt_change_vehicle_color))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel persists the offline working values and closes without rebuilding
                        // the fragment.
                        prefManager.setOfflinecolorcode(String.valueOf(colorCodeOffline));
                        prefManager.setOfflineseekbarposition(String.valueOf(OfflineseekBarPosition));
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
    /**
     * Tints a new copy of the marker for the running dialog's preview and writes the running
     * working fields to preferences; newcolor 0 falls back to oldcolor, which every caller here
     * passes as the template colour.
     */
    public void setPreviewColor(int oldcolor,int newcolor) {
        Drawable d = AppCompatResources.getDrawable(getActivity(),R.drawable.marker_car3);
        Bitmap b;
        // A colour int of 0 is fully transparent black, the value an unset int field holds, so it
        // is treated as no selection.
        if(newcolor==0){
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),oldcolor);
        }
        else {
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),newcolor);
        }
        // Writes into the preview of the most recently opened running dialog; calling this before
        // ShowRunningColorChangeOpenAlert has assigned RunningvehiclePreview throws a
        // NullPointerException.
        RunningvehiclePreview.setImageBitmap(b);
        Log.d("color",""+oldcolor);
        // Persists the fields, not the newcolor argument, so what is stored depends on the fields
        // being set before the call, as the slider listener does.
        prefManager.setRunningcolorcode(String.valueOf(colorCodeRunning));
        prefManager.setRunningseekbarposition(String.valueOf(RunningseekBarPosition));
    }
    /**
     * Idle version of setPreviewColor: same fallback on 0, draws into IdlevehiclePreview and
     * persists colorCodeIdle and IdleseekBarPosition.
     */
    public void setPreviewColorIdle(int oldcolor,int newcolor) {
        Drawable d = AppCompatResources.getDrawable(getActivity(),R.drawable.marker_car3);
        Bitmap b;
        if(newcolor==0){
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),oldcolor);
        }
        else {
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),newcolor);
        }
        IdlevehiclePreview.setImageBitmap(b);
        prefManager.setIdlecolorcode(String.valueOf(colorCodeIdle));
        prefManager.setIdleseekbarposition(String.valueOf(IdleseekBarPosition));

    }
    /**
     * Parked version: same fallback on 0, draws into ParkedvehiclePreview and persists the parked
     * working fields rather than its arguments.
     */
    public void setPreviewColorParked(int oldcolor,int newcolor) {
        Drawable d = AppCompatResources.getDrawable(getActivity(),R.drawable.marker_car3);
        Bitmap b;
        if(newcolor==0){
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),oldcolor);
        }
        else {
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),newcolor);
        }
        ParkedvehiclePreview.setImageBitmap(b);
        prefManager.setParkedcolorcode(String.valueOf(colorCodeParked));
        prefManager.setParkedseekbarposition(String.valueOf(ParkedseekBarPosition));
    }
    /**
     * Offline version: same fallback on 0, draws into OfflinevehiclePreview and persists
     * colorCodeOffline and OfflineseekBarPosition.
     */
    public void setPreviewColorOffline(int oldcolor,int newcolor) {
        Drawable d = AppCompatResources.getDrawable(getActivity(),R.drawable.marker_car3);
        Bitmap b;
        if(newcolor==0){
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),oldcolor);
        }
        else {
            b = CommonMethods.replaceColor(CommonMethods.convertDrawableToBitmap(d),Color.parseColor("#FF0FAF84"),newcolor);
        }
        OfflinevehiclePreview.setImageBitmap(b);
        prefManager.setOfflinecolorcode(String.valueOf(colorCodeOffline));
        prefManager.setOfflineseekbarposition(String.valueOf(OfflineseekBarPosition));
    }
}
