/*
 * Shows a text message in a toast with a custom layout: the inflated my_toast view gets the
 * message in grey and replaces the toast's default view.
 */
package com.belnenex.note.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ShowMyToast{

    int color;
    static final int DURATION = 1000;
    SharedPreferences preferences;


    /**
     * Convenience entry point; the constructor itself shows the toast, so the created object is
     * not kept.
     */
    public static void showToast(Context context ,String msg){
        new ShowMyToast(context,msg);
    }

    public ShowMyToast (Context context, String msg){
        final Toast toast = new Toast(context);

        toast.setDuration(DURATION);

        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(R.layout.my_toast,null);
        TextView txtMsg = (TextView) toastView.findViewById(R.id.textViewToastMsg);
        txtMsg.setText(msg);

        txtMsg.setTextColor(context.getResources().getColor(R.color.grey));



        toast.setView(toastView);
        toast.show();

    }
}
