/*
 * A title-less dialog with the loading layout; setCancelable(false) stops the back key and outside
 * touches from closing it, so only a dismiss call from code does.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;

public class LoadingDialog extends CustomDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_layout);
        setCancelable(false);
    }
}
