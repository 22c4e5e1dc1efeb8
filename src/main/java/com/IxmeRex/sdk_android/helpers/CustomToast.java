/*
 * Builds a Toast whose view is inflated from layout_custom_toast, with the message in its
 * toast_message text. The duration passes straight to Toast, and the caller must still call
 * show().
 */
package com.IxmeRex.sdk_android.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.IxmeRex.sdk_android.R;

public class CustomToast {

    public static Toast makeText(Context context, String message, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        TextView text = view.findViewById(R.id.toast_message);
        text.setText(message);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
