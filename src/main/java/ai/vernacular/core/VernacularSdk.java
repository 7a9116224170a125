/*
 * Holds process-wide SDK state in one eagerly created instance: the client access token, an
 * anonymous id taken from the device's ANDROID_ID, and the current chat user. init must run first:
 * it stores the token, builds a default user named after the anonymous id, and asks the backend to
 * validate the token asynchronously. login then replaces that user, copying in the same anonymous
 * id. The static getters hand the token and user to the chat screen.
 */
package ai.vernacular.core;

import ai.vernacular.network.HttpRequests;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VernacularSdk {

    private static VernacularSdk sdkInstance = new VernacularSdk();
    private String accessToken;
    private String anonymousId;
    private User user;

    private VernacularSdk() {

    }

    private static VernacularSdk getSdkInstance() {
        return sdkInstance;
    }

    public static void init(final Application app, String accessToken) {
        getSdkInstance().setAccessToken(accessToken);
        String anon = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        getSdkInstance().setAnonymousId(anon);
        User user = new User(anon, "User-" + anon, "http://1plusx.com/app/mu-plugins/all-in-one-seo-pack-pro/images/default-user-image.png");
        user.setAnonId(anon);
        getSdkInstance().setUser(user);
        getSdkInstance().checkAccessToken(app);
    }

    public static void login(User user) {
        // Only a null token is rejected, so login before init throws, and so does login after init
        // was given a null token.
        if (getAccessToken() == null) {
            throw new RuntimeException("You have not initialized the SDK." +
                    "Please call VernacularSdk.init() with your client access token before logging in");
        }
        // Every user set here carries the anonymous id read during init, matching the default
        // user's anon id.
        user.setAnonId(getSdkInstance().getAnonymousId());
        getSdkInstance().setUser(user);
    }


    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
    }

    private String getAnonymousId() {
        return anonymousId;
    }

    private void setUser(User user) {
        this.user = user;
    }

    private void checkAccessToken(final Context context) {
        // The token is appended to the query string as is, without URL encoding; the reply arrives
        // through the HttpRequests callback.
        HttpRequests.get(Constants.CHAT_BACKEND_URL +
                "/api/orgs/check_organization/?client_access_token=" + getAccessToken(), new HttpRequests.ConnectionResponse() {
            @Override
            public void onSuccess(String message) {
                Log.v("Response", message);
                try {
                    JSONObject responseJson = new JSONObject(message);
                    // getBoolean throws JSONException if "success" is missing or not a boolean;
                    // that case is only printed below, so the token is not treated as invalid.
                    boolean success = responseJson.getBoolean("success");
                    if (!success) {
                        // Posting to the main looper makes the RuntimeException surface on the
                        // app's main thread instead of the thread delivering the HTTP response.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                throw new RuntimeException("Invalid access token ; Please check your access token");
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Network errors are only logged, so the SDK keeps running with an unverified
                // token.
                Log.v("Error", error);
            }
        });
    }


    public static String getAccessToken() {
        return getSdkInstance().accessToken;
    }

    public static User getUser() {
        return getSdkInstance().user;
    }


}
