/*
 * Records set key=value pairs in a map and answers three fixed keys from its fields, where
 * AudioManager passes both calls to the audio HAL.
 */
package standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Kar four-microphone board's audio HAL, which the SDK reaches through
 * AudioManager parameters; not a device. It keeps the "key=value" parameters set, and answers the
 * board's recorder count, direction of arrival and version from its fields.
 */
public class KarBoard extends AudioManager {
    public final Map<String, String> parameters = new ConcurrentHashMap<>();
    public volatile int recorders = 1;
    public volatile int doa = 0;

    public KarBoard(Context context) {
        super(context);
    }

    @Override
    public void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            String[] keyValue = pair.split("=", 2);
            parameters.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
    }

    @Override
    public String getParameters(String keys) {
        switch (keys) {
            case "getUniAudioRecorderCount":
                return keys + "=" + recorders;
            case "get4MicDoaResult":
                return keys + "=" + doa;
            case "get4MicBoardVersion":
                return keys + "=kar-board-standin";
            default:
                return "";
        }
    }

    /** A context of the device whose audio service is this board. */
    public Context context(Context base) {
        return new ContextWrapper(base) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return AUDIO_SERVICE.equals(name) ? KarBoard.this : super.getSystemService(name);
            }
        };
    }
}
