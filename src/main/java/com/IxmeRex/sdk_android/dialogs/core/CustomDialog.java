/*
 * Base dialog that wraps the given context in the AppCompat light dialog theme and lets subclasses
 * show or hide a view with id loadingView in their layout; both toggles do nothing when the layout
 * has no such view.
 */
package com.IxmeRex.sdk_android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;

import com.IxmeRex.sdk_android.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context){
        super(new ContextThemeWrapper(context,androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
    }

    public void showLoadingView(){
        RelativeLayout loadingView = findViewById(R.id.loadingView);
        if(loadingView!=null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    public void hideLoadingView(){
        RelativeLayout loadingView = findViewById(R.id.loadingView);
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
    }
}
