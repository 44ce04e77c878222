package app.upload;

import android.content.Context;

import app.config.ApiConfig;
import app.database.SurveyDatabase;
import app.listener.UploadListener;
import app.model.Incident;
import app.model.SurveyAnswer;
import app.model.Swipe;
import app.model.UploadItem;
import app.util.AppHelper;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import common.util.AppUtil;

/**
 * This queue contains upload tasks to be performed on the web service,
 * processed from the first item onwards.
 */
public class UploadQueue {

    // Context of the app
    public Context context;

    // Pending upload tasks to be finished first
    public List<Task> pendingTasks;

    // UI Callback
    public UploadListener listener;

    // Finished tasks
    public ArrayList<Task> finishedTasks;

    // DB
    public SurveyDatabase database;



    // Set everything up first
    public UploadQueue(Context context) {
        this.context = context;
        // The context must implement UploadListener, or construction fails with a
        // ClassCastException.
        this.listener = (UploadListener)context;

        // Init uploading tasks queue
        pendingTasks = new ArrayList<>();
        finishedTasks = new ArrayList<>();

        // Db helper
        database = new SurveyDatabase(context);
    }



    /**
     * Execute the current item from the queue, that is first item.
     */
    public final void processNextTask(){
        // The queue always works on index 0. Every branch must remove that task before calling
        // processNextTask again, or the same task runs forever.
        Task task = currentTask();
        if(task!=null){
            TaskType type = task.type;
            if(type==TaskType.WS_UPLOAD_SWIPE){ // upload swipe
                // When offline, the swipe is marked failed and dropped from the queue, not
                // retried.
                if(AppHelper.isConnected(context)) { // only if network is available
                    // Send this first
                    UploadClient uploadClient = new UploadClient(context);
                    SurveyDatabase db = new SurveyDatabase(context);
                    Swipe swipe = (Swipe)task.payload;
                    JSONObject json = AppHelper.toJson(task.payload, context);
                    // This branch does not remove the task or advance the queue. Processing
                    // continues only if the callback calls back into this queue.
                    SwipeUploadCallback callback = new SwipeUploadCallback(this, task, swipe, db, type);
                    uploadClient.sendRequest(Request.Method.POST, ApiConfig.Urls.SWIPE_UPLOAD_URL, json, callback);

                }else {
                    // Finish current task
                    finishCurrentTask(false);

                    // Remove this task from queue
                    removeTask(type);

                    // Next
                    processNextTask();
                }
            }else if(type==TaskType.WS_UPLOAD_INCIDENT){ // upload incidents
                if(AppHelper.isConnected(context)) {
                    try {
                        Incident incident = (Incident) task.payload;
                        // Only incidents with status NONE are uploaded. Any other status is marked
                        // SYNCED locally without a request.
                        if(incident.syncStatus!= Incident.SyncStatus.NONE){
                            incident.syncStatus= Incident.SyncStatus.SYNCED;
                            SurveyDatabase db = new SurveyDatabase(context);
                            db.saveItem(false, incident, true);
                            finishCurrentTask(true);
                            removeTask(type);
                            processNextTask();
                        }else{
                            // check and upload photos
                            uploadIncidentPhotos(incident, type);
                        }
                        // Once work has started, return so the failure handling below runs only
                        // when an exception is thrown.
                        return;
                    } catch (Exception e) {
                        AppUtil.log(e.getLocalizedMessage());
                    }
                    finishCurrentTask(false);
                    removeTask(type);
                    processNextTask();
                }else{
                    finishCurrentTask(false);
                    removeTask(type);
                    processNextTask();
                }
            }else if(type==TaskType.WS_UPLOAD_SURVEY_ANSWER){ // upload survey
                if(AppHelper.isConnected(context)) {
                    try {
                        SurveyAnswer answer = (SurveyAnswer) task.payload;
                        // Only answers with status NONE are uploaded. Any other status is marked
                        // SYNCED locally without a request.
                        if(answer.syncStatus== SurveyAnswer.SyncStatus.NONE){
                            // check and upload photos
                            uploadSurveyPhotos(answer, type);
                        }else{
                            answer.syncStatus= SurveyAnswer.SyncStatus.SYNCED;
                            SurveyDatabase db = new SurveyDatabase(context);
                            db.saveItem(false, answer, true);
                            finishCurrentTask(true);
                            removeTask(type);
                            processNextTask();
                        }
                        return;
                    } catch (Exception e) {
                        AppUtil.log(e.getLocalizedMessage());
                    }
                    finishCurrentTask(false);
                    removeTask(type);
                    processNextTask();
                }else{
                    finishCurrentTask(false);
                    removeTask(type);
                    processNextTask();
                }
            }else if(type==TaskType.WS_FETCH_PENDING_METADATA){ // get pending tasks
                // Fetch all type of pending tasks
                List<UploadItem> items = new ArrayList<>();
                // Only getUnsyncedItems(false) is loaded. New tasks are appended, so they run
                // after anything already queued.
                List<UploadItem> unsyncedItems = database.getUnsyncedItems(false);
                items.addAll(unsyncedItems);

                // Anything that is neither an Incident nor a SurveyAnswer becomes a swipe task,
                // and its payload is later cast to Swipe.
                for (UploadItem item : items) {
                    // Add task for pending item
                    if (item instanceof Incident) {
                        Task itemTask = new Task(TaskType.WS_UPLOAD_INCIDENT, item);
                        this.pendingTasks.add(itemTask);
                    } else if (item instanceof SurveyAnswer) {
                        Task itemTask = new Task(TaskType.WS_UPLOAD_SURVEY_ANSWER, item);
                        this.pendingTasks.add(itemTask);
                    }else{
                        Task itemTask = new Task(TaskType.WS_UPLOAD_SWIPE, item);
                        this.pendingTasks.add(itemTask);
                    }
                }

                // Remove this task
                removeTask(type);

                // Process next
                processNextTask();
            }else if(type==TaskType.CLEAN_UP_LOCAL_DB){ // delete junk from local database
                // Delete top 500 incidents and surveys
                database.deleteIncidents(500, false);
                // Each run deletes at most 500 incidents and 500 survey answers.
                database.deleteSurveyAnswers(500, false);

                // Remove this task
                removeTask(type);

                // Process next
                processNextTask();
            }
        }else{
            // done with all the stuffs, finish queue

            if (listener!=null)
                listener.onQueueFinished(finishedTasks);

        }
    }


