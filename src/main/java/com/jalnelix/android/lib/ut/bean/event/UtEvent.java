/*
 * Carries the fields of one analytics event. Callers chain the setters, each of which returns the
 * same object. WDUT.commitEvent then turns the event into JSON through toJson and uses toString
 * only when logging a failure.
 */
package com.jalnelix.android.lib.ut.bean.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One analytics event for WDUT, with fluent setters.
 */
public class UtEvent {
    private int eventId;
    private String pageName;
    private String result;
    private String categoryValue;
    private String name;
    private String label;
    private boolean hitSampling;
    /**
     * Extra string pairs; toJson nests them as an object, and PushReporter fills pushId and wt
     * here.
     */
    private Map<String, String> ext;
    private String value;
    private String arg1;
    private String arg2;

    /**
     * Each setter returns this, so an event is built in one expression, as in new
     * UtEvent().setEventId(id).setName("launch").setValue(v).
     */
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

    /**
     * JSONObject.put drops a key whose value is null, so unset strings and a null ext are left
     * out. eventId and hitSampling always appear, as 0 and false when unset. ext is copied into a
     * nested JSON object.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("eventId", eventId).put("pageName", pageName).put("result", result)
                .put("categoryValue", categoryValue).put("name", name).put("label", label).put("hitSampling", hitSampling)
                .put("value", value).put("arg1", arg1).put("arg2", arg2)
                .put("ext", ext == null ? null : new JSONObject(ext));
    }

    @Override
    public String toString() {
        // Lists every field, ext through its map form, so the log line WDUT writes for a bad event
        // shows the whole event.
        return "UtEvent{id=" + eventId + ", page=" + pageName + ", result=" + result + ", category=" + categoryValue
                + ", name=" + name + ", label=" + label + ", sampled=" + hitSampling + ", value=" + value + ", args=" + arg1 + "," + arg2
                + ", ext=" + ext + "}";
    }
}
