/*
 * Shows a form, checks it locally and only then sends LinkAccountAPI, reporting the outcome as a
 * toast. The click handler applies LoginDialog's username and password rules first and compares
 * the confirmation only if those pass, so the user sees one message at a time. On success the
 * dialog closes; on error it stays open and keeps what was typed.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.LinkAccountAPI;
import com.IxmeRex.sdk_android.apis.listener.UserInformationResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.models.UserInfo;

/**
 * Links the signed-in account to a new Next ID username and password.
 */
public class LinkAccountWithNextIdDialog extends CustomDialog {

    public LinkAccountWithNextIdDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nextid_link_account);

        EditText usernameInput = findViewById(R.id.username_input);
        EditText passwordInput = findViewById(R.id.password_input);
        EditText confirmInput = findViewById(R.id.confirm_password_input);
        findViewById(R.id.close_image_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.link_account_btn).setOnClickListener(v -> {
            // The username is trimmed and the passwords are not, so a space in a password counts
            // toward its length and toward the match.
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            String error = LoginDialog.validate(getContext(), username, password);
            // Example: username "abc", password "12345678" and confirmation "12345679" pass
            // validate and then fail here with the not-match message.
            if (error == null && !password.equals(confirmInput.getText().toString())) {
                error = getContext().getString(R.string.VALIDATE_password_not_match);
            }
            if (error != null) {
                CustomToast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                return;
            }
            link(username, password);
        });
    }

    private void link(String username, String password) {
        // The loading view stays up until one of the two callbacks hides it; BaseAPI runs both on
        // the main thread.
        showLoadingView();
        LinkAccountAPI api = new LinkAccountAPI(getContext(), username, password);
        api.setListener(new UserInformationResponseListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // LinkAccountAPI extends UserInfoAPI, so by this point the linked user has already
                // been written to DatabaseHelper.
                hideLoadingView();
                CustomToast.makeText(getContext(), getContext().getString(R.string.SIGN_IN_connect_success), Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onError(String message) {
                hideLoadingView();
                CustomToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        api.Request();
    }
}
