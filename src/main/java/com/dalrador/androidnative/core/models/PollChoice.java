/*
 * Poll answer: id, text, and its vote count, share and voted flag.
 */
package com.dalrador.androidnative.core.models;

public class PollChoice {
    public int id;
    public String text;

    public class Votes {
        public int count;
        public boolean voted;
        public float percentage;
    }

    public Votes votes;
}
