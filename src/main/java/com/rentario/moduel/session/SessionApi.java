/*
 * Builds and posts the session requests for role level, entering the game and refreshing the login
 * token. Each one adapts an HttpClient map response to a string ResponseCallback whose success
 * value is null. Entering the game stores server, role, pay and session data in SdkState's
 * GameRoleInfo, reports a newly created role through AppLogNewUtils, and starts the heartbeat,
 * which later refreshes the token through TokenRefresher. The token refresh comes in an
 * asynchronous form and a blocking form; both read the stored credentials for the current user
 * name and write the new token into SdkState.
 */
package com.rentario.moduel.session;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.lib.AppLogNewUtils;
import com.rentario.core.SdkState;
import com.rentario.core.UserDatabase;
import com.rentario.net.HttpClient;
import com.rentario.net.HttpResponse;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.moduel.login.LoginAccount;
import com.rentario.util.AccountUtils;
import com.rentario.util.Logger;
import com.rentario.util.NetworkUtils;
import com.rentario.util.Validator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionApi {
   private static final String TAG = SessionApi.class.getSimpleName();

   /**
    * Any successful response counts as success; the map content is not read.
    */
   public static void requestRoleLevel(final ResponseCallback<String> callback) {
      RequestParams builder = new RequestParams();
      builder.setPath("game/roleLevel");
      builder.addToken();
      builder.addRoleInfo();
      builder.addGameInfo();
      HttpClient.post(builder, new ResponseCallback<Map<String, String>>() {
         @Override
         public void onSuccess(Map<String, String> map) {
            Logger.debug("");
            if(callback != null) {
               callback.onSuccess(null);
            }

         }

         @Override
         public void onFailure(int code, String msg) {
            if(callback != null) {
               callback.onFailure(code, msg);
            }

         }
      });
   }

   public static void requestEnterGame(final ResponseCallback<String> callback) {
      final Context ctx = SdkState.getInstance().getContext();
      RequestParams builder = new RequestParams();
      builder.setTimeout(10000);
      builder.setPath("game/enterGame");
      builder.addToken();
      builder.addGameInfo();
      builder.setFlags(true, false);
      builder.addDeviceInfo();
      builder.addChannelInfo();
      builder.addServerInfo();
      builder.addRoleInfo();
      builder.put("", NetworkUtils.getNetworkType(ctx));
      builder.put("", AccountUtils.getDeviceId(ctx));
      builder.put("", Build.MODEL);
      builder.put("", Build.VERSION.SDK_INT);
      builder.put("mac", SdkState.getInstance().getMac());
      HttpClient.post(builder, new ResponseCallback<Map<String, String>>() {
         @Override
         public void onSuccess(Map<String, String> map) {
            // A null map, or a missing server_id or role_id, falls through to onFailure with code
            // 0.
            if(map != null) {
               String serverId = map.get("server_id");
               String paySort = map.get("pay_sort");
               String roleId = map.get("role_id");
               String sessionId = map.get("session_id");
               String payIdentityType = map.get("pay_identity_type");
               String createRole = map.get("is_create_role");
               // A value of "1" marks a newly created role; the reported id prefers the role id
               // already held in SdkState over the returned one.
               if("1".equals(createRole)) {
                  GameRoleInfo info = SdkState.getInstance().getGameRoleInfo();
                  String createdRoleId = info != null ? info.roleId : roleId;
                  JSONObject jsonObject = new JSONObject();

                  // A JSON error is only logged, and the event is still sent, possibly without
                  // gamerole_id.
                  try {
                     jsonObject.put("gamerole_id", createdRoleId + "");
                  } catch (JSONException e) {
                     Log.e("WHSdk", "create_role:" + e.getMessage());
                  }

                  Log.d("WHSdk", "create_role:" + createdRoleId);
                  AppLogNewUtils.onEventV3("create_gamerole", jsonObject);
               }

               if(!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleId)) {
                  // Without a session id from the server, the current Unix time in seconds is
                  // used, for example 12345678 ms becomes "12345".
                  if(TextUtils.isEmpty(sessionId)) {
                     sessionId = String.valueOf(System.currentTimeMillis() / 1000L);
                  }

                  // Existing role info is updated in place, which keeps the fields this response
                  // does not set; a new object is made only when none exists.
                  GameRoleInfo gInfo = SdkState.getInstance().getGameRoleInfo();
                  if(gInfo == null) {
                     gInfo = new GameRoleInfo();
                  }

                  gInfo.serverId = serverId;
                  gInfo.paySort = paySort;
                  gInfo.roleId = roleId;
                  gInfo.sessionId = sessionId;
                  SdkState.getInstance().setGameRoleInfo(gInfo);
                  SdkState.getInstance().setPayIdentityType(payIdentityType);
                  // The callback runs before the heartbeat starts, and HeartbeatScheduler.start
                  // resets any running heartbeat, so each successful entry restarts it from the
                  // one-minute phase.
                  if(callback != null) {
                     callback.onSuccess(null);
                  }

                  HeartbeatScheduler.start(SdkState.getInstance().getContext());
                  return;
               }
            }

            if(callback != null) {
               callback.onFailure(0, "");
            }

         }

         @Override
         public void onFailure(int code, String msg) {
            if(callback != null) {
               callback.onFailure(code, msg);
            }

         }
      });
   }

   public static void requestTokenRefresh(final ResponseCallback<String> callback) {
      SdkState sdk = SdkState.getInstance();
      String userName = sdk.getUserName();
      RequestParams builder = new RequestParams();
      builder.setPath("sdk/refreshToken");
      // The account type is 2 for a user name that passes isMobileNumber and 1 otherwise.
      builder.put("", Validator.isMobileNumber(userName)?2:1);
      builder.put("", userName);
      LoginAccount user = UserDatabase.getUser(sdk.getContext(), userName);
      String password = null;
      String autoToken = null;
      // Password and token come from the locally stored account and stay null when no account is
      // stored.
      if(user != null) {
         autoToken = user.token;
         password = user.password;
      }

      builder.put("", password);
      builder.put("", autoToken);
      HttpClient.post(builder, new ResponseCallback<Map<String, String>>() {
         @Override
         public void onSuccess(Map<String, String> map) {
            Logger.info(TAG, "TokenRefresh success");
            if(map != null) {
               String token = map.get("token");
               // Only a non-empty token counts as success; it replaces the token in SdkState
               // before the callback runs.
               if(!TextUtils.isEmpty(token)) {
                  SdkState.getInstance().setToken(token);
                  if(callback != null) {
                     callback.onSuccess(null);
                  }

                  return;
               }
            }

            if(callback != null) {
               callback.onFailure(0, "");
            }

         }

         @Override
         public void onFailure(int code, String msg) {
            Logger.info(TAG, "TokenRefresh fail：" + msg);
            if(callback != null) {
               callback.onFailure(code, msg);
            }

         }
      });
   }

   /**
    * Returns only after HttpClient.execute gives a response, so the calling thread waits for the
    * request. The result is true only when a non-empty token was stored.
    */
   public static boolean refreshTokenSync() {
      SdkState sdk = SdkState.getInstance();
      String userName = sdk.getUserName();
      RequestParams builder = new RequestParams();
      builder.setPath("sdk/refreshToken");
      builder.put("", Validator.isMobileNumber(userName)?2:1);
      builder.put("", userName);
      LoginAccount user = UserDatabase.getUser(sdk.getContext(), userName);
      String password = null;
      String autoToken = null;
      if(user != null) {
         autoToken = user.token;
         password = user.password;
      }

      builder.put("", password);
      builder.put("", autoToken);
      HttpResponse response = HttpClient.execute(builder);
      // A failed response, missing data or a missing token all give false and leave the stored
      // token unchanged.
      if(response.isSuccess()) {
         JSONObject json = response.data;
         if(json != null) {
            String token = json.optString("token", "");
            if(!TextUtils.isEmpty(token)) {
               SdkState.getInstance().setToken(token);
               return true;
            }
         }
      }

      return false;
   }
}
