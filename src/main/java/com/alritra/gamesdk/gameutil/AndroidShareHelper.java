/*
 * Launches Android ACTION_SEND or ACTION_SEND_MULTIPLE share intents for text, a single image, a
 * single video or several URIs, and reports each attempt to the GASDKMnanger tracker. Every public
 * share method builds its intent and, if a package name is given, pins it to that one target. Each
 * then runs the same sequence: a start event, safeStartActivity, and either a success event when
 * the launch returns or a failure event with the exception text. It returns true or false to
 * match. getParamsBuilder supplies the channel and share-type fields that all three events carry.
 */
package com.alritra.gamesdk.gameutil;

import android.content.Context;
import android.content.Intent;

import com.calrivik.log.builder.ParamsBuilder;
import com.safedk.android.utils.Logger;
import com.alritra.gamesdk.event.data.AndroidShareData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import java.util.ArrayList;

public class AndroidShareHelper {

    /**
     * Returns true once the target activity has been launched, not when the user finishes sharing.
     * Any exception from the launch is reported and yields false; ActivityNotFoundException, for
     * example, is thrown when the pinned package cannot handle the intent.
     */
    public static boolean shareText(Context context, AndroidShareData.TextShareData textShareData) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textShareData.text);

        // A null packageName leaves the intent open to every matching app; getParamsBuilder
        // reports that case as the android_system channel.
        if (null != textShareData.packageName) {
            intent.setPackage(textShareData.packageName);
        }
        try {
            reportShareStart(textShareData);
            safeStartActivity(context,intent);
            reportShareSucc(textShareData);
            return true;
        } catch (Exception e) {
            reportShareFail(textShareData, e);
            return false;
        }
    }


    public static boolean shareImage(Context context, AndroidShareData.ImageShareData imageShareData) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageShareData.imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (null != imageShareData.packageName) {
            intent.setPackage(imageShareData.packageName);
        }

        try {
            reportShareStart(imageShareData);
            safeStartActivity(context,intent);
            reportShareSucc(imageShareData);
            return true;
        } catch (Exception e) {
            reportShareFail(imageShareData, e);
            return false;
        }
    }


    public static boolean shareVideo(Context context, AndroidShareData.VideoShareData videoShareData) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoShareData.videoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (null != videoShareData.packageName) {
            intent.setPackage(videoShareData.packageName);
        }
        try {
            reportShareStart(videoShareData);
            safeStartActivity(context,intent);
            reportShareSucc(videoShareData);
            return true;
        } catch (Exception e) {
            reportShareFail(videoShareData, e);
            return false;
        }
    }

    public static boolean shareMultiMedia(Context context, AndroidShareData.MultiMediaShareData multiMediaShareData) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(multiMediaShareData.mimeType != null ? multiMediaShareData.mimeType : "*/*");

        // The list is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // that type; a null list leaves EXTRA_STREAM unset.
        if (multiMediaShareData.uriList != null)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(multiMediaShareData.uriList));

        if (multiMediaShareData.text != null)
            intent.putExtra(Intent.EXTRA_TEXT, multiMediaShareData.text);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (null != multiMediaShareData.packageName) {
            intent.setPackage(multiMediaShareData.packageName);
        }
        try {
            reportShareStart(multiMediaShareData);
            safeStartActivity(context,intent);
            reportShareSucc(multiMediaShareData);
            return true;
        } catch (Exception e) {
            reportShareFail(multiMediaShareData, e);
            return false;
        }
    }

    /**
     * Each report call builds a fresh parameter set, so keys appended for one event never leak
     * into the next.
     */
    private static void reportShareStart(AndroidShareData shareData) {
        ParamsBuilder paramsBuilder = getParamsBuilder(shareData);

        GASDKMnanger.getGASDK().
                track("sdk_c_share_start",
                        paramsBuilder.
                                append("sdk_event_type", "normal"));
    }

    private static void reportShareFail(AndroidShareData shareData, Exception exception) {
        ParamsBuilder paramsBuilder = getParamsBuilder(shareData);

        GASDKMnanger.getGASDK().
                track("sdk_c_share_fail",
                        paramsBuilder.
                                append("sdk_error_code", "defualt_params").
                                append("sdk_error_msg", String.valueOf(exception)).
                                append("sdk_event_type", "abnormal"));
    }


    private static void reportShareSucc(AndroidShareData shareData) {
        ParamsBuilder paramsBuilder = getParamsBuilder(shareData);

        GASDKMnanger.getGASDK().
                track("sdk_c_share_succ",
                        paramsBuilder.
                                append("sdk_event_type", "normal"));

    }

    private static ParamsBuilder getParamsBuilder(AndroidShareData shareData) {
        ParamsBuilder paramsBuilder = SDKParamsBuilder.newInstance();
        String channelPackageName = shareData.packageName == null ? "android_system" : shareData.packageName;
        // Maps the concrete subclass to a label. For example, an ImageShareData with a null
        // packageName gives sdk_channel android_system and sdk_share_type image, while any other
        // subclass gives an empty type.
        String shareType = shareData instanceof AndroidShareData.TextShareData ? "text" :
                shareData instanceof AndroidShareData.ImageShareData ? "image" :
                        shareData instanceof AndroidShareData.VideoShareData ? "video" :
                                shareData instanceof AndroidShareData.MultiMediaShareData ? "multiple" : "";

        paramsBuilder.append("sdk_channel", channelPackageName);
        paramsBuilder.append("sdk_share_type", shareType);
        return paramsBuilder;
    }

    /**
     * Starts the intent on the given context and silently does nothing for a null intent.
     * Exceptions from startActivity propagate to the caller, which is how the share methods detect
     * a failed launch.
     */
    public static void safeStartActivity(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent==null){
            return;
        }
        context.startActivity(intent);
    }
}
