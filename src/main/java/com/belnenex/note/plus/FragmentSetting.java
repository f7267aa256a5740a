/*
 * Settings screen fragment: it inflates its layout, forwards taps on the switch-account row to the
 * hosting MainActivity, fills an ad slot and shows the account name held in the static AccName.
 * Ads go through Promo, which first asks for native ads and, when that reports an error, fills the
 * same container with an AdMob banner instead. The account label is bound in onCreateView, filled
 * in onResume and released in onDestroyView, so AccName must be set before the fragment resumes
 * for the label to change. Back presses ask for confirmation before finishing the activity.
 */
package com.belnenex.note.plus;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.wrapper.Promo;

public class FragmentSetting extends BaseFragment implements Animation.AnimationListener{
    RelativeLayout switchAccount, topLayout;
    /**
     * Static, so the label is shared across instances. It is reassigned on every onCreateView and
     * cleared in onDestroyView, so it never keeps a destroyed view alive.
     */
    public static TextView currentAccount;
    MainActivity mainActivity;
    int color;
    SharedPreferences sharedPreferences;
    /**
     * Name written into currentAccount on each resume; while it stays null the label keeps the
     * text the layout gives it.
     */
    public static String AccName;
    Promo promo;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_setting,null);
        // The cast assumes the host is MainActivity; the click listener re-checks for null before
        // calling switchAccount.
        mainActivity = (MainActivity) getActivity();
        sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference holds a color resource id, not a color value; the default is the blue
        // theme resource, and getColor turns the id into an ARGB int.
        color = getActivity().getResources().getColor(sharedPreferences.getInt("theme_color_preference", R.color.blue_color_theme));
        switchAccount = (RelativeLayout)view.findViewById(R.id.switch_account);
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity != null) {
                    mainActivity.switchAccount();
                }
            }
        });
        final ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.adContainer);
        promo= new Promo(mainActivity);
        // Both callbacks empty the container first, so the native ad view from the shared
        // Promo.adsManager and the banner fallback do not pile up on repeated loads.
        promo.loadFBAdManager(4, new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(promo.getFBNativeView(Promo.adsManager.nextNativeAd(), R.layout.fb_natvead));
            }

            @Override
            public void onAdError(AdError adError) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                promo.loadAdmobBannerNative(adContainer);
            }
        });
        currentAccount = (TextView)view.findViewById(R.id.accountname);

        Log.d("settingfrag","on createview of fragsetting   ");
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("settingfrag","on onresume of fragsetting   "+ SyncService.currentAccountName);
        // The label was looked up in onCreateView, which runs before onResume, so it is bound by
        // this point.
        if(AccName != null){
            currentAccount.setText(AccName);
        }
        // Re-read on every resume because the theme color may have been changed while another
        // screen was showing.
        color = getActivity().getResources().getColor(sharedPreferences.getInt("theme_color_preference", R.color.blue_color_theme));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentAccount = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public void myOnBackPressed(final MainActivity mainActivity) {
        if (getActivity() != null) {

            // The dialog is built on the passed activity, not getActivity(); Yes finishes that
            // activity, No only closes the dialog, and setCancelable(false) keeps back or outside
            // taps from dismissing it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
            alertDialogBuilder.setTitle("Exit");
            alertDialogBuilder
                    .setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mainActivity.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

}
