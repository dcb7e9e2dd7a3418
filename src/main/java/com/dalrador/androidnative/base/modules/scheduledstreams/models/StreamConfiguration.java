/*
 * Collects every field of a stream being scheduled or updated. getStreamConfiguration fills one
 * from an existing Stream: it rewrites the start time into START_TIME_FORMAT and derives streamAs
 * from the author and group. getUpdateParams turns the fields into the request map. All
 * serialization is Gson over the fields, with UriTypeAdapter for the upload Uri, and the
 * Parcelable reuses that same JSON. Any new field must therefore survive a Gson round trip to
 * survive being passed on.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamCategory;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Everything needed to schedule (or update) a stream from an uploaded video. It travels as Gson
 * JSON to the upload worker and into the saved retry preference, and as a Parcelable in the edit
 * result. The start time is "yyyy-MM-dd HH:mm:ss" read in timezone.
 */
public class StreamConfiguration implements Parcelable {

    /**
     * Used for startTime and sent as scheduled_start. It has no zone suffix; the zone travels
     * separately in timezone.
     */
    public static final String START_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public enum StreamAs {
        ACCOUNT,
        COMMUNITY,
        GROUP
    }

    /**
     * The picked video. uri is written to JSON as its string form.
     */
    public static class ContentToUpload {
        /**
         * Uri is an abstract platform class, so Gson needs this adapter to write it and to rebuild
         * it from its string form.
         */
        @JsonAdapter(UriTypeAdapter.class)
        public Uri uri;
        public long size;
        public String displayName;

        public ContentToUpload(Uri uri, long size, String displayName) {
            this.uri = uri;
            this.size = size;
            this.displayName = displayName;
        }
    }

    /**
     * Round trip: null becomes JSON null and reads back as null. Any other Uri is written with
     * toString and rebuilt with Uri.parse.
     */
    public static class UriTypeAdapter extends TypeAdapter<Uri> {
        @Override
        public void write(JsonWriter out, Uri value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public Uri read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return Uri.parse(in.nextString());
        }
    }

    /**
     * Stays -1 unless it is copied from an existing stream or set.
     */
    private int streamId = -1;
    private String streamTitle;
    private String streamDescription;
    private String startTime;
    public String timezone;
    private boolean chatEnabled;
    private boolean recordingEnabled;
    private boolean postToFeedEnabled;
    private StreamCategory streamCategory;
    /**
     * Set together with groupJsonString, and only when the source stream has a group.
     */
    private int groupId = -1;
    private String groupJsonString;
    /**
     * The default unless getStreamConfiguration or a setter chooses otherwise.
     */
    public StreamAs streamAs = StreamAs.ACCOUNT;
    private Membership account;
    private long videoDuration;
    public ContentToUpload contentToUpload;
    private String endpoint;

    public StreamConfiguration() {
    }

    /**
     * The configuration of a stream that is already scheduled, for editing or cancelling it. The
     * stream's scheduledStart is read as wall-clock time in its scheduledTimezone, as the list
     * does.
     */
    public static StreamConfiguration getStreamConfiguration(Stream stream) {
        StreamConfiguration configuration = new StreamConfiguration();
        configuration.streamId = stream.id;
        configuration.streamTitle = stream.title;
        configuration.streamDescription = stream.description;
        configuration.timezone = stream.scheduledTimezone;
        configuration.chatEnabled = stream.isChatEnabled;
        configuration.recordingEnabled = stream.keepRecording;
        configuration.postToFeedEnabled = stream.postToFeed;

        if (stream.category != null) {
            // The JSON round trip gives the configuration its own StreamCategory, so editing it
            // leaves stream.category unchanged.
            configuration.streamCategory = Dalrador.mGson.fromJson(Dalrador.mGson.toJson(stream.category), StreamCategory.class);
        }

        // Both formats use the same zone, and the input treats Z as a literal, so the clock digits
        // pass through unchanged. For example, a value ending in T18:30:00Z becomes a string
        // ending in 18:30:00. If either the start or the timezone is missing, startTime stays
        // null.
        if (stream.scheduledStart != null && stream.scheduledTimezone != null) {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            input.setTimeZone(TimeZone.getTimeZone(stream.scheduledTimezone));
            SimpleDateFormat output = new SimpleDateFormat(START_TIME_FORMAT, Locale.ENGLISH);
            output.setTimeZone(TimeZone.getTimeZone(stream.scheduledTimezone));
            try {
                Date date = input.parse(stream.scheduledStart);
                configuration.startTime = output.format(date);
            } catch (ParseException e) {
                // An unparseable start leaves startTime null, so getUpdateParams leaves out
                // scheduled_start.
                configuration.startTime = null;
            }
        }

        // A present author always gives ACCOUNT, even when there is a group. Without an author, a
        // group gives GROUP and no group gives COMMUNITY. groupId and groupJsonString are still
        // filled whenever a group exists.
        configuration.account = stream.author;
        if (stream.group != null) {
            configuration.groupId = stream.group.id;
            configuration.groupJsonString = Dalrador.mGson.toJson(stream.group);
            configuration.streamAs = stream.author != null ? StreamAs.ACCOUNT : StreamAs.GROUP;
        } else {
            configuration.streamAs = stream.author != null ? StreamAs.ACCOUNT : StreamAs.COMMUNITY;
        }

        return configuration;
    }