    /**
     * Called after any photos are done. When offline, or if serialising or sending throws, the
     * task fails and the queue moves on.
     */
    public final void sendSurveyAnswer(SurveyAnswer answer, TaskType type){
        if(AppHelper.isConnected(context)) {
            // Send this first
            UploadClient uploadClient = new UploadClient(context);
            try {
                JSONObject json = AppHelper.toJson(answer, context);

                SurveyAnswerCallback callback = new SurveyAnswerCallback(this, answer, type);
                uploadClient.sendRequest(Request.Method.POST, ApiConfig.Urls.SURVEY_ANSWER_URL, json, callback);

                // Once the request is handed to the callback, the failure path below must not run.
                return;
            } catch (Exception e) {
                AppUtil.log(e.getLocalizedMessage());
            }
        }
        // Finish current task
        finishCurrentTask(false);

        // Remove this task from queue
        removeTask(type);

        // Next
        processNextTask();
    }

    /**
     * Same flow as sendSurveyAnswer, but for incidents. The callback owns the result once the
     * request is sent.
     */
    public final void sendIncident(Incident incident, TaskType type){
        if(AppHelper.isConnected(context)) {
            // Send this first
            UploadClient uploadClient = new UploadClient(context);

            try {
                JSONObject json = AppHelper.toJson(incident, context);

                IncidentCallback callback = new IncidentCallback(this, incident, type);
                uploadClient.sendRequest(Request.Method.POST, ApiConfig.Urls.INCIDENT_UPLOAD_URL, json, callback);

                // Once the request is handed to the callback, the failure path below must not run.
                return;
            } catch (Exception e) {
                AppUtil.log(e.getLocalizedMessage());
            }
        }
        // Finish current task
        finishCurrentTask(false);

        // Remove this task from queue
        removeTask(type);

        // Next
        processNextTask();
    }

    /**
     * Return current task in queue.
     * @return current task.
     */
    public final Task currentTask(){
        // Returning null on an empty queue is what ends processing and fires onQueueFinished.
        if(pendingTasks.size()>0)
            return pendingTasks.get(0);
        else
            return null;
    }


    /**
     * Finish current upload task, not the whole thing.
     */
    public final void finishCurrentTask(boolean success){
        // Add this to finished iterms
        Task current = currentTask();
        // This only records the result and does not remove the task. Callers must follow with
        // removeTask. The listener is notified even when there is no current task.
        if(current!=null) {
            current.done = success;
            finishedTasks.add(current);
        }

        // Notify listener.
        if (listener!=null)
            listener.onTaskFinished(success);
    }


