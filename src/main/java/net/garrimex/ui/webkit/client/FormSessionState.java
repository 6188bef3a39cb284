/*
 * Records one form session in a web page: the form's id and name, when it opened and closed,
 * whether it ended by submit, and the questions the user completed. BridgeWebViewClient fills in
 * the form, question and submit data from page events, while the open and close times come from
 * the caller. getCompletedQuestionListAsJson turns the recorded questions into a JSON array.
 */
package net.garrimex.ui.webkit.client;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormSessionState {
    /**
     * Keeps insertion order and at most one entry per question id.
     */
    private final List<QuestionEntry> completedQuestionList = new ArrayList<>();
    private String formId;
    private String formName;
    private long openTime;
    /**
     * Stays 0 until setCloseTime is called.
     */
    private long closeTime;
    private boolean sessionEndedBySubmit;

    public FormSessionState(long openTime) {
        this.openTime = openTime;
    }

    public void appendQuestionIfAbsent(String formQuestionId, String formQuestionName) {
        // Null or empty ids are dropped.
        if (TextUtils.isEmpty(formQuestionId)) {
            return;
        }
        // A linear scan, so the first name seen for an id is kept. Example: adding ("q1","Name")
        // and then ("q1","Other") leaves one entry named "Name".
        for (QuestionEntry existing : completedQuestionList) {
            if (formQuestionId.equals(existing.formQuestionId)) {
                return;
            }
        }
        completedQuestionList.add(new QuestionEntry(formQuestionId, formQuestionName));
    }

    public long getCloseTime() {
        return closeTime;
    }

    public JSONArray getCompletedQuestionListAsJson() {
        // A new array is built on each call, in insertion order, e.g.
        // [{"formQuestionId":"q1","formQuestionName":"Name"}].
        JSONArray array = new JSONArray();
        for (QuestionEntry entry : completedQuestionList) {
            JSONObject obj = new JSONObject();
            JsonHelper.put(obj, "formQuestionId", entry.formQuestionId);
            JsonHelper.put(obj, "formQuestionName", entry.formQuestionName);
            array.put(obj);
        }
        return array;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public long getOpenTime() {
        return openTime;
    }

    public boolean isSessionEndedBySubmit() {
        return sessionEndedBySubmit;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setSessionEndedBySubmit(boolean sessionEndedBySubmit) {
        this.sessionEndedBySubmit = sessionEndedBySubmit;
    }

    private static class QuestionEntry {
        final String formQuestionId;
        final String formQuestionName;

        QuestionEntry(String formQuestionId, String formQuestionName) {
            this.formQuestionId = formQuestionId;
            // A null name is stored as "", so the JSON output never holds a null name.
            this.formQuestionName = formQuestionName != null ? formQuestionName : "";
        }
    }
}
