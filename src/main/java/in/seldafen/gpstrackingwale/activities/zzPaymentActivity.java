package in.seldafen.gpstrackingwale.activities;

// PLACEHOLDER: to be written by its issue.
public class zzPaymentActivity extends in.seldafen.gpstrackingwale.utility.BaseActivity {
}
