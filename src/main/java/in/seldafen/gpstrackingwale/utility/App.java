/*
 * Keeps a static reference to the running Application and lazily builds one Volley queue on it;
 * screens reach it through getAppInstance.
 */
package in.seldafen.gpstrackingwale.utility;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one app-wide Volley queue that every screen adds its requests to.
 */
public class App extends Application {
    public static final String TAG = App.class.getSimpleName();
    private static App mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppInstance returns null until this runs.
        mInstance = this;
    }

    public static synchronized App getAppInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to "App".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