    /**
     * The fields an update request sends. Disabled flags are left out, as on creation.
     */
    public HashMap<String, Object> getUpdateParams() {
        HashMap<String, Object> params = new HashMap<>();
        // Title and description are always in the map; a null value is sent as an empty string.
        params.put("title", streamTitle != null ? streamTitle : "");
        params.put("description", streamDescription != null ? streamDescription : "");
        if (startTime != null) {
            params.put("scheduled_start", startTime);
        }
        if (timezone != null) {
            params.put("scheduled_timezone", timezone);
        }
        if (chatEnabled) {
            params.put("is_chat_enabled", "on");
        }
        if (recordingEnabled) {
            params.put("keep_recording", "on");
        }
        if (postToFeedEnabled) {
            params.put("post_to_feed", "on");
        }
        // A category whose id is -1 counts as no category and is not sent.
        if (streamCategory != null && streamCategory.id != -1) {
            params.put("category", streamCategory.id);
        }
        return params;
    }

    public int getStreamId() { return streamId; }
    public void setStreamId(int streamId) { this.streamId = streamId; }

    public String getStreamTitle() { return streamTitle; }
    public void setStreamTitle(String streamTitle) { this.streamTitle = streamTitle; }

    public String getStreamDescription() { return streamDescription; }
    public void setStreamDescription(String streamDescription) { this.streamDescription = streamDescription; }

    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }

    public boolean isChatEnabled() { return chatEnabled; }
    public void setChatEnabled(boolean chatEnabled) { this.chatEnabled = chatEnabled; }

    public boolean isRecordingEnabled() { return recordingEnabled; }
    public void setRecordingEnabled(boolean recordingEnabled) { this.recordingEnabled = recordingEnabled; }

    public boolean isPostToFeedEnabled() { return postToFeedEnabled; }
    public void setPostToFeedEnabled(boolean postToFeedEnabled) { this.postToFeedEnabled = postToFeedEnabled; }

    public StreamCategory getStreamCategory() { return streamCategory; }
    public void setStreamCategory(StreamCategory streamCategory) { this.streamCategory = streamCategory; }

    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }

    public String getGroupJsonString() { return groupJsonString; }
    public void setGroupJsonString(String groupJsonString) { this.groupJsonString = groupJsonString; }

    public StreamAs getStreamAs() { return streamAs; }
    public void setStreamAs(StreamAs streamAs) { this.streamAs = streamAs; }

    public Membership getAccount() { return account; }
    public void setAccount(Membership account) { this.account = account; }

    public long getVideoDuration() { return videoDuration; }
    public void setVideoDuration(long videoDuration) { this.videoDuration = videoDuration; }

    public ContentToUpload getContentToUpload() { return contentToUpload; }
    public void setContentToUpload(ContentToUpload contentToUpload) { this.contentToUpload = contentToUpload; }

    public String getEndpoint() { return endpoint; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    // Parcelable: the whole configuration goes through the same Gson JSON as the worker input.

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, including contentToUpload through UriTypeAdapter, becomes one string
        // that createFromParcel reads back. A field that Gson skips, such as a transient one, does
        // not survive the parcel.
        dest.writeString(Dalrador.mGson.toJson(this));
    }

    public static final Creator<StreamConfiguration> CREATOR = new Creator<StreamConfiguration>() {
        @Override
        public StreamConfiguration createFromParcel(Parcel source) {
            return Dalrador.mGson.fromJson(source.readString(), StreamConfiguration.class);
        }

        @Override
        public StreamConfiguration[] newArray(int size) {
            return new StreamConfiguration[size];
        }
    };
}
