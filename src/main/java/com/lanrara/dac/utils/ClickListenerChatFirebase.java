package com.lanrara.dac.utils;

import android.view.View;

import com.lanrara.dac.model.UserModel;

/**
 * Told when a chat row is tapped, with the sender of that message.
 */
public interface ClickListenerChatFirebase {

    void clickChatUser(View view, int position, UserModel userModel);
}
