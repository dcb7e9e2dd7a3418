package com.dalrador.androidnative.base.modules.lfc.profile.repositories;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.repositories.BaseRepository;

/**
 * One shared instance per process for the personal profile screens. Requests go through the
 * BaseRepository helpers with the application context.
 */
public class ProfileRepository extends BaseRepository {

    private static ProfileRepository mInstance;

    private ProfileRepository() {
    }

    public static ProfileRepository getInstance() {
        if (mInstance == null) {
            mInstance = new ProfileRepository();
        }
        mContext = Dalrador.getAppContext();

        return mInstance;
    }
}
