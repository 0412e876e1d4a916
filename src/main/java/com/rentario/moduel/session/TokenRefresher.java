/*
 * Limits token refreshes through the shared lastRefreshTime, skipping a request that comes within
 * 10 s of the last one and skipping all requests when there is no network. refreshTokenIfDue
 * blocks on SessionApi.refreshTokenSync and returns its result. refreshToken is synchronized,
 * hands off to the asynchronous request and reports a skipped refresh as onFailure(0, null).
 */
package com.rentario.moduel.session;

import com.rentario.core.SdkState;
import com.rentario.net.ResponseCallback;
import com.rentario.util.Logger;
import com.rentario.util.NetworkUtils;

public class TokenRefresher {
   private static final String TAG = TokenRefresher.class.getSimpleName();
   private static long lastRefreshTime = 0L;

   public static boolean refreshTokenIfDue() {
      if(!NetworkUtils.isNetworkAvailable(SdkState.getInstance().getContext())) {
         Logger.info(TAG, "refresh token: no network");
         return false;
      } else {
         Logger.info(TAG, "refresh token");
         // A clock set backwards gives a negative gap: the time is reset and the refresh goes
         // ahead. A gap of exactly 10000 ms matches no branch, so the refresh runs without
         // updating the time.
         if(System.currentTimeMillis() - lastRefreshTime < 0L) {
            lastRefreshTime = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - lastRefreshTime > 10000L) {
            lastRefreshTime = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - lastRefreshTime < 10000L) {
            Logger.info(TAG, "refresh token 10s interval");
            return false;
         }

         return SessionApi.refreshTokenSync();
      }
   }

   /**
    * This method is synchronized, so the check and update of lastRefreshTime cannot interleave
    * with another refreshToken call. refreshTokenIfDue is not synchronized and takes no part in
    * that lock.
    */
   public static synchronized void refreshToken(ResponseCallback<String> callback) {
      if(!NetworkUtils.isNetworkAvailable(SdkState.getInstance().getContext())) {
         Logger.info(TAG, "refresh token: no network");
         if(callback != null) {
            callback.onFailure(0, null);
         }

      } else {
         Logger.info(TAG, "refresh token");
         if(System.currentTimeMillis() - lastRefreshTime < 0L) {
            lastRefreshTime = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - lastRefreshTime > 10000L) {
            lastRefreshTime = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - lastRefreshTime < 10000L) {
            Logger.info(TAG, "refresh token 10s interval");
            if(callback != null) {
               callback.onFailure(0, null);
            }

            return;
         }

         // The callback may be null, as it is when the heartbeat calls this method.
         SessionApi.requestTokenRefresh(callback);
      }
   }
}
