package com.dalrador.androidnative.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.base.activities.RecordedStreamViewerActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.util.ModuleUtils;

/**
 * Static helpers for opening streams.
 */
public class StreamUtils {

    private StreamUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * A live stream opens the live viewer, which lives in the optional streaming module and is
     * started by class name; without that module the call does nothing. An offline stream opens
     * the recorded viewer.
     */
    public static void openStreamViewerActivity(Context context, Stream stream) {
        if (context == null || stream == null) {
            return;
        }

        if (stream.isOnline) {
            if (ModuleUtils.isModuleLoaded(context, ModuleTypes.STREAMING)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.streaming.activities.StreamViewerActivity"));
                intent.putExtra("data", Dalrador.mGson.toJson(stream));
                context.startActivity(intent);
            }
        } else {
            context.startActivity(RecordedStreamViewerActivity.newIntent(context, stream));
        }
    }
}
