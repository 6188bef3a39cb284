/*
 * Links a page's scripts to the app inside one WebView. Scripts call GarriMexDispatch with a JSON
 * message whose "type" picks statistics tracking, a contact request, an image preview or a form
 * click, and call GarriMexFormDispatch to record form, question and submit events into a
 * FormSessionState. Android runs @JavascriptInterface methods on a background thread, so listener
 * callbacks made from them do not run on the main thread. setup supplies the listener and
 * fragment, and form events are dropped until setFormSessionState has been called.
 */
package net.garrimex.ui.webkit.client;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.webkit.GarriMexWebLoading;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.GarriMexWebViewClient;
import net.garrimex.utils.GarriMexLog;

import org.json.JSONObject;

/**
 * WebView client that exposes itself to page scripts under the name "GarriMex" and turns their JSON
 * messages into statistics, navigation and form-session updates.
 */
public class BridgeWebViewClient extends GarriMexWebViewClient {
    /**
     * Values 1 to 4 of the "type" field in GarriMexDispatch messages.
     */
    private static final int JS_DISPATCH_TYPE_TRACK = 1;
    private static final int JS_DISPATCH_TYPE_CONTACT_US = 2;
    private static final int JS_DISPATCH_TYPE_CHECKOUT_IMAGE = 3;
    private static final int JS_DISPATCH_TYPE_FORM_CLICKED = 4;
    /**
     * Values of "type" in GarriMexFormDispatch; they reuse the numbers above but are read by a
     * separate method.
     */
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_FORM = 1;
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_QUESTION = 2;
    private static final int GARRIMEX_FORM_DISPATCH_TYPE_SUBMIT = 3;
    private OnDispatchListener onDispatchListener;
    /**
     * Context and fragment are only set together in setup; image previews prefer the fragment.
     */
    private Context context;
    private Fragment fragment;
    private FormSessionState formSessionState;

    /**
     * The two constructors differ only in passing a loading view or a progress view to the
     * superclass.
     */
    public BridgeWebViewClient(Context context, WebView webView, GarriMexWebLoading
            garrimexWebLoading) {
        super(context, webView, garrimexWebLoading);
        webView.addJavascriptInterface(this, "GarriMex");
    }

    public BridgeWebViewClient(Context context, WebView webView, GarriMexWebProgress garrimexWebProgress) {
        super(context, webView, garrimexWebProgress);
        webView.addJavascriptInterface(this, "GarriMex");
    }

    @JavascriptInterface
    public void GarriMexDispatch(String jsonStr) {
        // As in GarriMexFormDispatch, the parsed object is null-checked here before optInt.
        final JSONObject object = JsonHelper.getJsonObject(jsonStr);
        if (object == null) {
            return;
        }
        // A missing or non-numeric "type" becomes -1, matches no case, and the message is ignored.
        final int dispatchType = object.optInt("type", -1);
        // "data" is itself a JSON string for the track and form-click types, and the preview input
        // for the image type.
        final String data = JsonHelper.optString(object, "data");
        switch (dispatchType) {
            case JS_DISPATCH_TYPE_TRACK:
                JSONObject jsonObject = JsonHelper.getJsonObject(data);
                if (jsonObject == null) {
                    break;
                }
                // statsType comes from the data object, while the ids, title and feedback come
                // from its nested "extendData" object. Example:
                // {"statsType":152,"extendData":{"mainId":"m","contentId":"c","title":"t"}}
                // records a helpful mark for m and c.
                final int statisticsType = jsonObject.optInt("statsType", -1);
                jsonObject = JsonHelper.getJsonObject(jsonObject, "extendData");
                final String mainId = JsonHelper.optString(jsonObject, "mainId");
                final String contentId = JsonHelper.optString(jsonObject, "contentId");
                final String title = JsonHelper.optString(jsonObject, "title");
                // Stat types other than 152, 153 and 154 are ignored.
                switch (statisticsType) {
                    case 152:
                        StatisticTracker.getInstance().markedHelpful(mainId, contentId, title);
                        break;
                    case 153:
                        StatisticTracker.getInstance().markedUnhelpful(mainId, contentId, title);
                        break;
                    case 154:
                        final String suggestion = JsonHelper.optString(jsonObject, "feedback");
                        StatisticTracker.getInstance().submitSuggestion(mainId, contentId,
                                title, suggestion);
                        break;
                }
                break;

            case JS_DISPATCH_TYPE_CONTACT_US:
                if (onDispatchListener != null) {
                    onDispatchListener.onIntentToCustomerService();
                }
                break;
            case JS_DISPATCH_TYPE_CHECKOUT_IMAGE:
                // The fragment is preferred; with neither set, because setup was not called, the
                // request does nothing.
                if (fragment != null) {
                    PreviewActivity.startAct(fragment, PreviewInfo.get(data));
                } else if (context != null) {
                    PreviewActivity.startAct(context, PreviewInfo.get(data));
                }
                break;
            case JS_DISPATCH_TYPE_FORM_CLICKED:
                // Without a listener there is nowhere to send the url, so the message is dropped.
                if (onDispatchListener == null) {
                    return;
                }
                JSONObject dataJson = JsonHelper.getJsonObject(data);
                // The "url" field of data is handed to the listener unchanged.
                String contactGoBackChannel = JsonHelper.optString(dataJson, "url");
                onDispatchListener.onFaqAttachedFormClicked(contactGoBackChannel);
                break;
        }
    }

