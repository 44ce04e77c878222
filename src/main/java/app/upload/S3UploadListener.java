/*
 * Listens to a single S3 transfer and turns its end state into one callback result. COMPLETED
 * gives success plus a link made from the transfer's key; FAILED, CANCELED or onError give failure
 * with an empty link; progress is only logged.
 */
package app.upload;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import org.json.JSONObject;

import app.listener.ResultCallback;

import common.util.AppUtil;

public class S3UploadListener implements TransferListener {

    public final UploadClient uploadService;
    public final ResultCallback callback;
    public final TransferObserver observer;

    public S3UploadListener(UploadClient uploadClient, ResultCallback callback, TransferObserver observer) {
        uploadService = uploadClient;
        this.callback = callback;
        this.observer = observer;
    }

    @Override
    public void onError(int id, Exception e) {
        AppUtil.log("AmazonS3 Upload Error during upload: " + id +" "+e.getLocalizedMessage() );
        if (callback!=null) {
            // Result JSON is shaped by the shared client's buildResult.
            JSONObject result = uploadService.buildResult(false, "Amazon upload Failed", "");
            callback.onResult(false, result);
        }
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        AppUtil.log(String.format("AmazonS3 Upload onProgressChanged: %d, total: %d, current: %d",
                id, total, current));
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        AppUtil.log("AmazonS3 Upload onStateChanged: " + id + ", " + newState);
        if (callback!=null) {
            if (newState == TransferState.COMPLETED) {
                // The link is a fixed base address joined to the observer's S3 key.
                String link = "http://uploads.example/" + observer.getKey();
                JSONObject result = uploadService.buildResult(true, "Successfully Uploaded", link);
                callback.onResult(true, result);
            } else if (newState == TransferState.FAILED || newState == TransferState.CANCELED) {
                JSONObject result = uploadService.buildResult(false, "Upload Failed", "");
                callback.onResult(false, result);
            }
        }
    }
}
