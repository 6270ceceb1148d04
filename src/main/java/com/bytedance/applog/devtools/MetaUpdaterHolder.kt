/*
 * Copies one meta JSON object into the per-app LiveData fields of AppStatusStore, keyed by the
 * appId taken from it. Any missing field is posted as an empty string.
 */
package com.bytedance.applog.devtools

import org.json.JSONObject

internal class MetaUpdaterHolder {
  companion object {
    fun update(meta: JSONObject) {
      val appId = CryptoUtil.extractAppId(meta)
      val ssid = meta.optString("ssid", "")
      AppStatusStore.get(appId).ssid.postValue(ssid)
      AppStatusStore.get(appId).installId.postValue(meta.optString("installId", ""))
      AppStatusStore.get(appId).uuid.postValue(meta.optString("uuid", ""))
      AppStatusStore.get(appId).uuidType.postValue(meta.optString("uuidType", ""))
      val did = meta.optString("did", "")
      AppStatusStore.get(appId).did.postValue(did)
      val bdDid = meta.optString("bdDid", "")
      AppStatusStore.get(appId).bdDid.postValue(bdDid)
      // Only the app currently shown also copies its ssid and device ids into the panel's own
      // analytics headers.
      if (appId == AppContext.currentAppId.value) {
        DevtoolsAppLog.setHeader("from_app_ssid", ssid)
        DevtoolsAppLog.setHeader("from_app_did", did)
        DevtoolsAppLog.setHeader("from_app_bd_did", bdDid)
      }
    }
  }
}
