/*
 * Holds the current server session in a singleton and answers token, timestamp, user id and user
 * info from it. With no session set, these fall back to zero, an empty string or null.
 * setSessionData also stores the session's userUid through AppUtils when the stored value is
 * empty, so getUserUid can return it before any session is set in a later run.
 */
package analytics.core;

import app.core.AppUtils;

import android.text.TextUtils;

import com.appsflyer.ContextHolder;

import app.strings.StringDecoder;
import api.ApiResponse;

public class SessionManager {
    private ApiResponse.AppSession sessionData;
    private static SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public SessionManager() {
    }

    public void setSessionData(ApiResponse.AppSession sessionData) {
        try {
            this.sessionData = sessionData;
            // An id already stored is never overwritten. A session with a null config throws here,
            // after the field is already assigned, and the exception is only printed.
            String devId = AppUtils.getString(ContextHolder.getAppContext(),
                    StringDecoder.decode(new byte[]{}, ""), "");
            if (TextUtils.isEmpty(devId)) {
                AppUtils.setString(ContextHolder.getAppContext(),
                        StringDecoder.decode(new byte[]{}, ""), sessionData.config.userUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ApiResponse.AppSession getSessionData() {
        return sessionData;
    }

    public long getTimestamp() {
        if (sessionData != null) {
            return getSessionData().timestamp;
        }
        return 0;
    }

    public String getToken() {
        if (sessionData != null) {
            return getSessionData().token;
        }
        return "";
    }

    public String getUserUid() {
        if (sessionData != null) {
            return sessionData.config.userUid;
        }

        return AppUtils.getString(ContextHolder.getAppContext(),
                StringDecoder.decode(new byte[]{}, ""), "");
    }

    public ApiResponse.UserInfo getUserInfo() {

        if (sessionData != null && sessionData.userInfo != null) {
            return sessionData.userInfo;
        }
        return null;
    }
}
