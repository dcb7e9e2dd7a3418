package com.dalrador.androidnative.events.enums;

/**
 * State of the event details screen. DATE_PASSED means the event has already ended.
 */
public enum EventDetailsState {
    LOADING,
    LOADED,
    DATE_PASSED,
    ERROR
}
