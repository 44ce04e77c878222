package app.upload;

import app.database.SurveyDatabase;
import app.model.Incident;

/**
 * An incident sent by the queue: on success it is stored as synced.
 */
public class IncidentCallback extends QueueTaskCallback {

    public final Incident incident;

    public IncidentCallback(UploadQueue queue, Incident incident, UploadQueue.TaskType type) {
        super(queue, type);
        this.incident = incident;
    }

    @Override
    public void handle(boolean success, Object result) {
        if (success) {
            incident.syncStatus = Incident.SyncStatus.SYNCED;
            new SurveyDatabase(queue.context).saveItem(false, incident, true);
        }
        next(success);
    }
}
