package com.jalnelix.android.lib.ut.bean.event;

import java.util.Map;

/**
 * Part of the WDUT analytics stand-in: one analytics event with fluent setters.
 */
public class UtEvent {
    private int eventId;
    private String pageName;
    private String result;
    private String categoryValue;
    private String name;
    private String label;
    private boolean hitSampling;
    private Map<String, String> ext;
    private String value;
    private String arg1;
    private String arg2;

    public UtEvent setValue(String value) {
        this.value = value;
        return this;
    }

    public UtEvent setArg1(String arg1) {
        this.arg1 = arg1;
        return this;
    }

    public UtEvent setArg2(String arg2) {
        this.arg2 = arg2;
        return this;
    }

    public UtEvent setEventId(int eventId) {
        this.eventId = eventId;
        return this;
    }

    public UtEvent setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public UtEvent setResult(String result) {
        this.result = result;
        return this;
    }

    public UtEvent setCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
        return this;
    }

    public UtEvent setName(String name) {
        this.name = name;
        return this;
    }

    public UtEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public UtEvent setHitSampling(boolean hitSampling) {
        this.hitSampling = hitSampling;
        return this;
    }

    public UtEvent setExt(Map<String, String> ext) {
        this.ext = ext;
        return this;
    }

    @Override
    public String toString() {
        return "UtEvent{id=" + eventId + ", page=" + pageName + ", result=" + result + ", category=" + categoryValue
                + ", name=" + name + ", label=" + label + ", sampled=" + hitSampling + ", ext=" + ext + "}";
    }
}
