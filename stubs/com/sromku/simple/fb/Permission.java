// Stand-in for Simple Facebook's Permission (Facebook sign-in can't be had here).
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE, USER_FRIENDS, PUBLISH_ACTION;

    public enum Type {
    }
}
