/*
 * Routes achievement action names to Google Play Games achievement calls and delivers one JSON
 * result per request to the login's extend callback. The calls check the request parameters and
 * run on the main thread. dispatch picks the path: the show action goes straight to execute, while
 * the four unlock and increment actions pass through update, which checks achievementId and steps
 * before calling execute. Every answer, including validation failures, goes through callback.
 * callback first records a success or failure analytics event through HwGoogleGameGAUtil and then
 * posts the JSON envelope to the main thread. The HwGoogleGame given to the constructor supplies
 * the activity, the availability check and the main-thread runner.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

final class HwGoogleGameAchievementActions {

    /**
     * Action names matched by dispatch and execute; the two Immediate variants wait for the Google
     * task to finish before answering, while the plain ones answer as soon as the call is handed
     * to the client.
     */
    static final String ACTION_SHOW = "pgs.achievement.show";
    static final String ACTION_UNLOCK = "pgs.achievement.unlock";
    static final String ACTION_INCREMENT = "pgs.achievement.increment";
    static final String ACTION_UNLOCK_IMMEDIATE = "pgs.achievement.unlockImmediate";
    static final String ACTION_INCREMENT_IMMEDIATE = "pgs.achievement.incrementImmediate";

    /**
     * Request code handed to startActivityForResult when the achievements screen is opened.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS = 9003;

    /**
     * Host used for main-thread scheduling, the activity availability check and the current
     * activity.
     */
    private final HwGoogleGame context;

    HwGoogleGameAchievementActions(HwGoogleGame context) {
        this.context = context;
    }

    /**
     * Returns true when action is one of the five achievement actions, with the outcome arriving
     * later through the login callback, and false for any other action without touching login.
     * param is read only on the unlock and increment paths.
     */
    boolean dispatch(final LoginEventData.Login login, JSONObject param, final String action) {
        if (ACTION_SHOW.equals(action)) {
            // Show has no parameters to check, so its start event is reported here and execute
            // gets an empty id and zero steps, which createData turns into an empty data object.
            HwGoogleGameGAUtil.reportShowAchievementStart();
            execute(login, action, "", 0);
            return true;
        }
        if (ACTION_UNLOCK.equals(action)) {
            update(login, param, action, false);
            return true;
        }
        if (ACTION_INCREMENT.equals(action)) {
            update(login, param, action, true);
            return true;
        }
        if (ACTION_UNLOCK_IMMEDIATE.equals(action)) {
            update(login, param, action, false);
            return true;
        }
        if (ACTION_INCREMENT_IMMEDIATE.equals(action)) {
            update(login, param, action, true);
            return true;
        }
        return false;
    }

    /**
     * Checks the nested "params" object and, when it passes, hands the id and step count to
     * execute; any failed check answers with code 1001 instead.
     */
    private void update(final LoginEventData.Login login, JSONObject param, final String action, boolean increment) {
        final JSONObject p = param.optJSONObject("params");
        // The start event is reported before any checks, so a rejected request still produces a
        // start event followed by a fail event from callback; optString stringifies a non-string
        // id, so 42 is reported as "42" even though it is rejected below.
        HwGoogleGameGAUtil.reportAchievementStart(p == null ? "" : p.optString("achievementId", ""),
                increment ? "increment" : "unlock", isImmediate(action));
        if (p == null) {
            callback(login, action, 1001, "params is required", new JSONObject());
            return;
        }
        Object achievementIdValue = p.opt("achievementId");
        // The id must be a real JSON string whose trimmed form is non-empty, so a number or "  "
        // is rejected, while the untrimmed value is what gets sent to Google.
        if (!(achievementIdValue instanceof String) || TextUtils.isEmpty(((String) achievementIdValue).trim())) {
            callback(login, action, 1001, "achievementId must be a non-empty string", new JSONObject());
            return;
        }
        final String achievementId = (String) achievementIdValue;
        final int steps;
        if (increment) {
            Object stepsValue = p.opt("steps");
            // Steps must arrive as a JSON number; a string such as "5" is rejected rather than
            // parsed.
            if (!(stepsValue instanceof Number)) {
                callback(login, action, 1001, "steps must be a positive integer", createData(achievementId, 0));
                return;
            }
            Number numericSteps = (Number) stepsValue;
            long stepsLong = numericSteps.longValue();
            // Reject fractional values and anything outside the positive int range
            if (stepsLong <= 0 || stepsLong > Integer.MAX_VALUE || numericSteps.doubleValue() != stepsLong) {
                callback(login, action, 1001, "steps must be a positive integer", createData(achievementId, 0));
                return;
            }
            steps = (int) stepsLong;
        } else {
            // Unlock actions carry no step count, and zero keeps steps out of the result data.
            steps = 0;
        }

        execute(login, action, achievementId, steps);
    }

    /**
     * Runs the Google call on the main thread, fetching an AchievementsClient for the current
     * activity on each request.
     */
    private void execute(final LoginEventData.Login login,
                         final String action,
                         final String achievementId,
                         final int steps) {
        context.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted runnable because the activity can go away between
                // dispatch and this run; the answer is code 1 with the id and step data.
                if (context.isActivityUnavailable()) {
                    callback(login, action, 1, "activity is unavailable", createData(achievementId, steps));
                    return;
                }
                AchievementsClient client;
                try {
                    client = PlayGames.getAchievementsClient(context.getActivity());
                } catch (Exception exception) {
                    callbackGoogleFailure(login, action, achievementId, steps, exception);
                    return;
                }
                // The plain unlock and increment calls give back no task, so success only means
                // the request was handed to the client without throwing; callbackSubmitted marks
                // the result as submitted.
                if (ACTION_UNLOCK.equals(action)) {
                    try {
                        client.unlock(achievementId);
                        callbackSubmitted(login, action, achievementId, steps);
                    } catch (Exception exception) {
                        callbackGoogleFailure(login, action, achievementId, steps, exception);
                    }
                } else if (ACTION_INCREMENT.equals(action)) {
                    try {
                        client.increment(achievementId, steps);
                        callbackSubmitted(login, action, achievementId, steps);
                    } catch (Exception exception) {
                        callbackGoogleFailure(login, action, achievementId, steps, exception);
                    }
                } else if (ACTION_UNLOCK_IMMEDIATE.equals(action)) {
                    try {
                        client.unlockImmediate(achievementId)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // Answers only after the Google task completes; a failed
                                        // task carries its exception into the failure data.
                                        if (task.isSuccessful()) {
                                            callback(login, action, 0, "", createData(achievementId, steps));
                                        } else {
                                            callbackGoogleFailure(login, action, achievementId, steps, task.getException());
                                        }
                                    }
                                });
                    } catch (Exception exception) {
                        callbackGoogleFailure(login, action, achievementId, steps, exception);
                    }
                } else if (ACTION_INCREMENT_IMMEDIATE.equals(action)) {
                    try {
                        client.incrementImmediate(achievementId, steps)
                                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(Task<Boolean> task) {
                                        if (task.isSuccessful()) {
                                            JSONObject data = createData(achievementId, steps);
                                            try {
                                                // The task's Boolean tells whether this increment
                                                // unlocked the achievement, and a null result is
                                                // recorded as false; if the flag cannot be added it
                                                // is only logged and the answer still reports
                                                // success.
                                                data.put("unlocked", Boolean.TRUE.equals(task.getResult()));
                                            } catch (Exception exception) {
                                                SDKLog.e("build increment result failed: " + exception.getMessage());
                                            }
                                            callback(login, action, 0, "", data);
                                        } else {
                                            callbackGoogleFailure(login, action, achievementId, steps, task.getException());
                                        }
                                    }
                                });
                    } catch (Exception exception) {
                        callbackGoogleFailure(login, action, achievementId, steps, exception);
                    }
                } else if (ACTION_SHOW.equals(action)) {
                    // Show passes its empty id and zero steps along only so failure data is built
                    // the same way as for the other actions.
                    showAchievements(login, action, client, achievementId, steps);
                } else {
                    // Not reached through dispatch, which only forwards the five known actions.
                    SDKLog.i("google game achievement execution ignored: unsupported action " + action);
                }
            }
        });
    }

    /**
     * Asks the client for the achievements screen intent and starts it from the current activity;
     * code 0 is sent as soon as the screen is launched, not when the user leaves it.
     */
    private void showAchievements(final LoginEventData.Login login,
                                  final String action,
                                  AchievementsClient client,
                                  final String achievementId,
                                  final int steps) {
        try {
            client.getAchievementsIntent().addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(Task<Intent> task) {
                    // A successful task with a null intent falls to the else branch, where
                    // task.getException() is null, so exceptionMessage supplies the generic
                    // failure text.
                    if (task.isSuccessful() && task.getResult() != null) {
                        try {
                            // Checked again because the intent arrives asynchronously and the
                            // activity may have gone since execute's check; this failure carries
                            // empty data rather than createData output.
                            if (context.isActivityUnavailable()) {
                                callback(login, action, 1, "activity is unavailable", new JSONObject());
                                return;
                            }
                            safeStartActivityForResult(context.getActivity(),
                                    task.getResult(), REQUEST_CODE_SHOW_ACHIEVEMENTS);
                            callback(login, action, 0, "", new JSONObject());
                        } catch (Exception exception) {
                            callbackGoogleFailure(login, action, achievementId, steps, exception);
                        }
                    } else {
                        callbackGoogleFailure(login, action, achievementId, steps, task.getException());
                    }
                }
            });
        } catch (Exception exception) {
            callbackGoogleFailure(login, action, achievementId, steps, exception);
        }
    }

    /**
     * Builds the code-0 answer for the non-immediate actions by adding submitted=true to the id
     * and step data.
     */
    private void callbackSubmitted(LoginEventData.Login login, String action, String achievementId, int steps) {
        JSONObject data = createData(achievementId, steps);
        try {
            data.put("submitted", true);
        } catch (Exception exception) {
            SDKLog.e("build achievement submitted data failed: " + exception.getMessage());
        }
        callback(login, action, 0, "submitted to Google PGS client", data);
    }

    /**
     * Maps any Google-side failure to code 1, using the exception text as message and its class
     * and status code as extra data; exception may be null.
     */
    private void callbackGoogleFailure(LoginEventData.Login login,
                                       String action,
                                       String achievementId,
                                       int steps,
                                       Exception exception) {
        callback(login, action, 1,
                exceptionMessage(exception),
                createExceptionData(achievementId, steps, exception));
    }

    /**
     * Every answer passes through here: the analytics result is recorded on the calling thread,
     * then the JSON envelope is built and delivered on the main thread.
     */
    private void callback(final LoginEventData.Login login,
                          final String action,
                          final int code,
                          final String message,
                          final JSONObject data) {
        // Analytics are recorded even when login or its extend is null and nothing is delivered.
        reportResult(action, code, message, data);
        context.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without a listener the result is dropped silently.
                if (login == null || login.extend == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                // A failed put is ignored, so the delivered JSON may lack later keys; success is
                // derived from code, and only 0 counts as success.
                try {
                    result.put("action", action);
                    result.put("success", code == 0);
                    result.put("code", code);
                    result.put("message", message == null ? "" : message);
                    result.put("data", data == null ? new JSONObject() : data);
                } catch (Exception ignored) {
                }
                // The code goes both as the first argument and inside the JSON, e.g. 1001
                // alongside success false.
                login.extend.callback(code, result.toString());
            }
        });
    }

    /**
     * Turns an answer into its analytics event: show results use the show events, unlock and
     * increment results use the achievement events with the id found in data, and any other action
     * reports nothing.
     */
    private void reportResult(String action, int code, String message, JSONObject data) {
        if (ACTION_SHOW.equals(action)) {
            if (code == 0) {
                HwGoogleGameGAUtil.reportShowAchievementSucc();
            } else {
                HwGoogleGameGAUtil.reportShowAchievementFail(code, message);
            }
            return;
        }
        String functionType = achievementType(action);
        if (TextUtils.isEmpty(functionType)) {
            return;
        }
        // The id is read back from data, so failures built without it, such as a missing params
        // object, report an empty id.
        String achievementId = data == null ? "" : data.optString("achievementId", "");
        if (code == 0) {
            HwGoogleGameGAUtil.reportAchievementSucc(achievementId, functionType, isImmediate(action));
        } else {
            HwGoogleGameGAUtil.reportAchievementFail(achievementId, functionType, isImmediate(action), code, message);
        }
    }

    /**
     * Includes achievementId only when non-empty and steps only when positive, so a show request
     * yields {} and an unlock yields just the id.
     */
    private JSONObject createData(String achievementId, int steps) {
        JSONObject data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(achievementId)) {
                data.put("achievementId", achievementId);
            }
            if (steps > 0) {
                data.put("steps", steps);
            }
        } catch (Exception exception) {
            SDKLog.e("build achievement data failed: " + exception.getMessage());
        }
        return data;
    }

    /**
     * Adds the exception's simple class name and, for ApiException, its Google status code; a null
     * exception leaves only the createData fields.
     */
    private JSONObject createExceptionData(String achievementId, int steps, Exception exception) {
        JSONObject data = createData(achievementId, steps);
        try {
            if (exception != null) {
                data.put("exceptionClass", exception.getClass().getSimpleName());
                if (exception instanceof ApiException) {
                    data.put("statusCode", ((ApiException) exception).getStatusCode());
                }
            }
        } catch (Exception buildException) {
            SDKLog.e("build achievement error data failed: " + buildException.getMessage());
        }
        return data;
    }

    /**
     * Falls back to the simple class name when the message is null or empty, and to a fixed text
     * when there is no exception at all.
     */
    private String exceptionMessage(Exception exception) {
        if (exception == null) {
            return "Google PGS operation failed";
        }
        String message = exception.getMessage();
        return TextUtils.isEmpty(message) ? exception.getClass().getSimpleName() : message;
    }

    /**
     * True only for the two Immediate actions; the analytics events send it as "immediate" or
     * "non_immediate".
     */
    private boolean isImmediate(String action) {
        return ACTION_UNLOCK_IMMEDIATE.equals(action) || ACTION_INCREMENT_IMMEDIATE.equals(action);
    }

    /**
     * Maps both unlock variants to "unlock" and both increment variants to "increment"; the empty
     * string for any other action makes reportResult skip reporting.
     */
    private String achievementType(String action) {
        if (ACTION_UNLOCK.equals(action) || ACTION_UNLOCK_IMMEDIATE.equals(action)) {
            return "unlock";
        }
        if (ACTION_INCREMENT.equals(action) || ACTION_INCREMENT_IMMEDIATE.equals(action)) {
            return "increment";
        }
        return "";
    }

    /**
     * Logs a fixed marker line before launching; a null intent is ignored without starting
     * anything or signalling the caller.
     */
    private static void safeStartActivityForResult(
            Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }

}
