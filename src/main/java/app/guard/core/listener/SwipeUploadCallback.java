package app.guard.core.listener;

import android.content.Intent;

import org.json.JSONObject;

import app.database.SurveyDatabase;
import app.listener.ResultCallback;
import app.model.Swipe;
import app.util.AppHelper;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.activity.SurveyActivity;

/**
 * The server's answer to a swipe from the home screen: the swipe is stored, synced or pending,
 * the server's message is shown, and the tag's survey opens when a question set is stored for it.
 */
public class SwipeUploadCallback implements ResultCallback {

    public final HomeViewActivityNew activity;
    public final Swipe swipe;
    public final String type;

    public SwipeUploadCallback(HomeViewActivityNew activity, Swipe swipe, String type) {
        this.activity = activity;
        this.swipe = swipe;
        this.type = type;
    }

    @Override
    public void onResult(boolean success, Object result) {
        activity.getProgressDialog().hideLoading();
        swipe.status = success ? Swipe.Status.SYNCED : Swipe.Status.SWIPED;
        activity.saveSwipeRecord(swipe);

        String message = result instanceof JSONObject ? AppHelper.getString((JSONObject) result, "message") : "";
        if (message.isEmpty())
            message = success ? "Swipe recorded" : "Swipe failed. It will be sent with the next sync";
        activity.showSnackbar(message);

        if (new SurveyDatabase(activity).getQuestionSet(swipe.tagId) != null) {
            activity.startActivity(new Intent(activity, SurveyActivity.class).putExtra("tagId", swipe.tagId));
        }
    }
}
