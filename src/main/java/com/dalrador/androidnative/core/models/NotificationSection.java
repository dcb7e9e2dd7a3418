/*
 * Holds one titled group of notification settings, keyed by setting name. It is built either from
 * a parsed JSON object, where every key other than "title" is turned into a NotificationSetting,
 * or from an existing map plus a separate title. setAllPush and setAllEmail change every stored
 * setting in place. equals compares the titles and then the settings through
 * compareNotificationSettings, and hashCode hashes only the title, so sections that are equal
 * always get equal hashes.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.Dalrador;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSection {

    /**
     * Keys are the JSON or map keys of the settings. In a HashMap the iteration order is not
     * defined, and a repeated key replaces the earlier setting.
     */
    public Map<String, NotificationSetting> notificationSettings = new HashMap<String, NotificationSetting>();
    public String title;


    /**
     * Constructor to create instance from a parsed JSON object.
     * @param rawSection Parsed JSON object.
     */
    public NotificationSection(JSONObject rawSection) {
        Iterator<String> rawSectionKeys = rawSection.keys();

        try {
            while (rawSectionKeys.hasNext()) {
                String key = rawSectionKeys.next();

                if (key.equals("title")) {
                    // The title is taken through toString, so a title value that is not a string
                    // is stored as its JSON text.
                    title = rawSection.get("title").toString();
                } else {
                    // Each non-title value is turned back into JSON text and parsed by the shared
                    // mGson instance into a NotificationSetting.
                    NotificationSetting notificationSetting = Dalrador.mGson.fromJson(rawSection.get(key).toString(), NotificationSetting.class);
                    notificationSettings.put(key, notificationSetting);
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, not rethrown, so the object may be left partly
            // filled, with the settings read before the failure kept.
            e.printStackTrace();
        }
    }

    /**
     * Constructor to create instance from Map of NotificationSetting.
     * @param rawData Map of NotificationSetting.
     */
    public NotificationSection(Map<String, Object> rawData, String newTitle) {

        // Values are cast to NotificationSetting, so a value of another type throws
        // ClassCastException. For example, {"title": x, "likes": s} gives one entry, "likes", and
        // the title then comes from newTitle.
        for (Map.Entry<String, Object> entry : rawData.entrySet()) {
            if (!entry.getKey().equals("title")) {
                notificationSettings.put(entry.getKey(), (NotificationSetting) entry.getValue());
            }
        }

        title = newTitle;
    }

    /**
     * Mutates the shared setting objects in place. An empty map leaves nothing to change.
     */
    public void setAllPush(boolean isPushNotificationOn) {
        for (Map.Entry<String, NotificationSetting> entry : this.notificationSettings.entrySet()) {
            entry.getValue().push = isPushNotificationOn;
        }
    }

    public void setAllEmail(boolean isEmailNotificationOn) {
        for (Map.Entry<String, NotificationSetting> entry : this.notificationSettings.entrySet()) {
            entry.getValue().email = isEmailNotificationOn;
        }
    }

    /**
     * Compares the labels of all settings, and push/email only where both sides have a value.
     * Every key of this section must also be present in the other settings.
     * @param otherNotificationSettings Notification settings to compare to.
     * @return true if notification settings match, else false.
     */
    private boolean compareNotificationSettings(Map<String, NotificationSetting> otherNotificationSettings) {
        // Never reassigned, so the method returns true only when the loop finds no mismatch.
        boolean equal = true;
        NotificationSetting setting;
        NotificationSetting otherSetting;

        for (Map.Entry<String, NotificationSetting> entry : this.notificationSettings.entrySet()) {
            setting = entry.getValue();
            otherSetting = otherNotificationSettings.get(entry.getKey());

            // Only this section's keys are checked. For example, this {a} against other {a, b} can
            // still match.
            if (otherSetting == null) {
                return false;
            }

            if (!setting.label.equals(otherSetting.label)) {
                return false;
            }

            // A null on either side counts as a match, so push null against true passes. Only two
            // non-null flags are compared.
            if (setting.push != null && otherSetting.push != null && setting.push != otherSetting.push) {
                return false;
            }

            if (setting.email != null && otherSetting.email != null && setting.email != otherSetting.email) {
                return false;
            }
        }

        return equal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a plain NotificationSection.
        if (o == null || getClass() != o.getClass()) return false;
        NotificationSection that = (NotificationSection) o;
        return this.title.equals(that.title) && this.compareNotificationSettings(that.notificationSettings);

    }

    @Override
    public int hashCode() {
        // Uses the title only. Sections that are equal share a title, so their hashes agree.
        return Objects.hash(title);
    }
}
