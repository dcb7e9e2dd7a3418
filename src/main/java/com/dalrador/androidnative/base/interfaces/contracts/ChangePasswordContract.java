/*
 * Contract pairing a change-password view with its presenter. The view hands over the three raw
 * field texts, shows errors per field or through specific error callbacks, reports success, and
 * toggles a loader. The presenter takes a submit call and exposes four boolean validation checks
 * for blank fields and for matching new passwords.
 */
package com.dalrador.androidnative.base.interfaces.contracts;

import com.dalrador.androidnative.core.interfaces.contracts.BasePresenterInterface;

public interface ChangePasswordContract {

    interface ViewInterface {

        String getCurrentPassword();

        String getNewPassword();

        String getRetypePassword();

        void setCurrentPasswordError(String error);

        void setNewPasswordError(String error);

        void setRetypePasswordError(String error);

        void onCurrentPasswordBlankError();

        void onCurrentPasswordIncorrectError();

        void onNewPasswordsMismatchError();

        void onNewPasswordBlankError();

        void onRetypePasswordBlankError();

        void onGenericError();

        void onPasswordChangeSuccess();

        void showLoader();

        void hideLoader();
    }

    /**
     * Extends BasePresenterInterface, so an implementer must also satisfy whatever that interface
     * declares.
     */
    interface PresenterInterface extends BasePresenterInterface {

        void submit(String currentPasswordRaw);

        boolean validateCurrentPasswordNotBlank();

        boolean validateNewPasswordNotBlank();

        boolean validateNewPasswordsMatch();

        boolean validateRetypePasswordNotBlank();
    }

}
