// Stand-in for Simple Facebook's invite listener.
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {

    void onException(Throwable throwable);

    void onFail(String reason);

    void onCancel();

    void onComplete(List<String> invitedFriends, String requestId);
}
