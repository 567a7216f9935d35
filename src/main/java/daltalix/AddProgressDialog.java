/*
 * A dialog fragment with a progress bar and a percent label for an upload. The caller shows it and
 * then passes percentages to updateProgress. The views exist only after onCreateView has run, so
 * earlier updates are dropped rather than stored, and the bar catches up on the next update.
 */
package daltalix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrolia.footballization.R;

import utilities.MyMethods;

/**
 * Shows how far an upload has gone, in percent.
 */
public class AddProgressDialog extends DialogFragment {
    ProgressBar pbUpload;
    TextView tvProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        pbUpload = (ProgressBar) view.findViewById(R.id.pbUpload);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        MyMethods.setFont((ViewGroup) view.findViewById(R.id.main), MyMethods.getRegularFont(getActivity()));
        return view;
    }

    //the first steps may come before the view is made
    public void updateProgress(int progress) {
        // Only pbUpload is checked, because both views are assigned together in onCreateView.
        if (pbUpload != null) {
            pbUpload.setProgress(progress);
            // Example: 42 shows as "42%".
            tvProgress.setText(progress + "%");
        }
    }
}
