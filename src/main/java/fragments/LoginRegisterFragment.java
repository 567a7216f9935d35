/*
 * Hosts a two-page ViewPager with the sign-up form at index 0 and the sign-in form at index 1,
 * plus two tab headers, each with an underline view. Tapping a header moves the pager, and swiping
 * fires onPageSelected. Both paths set the same pair of underline visibilities, so the underlines
 * match the page shown.
 */
package fragments;

import adapters.PagerAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrolia.footballization.R;

import utilities.MyMethods;

public class LoginRegisterFragment extends Fragment {
    View view, lloSignIn, vSignIn, lloSignUp, vSignUp;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login_register, container, false);
        lloSignIn = view.findViewById(R.id.lloSignIn);
        lloSignUp = view.findViewById(R.id.lloSignUp);
        vSignIn = view.findViewById(R.id.vSignIn);
        vSignUp = view.findViewById(R.id.vSignUp);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        lloSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vSignIn.setVisibility(View.VISIBLE);
                vSignUp.setVisibility(View.INVISIBLE);
                // The sign-in header goes to page 1 because SignInFragment is added second below.
                viewPager.setCurrentItem(1);
            }
        });

        lloSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vSignIn.setVisibility(View.INVISIBLE);
                vSignUp.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
            }
        });
        // Page indices come from the order of the addFragment calls; swapping them would also
        // require swapping the indices in both click listeners and in the switch.
        PagerAdapter mPagerAdapter = new PagerAdapter(getChildFragmentManager());


        mPagerAdapter.addFragment(new SignUpFragment());
        mPagerAdapter.addFragment(new SignInFragment());

        viewPager.setAdapter(mPagerAdapter);

        // Keeps the underlines in step with swipes, which don't pass through the header click
        // listeners; positions other than 0 and 1 change nothing.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        vSignIn.setVisibility(View.INVISIBLE);
                        vSignUp.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        vSignIn.setVisibility(View.VISIBLE);
                        vSignUp.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        ViewGroup root = (ViewGroup) view.findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(getActivity()));

        return view;
    }
}
