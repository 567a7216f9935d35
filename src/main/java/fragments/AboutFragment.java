/*
 * Builds the about screen. It inflates the layout, makes the studio row open a web link in
 * whatever app handles it, and applies the regular font to every text under the main view.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrolia.footballization.R;

import utilities.MyMethods;

/**
 * About the app, with the link to the studio that made it.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        view.findViewById(R.id.lloStudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMethods.openLink(getActivity(), "http://studio.example/");
            }
        });
        // Only views under R.id.main get the font; setFont walks that group recursively.
        MyMethods.setFont((ViewGroup) view.findViewById(R.id.main), MyMethods.getRegularFont(getActivity()));
        return view;
    }
}
