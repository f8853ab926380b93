/*
 * Uploads a game role's details to the server and passes the server's answer to the caller's
 * result callback. The request body is built from the param plus a create flag. When a role is
 * created, an AppsFlyer event tagged with the openId is also logged.
 */
package com.dalvatra.voyage.business

import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IResultCallback
import com.dalvatra.voyage.enums.AppsflyerEvent
import com.dalvatra.voyage.enums.UploadRoleType
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.model.GameRoleInfoBody
import com.dalvatra.voyage.model.request.GameRoleInfoParam
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.IResponse
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.IRuntimeConfig

internal object GameRoleBusiness : BaseBusiness() {

    fun uploadGameRoleInfo(
        gameRoleInfo: GameRoleInfoParam,
        uploadRoleType: UploadRoleType,
        callback: IResultCallback<Boolean>
    ) {
        val gameRoleInfoBody = buildGameRoleInfoBody(uploadRoleType, gameRoleInfo)
        HttpHolder.getInstance().httpApi()
            .requestWithBody(WebUrl.UPDATE_ROLE_INFO, gameRoleInfoBody, UpdateRoleInfoCallback(callback))

        //上报AppsFlyer创角事件
        if (uploadRoleType == UploadRoleType.CREATE) {
            // Logged right after the request is sent, without waiting for its response, so it
            // fires even if the upload later fails.
            AppsflyerEventBusiness.logEvent(AppsflyerEvent.CREATE_ROLE, mutableMapOf(Pair(AppsflyerEventBusiness.PARAMS_OPENID, IRuntimeConfig.require().openId)))
        }
    }

    private fun buildGameRoleInfoBody(type: UploadRoleType, param: GameRoleInfoParam): GameRoleInfoBody {
        // The final argument marks whether this upload is for a newly created role.
        val body = GameRoleInfoBody(
            param.serverId,
            param.serverName,
            param.roleId,
            param.roleName,
            param.roleLv,
            param.rolePower,
            param.roleBalance,
            param.vipLv,
            param.guildName,
            param.chapter,
            type == UploadRoleType.CREATE
        )
        // Copies the extra fields one by one, and a key mapped to null is stored as an empty
        // string.
        for (s in param.ext.keys) {
            body.ext.put(s, param.ext[s] ?: "")
        }
        return body
    }

    // No-op: the callback is accepted but never invoked.
    fun checkRoleInfo(callback: ICallback<Boolean>) {
    }

    /**
     * Hands the code, message and result, together with the caller's callback, to dispatch on
     * every response.
     */
    private class UpdateRoleInfoCallback(private val callback: IResultCallback<Boolean>) : IResponse<Boolean>() {
        override fun onResponse(code: Int, message: String, result: Response<Boolean>?) {
            dispatch(callback, code, message, result)
        }
    }
}
