/*
 * Lazily builds one GoogleSignInClient that requests an ID token for the given server client ID.
 * It uses that client to launch the Google sign-in flow through LoginImpl or to sign out. The
 * client is cached in the object, so sign-out only has something to act on after sign has run at
 * least once.
 */
package com.dalvatra.lib.authentication.google

import android.content.Context
import androidx.annotation.MainThread
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.onCallback

object GoogleClient {
    /**
     * google sdk 客户端
     */
    private var client: GoogleSignInClient? = null

    /**
     * 获取或创建一个客户端对象
     */
    private fun getOrCreateClient(context: Context, serverClientId: String): GoogleSignInClient {
        // Only the first call builds the client; later calls return the cached one and ignore
        // their context and serverClientId.
        if (client == null) {
            // Configure sign-in to request the user's ID token and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            val gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .build()

            client = GoogleSignIn.getClient(context, gso)
        }
        return checkNotNull(client)
    }

    /**
     * 开始登录
     */
    @MainThread
    fun sign(context: Context, serverClientId: String, callback: ICallback<GoogleSignInAccount>) {
        val client = getOrCreateClient(context, serverClientId)
        LoginImpl(client, callback).start()
    }

    /**
     * 退出登录
     */
    @MainThread
    fun signOut(callback: IJsonCallback) {
        // The reported code depends only on whether a client exists: SUCCESS once sign has created
        // it, NOT_LOGIN otherwise.
        client?.run {
            signOut()
            callback.onCallback(GoogleCode.SUCCESS)
        } ?: let {
            callback.onCallback(GoogleCode.NOT_LOGIN)
        }
    }

}
