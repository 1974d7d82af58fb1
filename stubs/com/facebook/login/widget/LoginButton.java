/*
 * Stand-in for the Facebook SDK's LoginButton (see com.facebook.CallbackManager): a tap starts
 * the login screen for a result, asking for the read permissions set on the button.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Every tap in this stub starts the login screen for a result, even when someone is already signed
 * in, unlike the SDK's button, which then offers to log out.
 */
public class LoginButton extends Button {

    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";

    private String[] permissions = new String[0];

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                while (!(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                ((Activity) context).startActivityForResult(new Intent(LOGIN_ACTION)
                        .putExtra("permissions", permissions), CallbackManager.LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }
}
