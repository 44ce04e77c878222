package app.upload;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.config.ApiConfig;
import app.listener.ResultCallback;
import common.util.AppUtil;
import io.mytag.livezone.restricted.R;

/**
 * Sends requests to the web service (its address is the string resource server_url) on one Volley
 * queue, and uploads files to S3 (the endpoint s3_endpoint) through TransferUtility.
 */
public class UploadClient {

    public static RequestQueue requestQueue;

    public final Context context;

    // Uploads of the current uploadPhotos batch still running
    public int pendingUploads;

    public UploadClient(Context context) {
        this.context = context;
    }

    public final String url(String path) {
        return context.getString(R.string.server_url) + path;
    }

    public final void add(Request<?> request) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        AppUtil.log("***************REQUEST START*************** " + request.getUrl());
        requestQueue.add(request);
    }

    /**
     * A failure hands the callback the server's JSON answer, when it sent one.
     */
    public void request(int method, String path, JSONObject json, ResultCallback callback) {
        add(new JsonRequestWithHeaders(this, method, url(path), json,
                new JsonResponseListener(this, callback), new JsonErrorListener(this, callback)));
    }

    /**
     * A failure hands the callback the String "Failed ".
     */
    public void sendRequest(int method, String path, JSONObject json, ResultCallback callback) {
        add(new JsonRequestWithHeaders(this, method, url(path), json,
                new JsonResponseListener(this, callback), new UploadErrorListener(this, callback)));
    }

    /**
     * The daily update check: the callback gets the answer's "data" when its "status" is "1".
     */
    public void sync(ResultCallback callback) {
        add(new EmptyParamsRequest(this, Request.Method.GET, url(ApiConfig.SYNC_URL),
                new StringResponseListener(this, callback), new UploadErrorListener(this, callback)));
    }

    public JSONObject buildResult(boolean success, String message, String link) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("message", message);
            result.put("link", link);
        } catch (Exception e) {
            AppUtil.log(e.getMessage());
        }
        return result;
    }

    /* ================================ S3 ================================ */

    // Built on the first upload of this client
    public TransferUtility transferUtility;

    public final TransferObserver upload(String path) {
        if (transferUtility == null) {
            AmazonS3Client s3 = new AmazonS3Client(new AnonymousAWSCredentials());
            s3.setEndpoint(context.getString(R.string.s3_endpoint));
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            TransferNetworkLossHandler.getInstance(context);
            transferUtility = TransferUtility.builder().context(context).s3Client(s3).build();
        }
        File file = new File(path);
        return transferUtility.upload(ApiConfig.S3_BUCKET, System.currentTimeMillis() + "_" + file.getName(), file);
    }

    // One file, one answer
    public void uploadPhoto(String path, ResultCallback callback) {
        TransferObserver observer = upload(path);
        observer.setTransferListener(new S3SingleUploadListener(this, callback, observer));
    }

    // One answer once every file of the batch is uploaded, or at the first failure
    public void uploadPhotos(ArrayList<String> paths, ResultCallback callback) {
        pendingUploads = paths.size();
        for (String path : paths) {
            TransferObserver observer = upload(path);
            observer.setTransferListener(new S3BatchUploadListener(this, callback, observer));
        }
    }

    // An answer for each file; an empty list still answers once
    public void uploadFiles(ArrayList<String> paths, ResultCallback callback) {
        if (paths.isEmpty())
            callback.onResult(true, buildResult(true, "No files to upload", ""));
        for (String path : paths) {
            TransferObserver observer = upload(path);
            observer.setTransferListener(new S3UploadListener(this, callback, observer));
        }
    }
}
