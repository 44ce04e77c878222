package app.upload;

import app.model.Incident;

/**
 * Once the incident's photo or video is on S3, the incident is sent.
 */
public class IncidentPhotoCallback extends QueueTaskCallback {

    public final Incident incident;

    public IncidentPhotoCallback(UploadQueue queue, Incident incident, UploadQueue.TaskType type) {
        super(queue, type);
        this.incident = incident;
    }

    @Override
    public void handle(boolean success, Object result) {
        if (success)
            queue.sendIncident(incident, type);
        else
            next(false);
    }
}
