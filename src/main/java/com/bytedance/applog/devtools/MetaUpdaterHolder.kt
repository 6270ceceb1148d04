package com.bytedance.applog.devtools

import org.json.JSONObject

internal class MetaUpdaterHolder {
  companion object {
    fun update(meta: JSONObject) {
      val appId = extractAppId(meta)
      val ssid = meta.optString("ssid", "")
      // postValue may be called from any thread, and each missing key is posted as an empty
      // string.
      InfoStore.holder.forApp(appId).ssid.postValue(ssid)
      InfoStore.holder.forApp(appId).installId.postValue(meta.optString("installId", ""))
      InfoStore.holder.forApp(appId).uuid.postValue(meta.optString("uuid", ""))
      InfoStore.holder.forApp(appId).uuidType.postValue(meta.optString("uuidType", ""))
      val did = meta.optString("did", "")
      InfoStore.holder.forApp(appId).did.postValue(did)
      val bdDid = meta.optString("bdDid", "")
      InfoStore.holder.forApp(appId).bdDid.postValue(bdDid)
      // Headers follow only the currently selected app, so meta for another app never overwrites
      // them.
      if (appId == InfoStore.currentAppId.value) {
        DevtoolsAppLog.setHeader("from_app_ssid", ssid)
        DevtoolsAppLog.setHeader("from_app_did", did)
        DevtoolsAppLog.setHeader("from_app_bd_did", bdDid)
      }
    }
  }
}
