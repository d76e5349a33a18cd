package com.elsavia.hedantou;

import android.app.Application;

import com.elsavia.hedantou.database.DBHelper;
import com.elsavia.hedantou.provider.web.SessionProvider;

/**
 * The application: a global context for code without one (G()), the one database helper, and the
 * session that type-4 requests need, fetched in the background when the app starts.
 */
public class AppContext extends Application {

    private static AppContext sInstance;

    private DBHelper mDBHelper;

    public static AppContext G() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        startSession();
    }

    public synchronized DBHelper getDBHelper() {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(this);
        }
        return mDBHelper;
    }

    /**
     * 后台获取sessionId；失败时下次请求再取
     */
    private void startSession() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionProvider.getInstance().getSessionId(AppContext.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "session").start();
    }
}
