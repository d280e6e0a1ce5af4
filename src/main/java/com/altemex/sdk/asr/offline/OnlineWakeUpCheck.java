/*
 * Sends buffered wake-up audio to a server for a second check. onlineCheckWakeUp gathers seven
 * parameters, signs them with buildSignature, sends them as headers with the raw audio as the POST
 * body on the shared client, and parses the reply into OnlineCheckResult. The call is synchronous
 * and blocks the calling thread up to the client timeouts.
 */
package com.altemex.sdk.asr.offline;

import com.altemex.http.HttpUtils;
import com.altemex.json.JsonTool;
import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.config.SdkConfig;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OnlineWakeUpCheck {
	private static final String TAG = "OnlineWakeUpCheck";

	private OnlineWakeUpCheck() {
	}

	/**
	 * One client for all checks: connecting may take up to 1 second, and reading or writing up to
	 * 2 seconds each.
	 */
	private static OkHttpClient okHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(1000,
			TimeUnit.MILLISECONDS).readTimeout(2000, TimeUnit.MILLISECONDS).writeTimeout(2000, TimeUnit.MILLISECONDS).build();

	/**
	 * Returns null on any exception, including network, encoding or JSON parse failures.
	 */
	public static OnlineCheckResult onlineCheckWakeUp(final byte[] wakeUpCache, String wakeUpWord, double score) {
		try {
			SdkLogMgr.d(TAG, "onlineCheckWakeUp start");
			String appkey = SdkConfig.getAppKey();
			String udid = SdkConfig.getDeviceUdid();
			String userid = "testUser";
			String audioCodec = "pcm";
			// Encoded before both signing and the header, so the signed value equals the one sent.
			wakeUpWord = URLEncoder.encode(wakeUpWord, "utf-8");
			String timestamp = String.valueOf(System.currentTimeMillis());

			List<String> params = new ArrayList<>();
			params.add(appkey);
			params.add(udid);
			params.add(userid);
			params.add(audioCodec);
			params.add(wakeUpWord);
			params.add(timestamp);
			// The score is turned into text the same way as its header below, so the signature
			// inputs match.
			params.add(String.valueOf(score));

			String signature = buildSignature(params);

			final Request.Builder builder = new Request.Builder().url(AsrOfflineParams.getOnlineCheckWakeUpUrl()).tag(TAG);
			builder.addHeader("appkey", appkey);
			builder.addHeader("udid", udid);
			builder.addHeader("userid", userid);
			builder.addHeader("audiocodec", audioCodec);
			builder.addHeader("wakeupword", wakeUpWord);
			builder.addHeader("timestamp", timestamp);
			builder.addHeader("score", String.valueOf(score));
			builder.addHeader("signature", signature);
			// The body is the raw wakeUpCache bytes, and its length is reported up front.
			RequestBody requestBody = new RequestBody() {

				@Override
				public MediaType contentType() {
					return HttpUtils.MEDIA_TYPE_TEXT;
				}

				@Override
				public long contentLength() {
					return wakeUpCache.length;
				}

				@Override
				public void writeTo(BufferedSink sink) throws IOException {
					if (wakeUpCache != null) {
						Source source = Okio.source(new ByteArrayInputStream(wakeUpCache));
						Buffer buf = new Buffer();
						long readCount;
						// Copies in chunks of up to 2048 bytes until the source returns -1 at end
						// of data.
						while ((readCount = source.read(buf, 2048)) != -1) {
							sink.write(buf, readCount);
						}
					}
				}
			};
			Request request = builder.post(requestBody).build();
			Call call = okHttpClient.newCall(request);
			// Runs on the calling thread and waits for the full response.
			Response response = call.execute();
			String result = new String(response.body().bytes());
			SdkLogMgr.d(TAG, "onlineCheckWakeUp:" + result);
			OnlineCheckResult onlineCheckResult = JsonTool.fromJson(result, OnlineCheckResult.class);
			return onlineCheckResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sorts the list in place by string order, joins the values without separators with null as
	 * empty, and hashes the result. For example, ["b","a"] is joined as "ab".
	 */
	private static String buildSignature(List<String> param) {
		Collections.sort(param);
		StringBuilder sb = new StringBuilder();
		for (String tmpparam : param) {
			sb.append(tmpparam == null ? "" : tmpparam);
		}
		return getSHA1Digest(sb.toString());
	}

	/**
	 * Returns null if hashing throws, because the exception is caught and ignored.
	 */
	private static String getSHA1Digest(String data) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] bytes = md.digest(data.getBytes("UTF-8"));
			digest = byte2hex(bytes);
		} catch (Exception e) {
		}
		return digest;
	}

	private static String byte2hex(byte[] bytes) {
		StringBuilder sign = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a byte to 0..255. For example, byte -1 becomes 255, giving
			// "FF", and 10 becomes "a", padded to "0A". A 20-byte SHA-1 digest therefore gives 40
			// uppercase characters.
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				sign.append("0");
			}
			sign.append(hex.toUpperCase());
		}
		return sign.toString();
	}
}
