/*
 * Holds a single Event in a public field, set once by the constructor.
 */
package com.dalrador.androidnative.events.models;

import com.dalrador.androidnative.core.models.Event;

public class MainEvent {
    public Event event; // the actual event

    public MainEvent(Event data){
        this.event = data;
    }
}