    /**
     * Remove a task from pending queue, should
     * run before moving to next task.
     */
    public final boolean removeTask(TaskType type){
        // This removes the first task of that type, not a specific instance. It hits the current
        // task only because index 0 is scanned first. Returns false when no task matches.
        int pos  = -1;

        if(pendingTasks.size()>0)
            for(int i=0; i<pendingTasks.size(); i++)
                if(pendingTasks.get(i).type==type) {
                    pos = i;
                    break;
                }

        if(pos!=-1){
            pendingTasks.remove(pos);
            return true;
        }else return false;

    }


    /* ============================================================================== */
    /* ==================================== PHOTOS ================================== */
    /* ============================================================================== */

    public final void uploadIncidentPhotos(Incident incident, TaskType type){
        try {
            UploadClient uploadClient = new UploadClient(context);

            // When offline, the task fails and the queue advances, the same as in processNextTask.
            if (!AppHelper.isConnected(context)) {
                // Finish current task
                finishCurrentTask(false);

                // Remove this task from queue
                removeTask(type);

                // Next
                processNextTask();

                return;
            }

            // These four media types upload the file first. Any other type goes straight to
            // sendIncident.
            if(incident.mediaType== Incident.MediaType.PHOTO_ONLY ||
                    incident.mediaType== Incident.MediaType.PHOTO_AND_DESC ||
                    incident.mediaType== Incident.MediaType.VIDEO_ONLY ||
                    incident.mediaType== Incident.MediaType.VIDEO_AND_DESC){
                // If isValidPath rejects mediaPath, fallbackMediaPath is uploaded instead.
                String photo = AppHelper.isValidPath(incident.mediaPath, 5)?incident.mediaPath:incident.fallbackMediaPath;
                IncidentPhotoCallback photoCallback = new IncidentPhotoCallback(this, incident, type);
                uploadClient.uploadPhoto(photo, photoCallback);
            }else{
                sendIncident(incident, type);
            }
        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
            // Finish current task
            finishCurrentTask(false);

            // Remove this task from queue
            removeTask(type);

            // Next
            processNextTask();
        }
    }

    public final void uploadSurveyPhotos(SurveyAnswer answer, TaskType type){
        try {
            UploadClient uploadClient = new UploadClient(context);

            if (!AppHelper.isConnected(context)) {
                // Finish current task
                finishCurrentTask(false);

                // Remove this task from queue
                removeTask(type);

                // Next
                processNextTask();

                return;
            }

            ArrayList<String> photos = new ArrayList<>();

            // Collect all photo paths into a list, to be uploaded.
            try {
                // attachments must be an array of objects, each with a "path". If parsing
                // stops partway, the paths read so far are kept.
                JSONArray attachments = new JSONArray(answer.attachments);
                for (int i=0; i<attachments.length(); i++){
                    JSONObject attachment = attachments.getJSONObject(i);
                    photos.add(attachment.getString("path"));
                }
            }catch (Exception ee) {
                AppUtil.log(ee.getMessage());
            }
            // When no paths were collected, including on a parse failure, the answer is sent
            // without photos.
            if(photos.size()>0){
                SurveyPhotoCallback photoCallback = new SurveyPhotoCallback(this, answer, type);
                uploadClient.uploadPhotos(photos, photoCallback);
            }else
                sendSurveyAnswer(answer, type);

        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
            // Finish current task
            finishCurrentTask(false);

            // Remove this task from queue
            removeTask(type);

            // Next
            processNextTask();
        }
    }






    /* ============================================================================== */
    /* ================================ MISCELLANEOUS ============================ */
    /* ============================================================================== */

    /**
     * Types of upload tasks
     */
    public enum TaskType{
        WS_UPLOAD_SWIPE,
        WS_UPLOAD_INCIDENT,
        WS_UPLOAD_SURVEY_ANSWER,
        WS_FETCH_PENDING_METADATA,
        CLEAN_UP_LOCAL_DB
    }

    // A single task item
    public class Task{
        /**
         * Task is an inner class, so each instance holds a reference to its UploadQueue.
         */
        public TaskType type;
        /**
         * This stays false until finishCurrentTask records the result.
         */
        public boolean done;
        public UploadItem payload;

        /**
         * For tasks that need no payload, such as fetching pending items or cleaning up.
         */
        public Task(TaskType type) {
            this.type = type;
            this.done = false;
            this.payload = null;
        }

        public Task(TaskType type, UploadItem payload) {
            this.type = type;
            this.done = false;
            this.payload = payload;
        }
    }
}
