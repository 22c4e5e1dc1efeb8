/*
 * Reads the user once from DatabaseHelper in onCreate, so the texts show what was stored when the
 * dialog was built. Sign out hands over to GameSDK.logout before the dialog closes. The link
 * button is hidden once link_next_id is true; otherwise it opens LinkAccountWithNextIdDialog and
 * closes this one.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;

/**
 * The stored user's name, UID and email, with sign out and, until it is linked, the link to a
 * Next ID.
 */
public class UserInformationDialog extends CustomDialog {

    public UserInformationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_information);

        // Assumes DatabaseHelper holds a user, which it does after LoginDialog's saveLogin.
        UserInfo userInfo = DatabaseHelper.getInstance().getUserInfo();
        ((TextView) findViewById(R.id.username_text)).setText(userInfo.getUsername());
        ((TextView) findViewById(R.id.user_id_text)).setText("UID: " + userInfo.getUserId());
        ((TextView) findViewById(R.id.email_text)).setText(userInfo.getEmail());

        findViewById(R.id.close_image_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.sign_out_btn).setOnClickListener(v -> {
            // GameSDK.logout runs before dismiss, so this dialog is still showing while the logout
            // is carried out.
            GameSDK.getInstance().logout();
            dismiss();
        });

        View linkButton = findViewById(R.id.link_account_btn);
        if (userInfo.isLinkNextId()) {
            linkButton.setVisibility(View.GONE);
        } else {
            linkButton.setOnClickListener(v -> {
                // The link dialog is shown with the same context before this one is dismissed, so
                // one of the two is always on screen.
                new LinkAccountWithNextIdDialog(getContext()).show();
                dismiss();
            });
        }
    }
}
