package com.dalrador.androidnative.base.models.responses;

import java.util.List;

/**
 * A walkthrough and its steps ("modules"), in the order they are shown.
 */
public class WalkthroughResponse {

    public int id;
    public String title;
    public List<Module> modules;

    public class Module {
        public int id;
        public String title;
        public String text;
    }

}
