package io.mytag.livezone;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import org.junit.Test;

import java.util.List;

import app.config.ApiConfig;
import app.core.main.model.LogItem;
import app.database.SurveyDatabase;
import io.mytag.livezone.activity.HomeViewActivityNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwipeTest extends AppTest {

    public static Intent tag(String data) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(data));
    }

    @Test
    public void nfcTagIsSentAndStoredSynced() throws Exception {
        HomeViewActivityNew home = home(true);
        home.onNewIntent(tag(ApiConfig.TAG_URL + "?T100"));
        waitFor(() -> "Swipe recorded at Main Entrance".equals(lastMessage()));
        assertEquals("T100", server.swipes.get(0).get("tag_id").getAsString());
        List<LogItem> logs = new SurveyDatabase(app).getSwipeLogs();
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).synced);
    }
}
