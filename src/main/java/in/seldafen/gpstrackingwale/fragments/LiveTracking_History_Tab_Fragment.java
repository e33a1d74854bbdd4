package in.seldafen.gpstrackingwale.fragments;

// PLACEHOLDER: to be written by its issue.
public class LiveTracking_History_Tab_Fragment extends androidx.fragment.app.Fragment {
}
