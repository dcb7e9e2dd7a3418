package com.dalrador.androidnative.core.models;

public class NotificationSetting {
    // push and email are nullable whereas label is not.
    public NotificationSetting(Boolean push, Boolean email, String label) {
        this.push = push;
        this.email = email;
        this.label = label;
    }

    public Boolean push;
    public Boolean email;
    /**
     * The constructor never sets this field, so it stays null unless assigned later.
     */
    public Boolean system;
    public String label;
}