    @JavascriptInterface
    public void GarriMexFormDispatch(String jsonStr) {
        // Form events that arrive before setFormSessionState are lost, not queued.
        if (formSessionState == null) {
            return;
        }
        JSONObject object = JsonHelper.getJsonObject(jsonStr);
        if (object == null) {
            return;
        }
        int dispatchType = object.optInt("type", -1);
        String id = JsonHelper.optString(object, "id");
        String name = JsonHelper.optString(object, "name");
        switch (dispatchType) {
            case GARRIMEX_FORM_DISPATCH_TYPE_FORM:
                // A repeated form event overwrites the id and name.
                formSessionState.setFormId(id);
                formSessionState.setFormName(name);
                break;
            case GARRIMEX_FORM_DISPATCH_TYPE_QUESTION:
                // The state object ignores repeated question ids, so a question counts once
                // however often the page reports it.
                formSessionState.appendQuestionIfAbsent(id, name);
                break;
            case GARRIMEX_FORM_DISPATCH_TYPE_SUBMIT:
                // The flag is only ever set to true here; nothing in this class clears it.
                formSessionState.setSessionEndedBySubmit(true);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Page log messages are written at error level under a fixed tag.
        GarriMexLog.e("FaqContentWebViewClient", "Log: " + message);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Superclass handling runs before the listener hears that the page has finished.
        super.onPageFinished(view, url);
        if (onDispatchListener != null) {
            onDispatchListener.onPageFinished();
        }
    }

    public void setFormSessionState(FormSessionState formSessionState) {
        this.formSessionState = formSessionState;
    }

    public void setup(Fragment fragment, OnDispatchListener onDispatchListener) {
        // The listener is always replaced, even by null, while a null fragment leaves the earlier
        // fragment and context in place. fragment.getContext() returns null for a detached
        // fragment, so context can still be null after setup.
        this.onDispatchListener = onDispatchListener;
        if (fragment != null) {
            this.context = fragment.getContext();
            this.fragment = fragment;
        }
    }

    @JavascriptInterface
    public void showImage(String imageUrl) {
        // Same fallback order as the image-preview dispatch type.
        if (fragment != null) {
            PreviewActivity.startAct(fragment, PreviewInfo.get(imageUrl));
        } else if (context != null) {
            PreviewActivity.startAct(context, PreviewInfo.get(imageUrl));
        }
    }

    public interface OnDispatchListener {
        void onIntentToCustomerService();

        void onFaqAttachedFormClicked(String url);

        void onPageFinished();
    }
}
