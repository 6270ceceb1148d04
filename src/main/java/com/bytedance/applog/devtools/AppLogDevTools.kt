/*
 * Holds global switches and entry points for the dev-tools panel: flags other code reads, opening
 * the panel, and storing per-app auth keys and a custom domain in EventMetaRepository.
 */
package com.bytedance.applog.devtools

import android.util.Log

public object AppLogDevTools {
  @JvmField
  var trackEnabled: Boolean = true

  @JvmField
  var floatingButtonVisible: Boolean = true

  @JvmField
  var removeEventWhenClear: Boolean = false
  @JvmField
  var removeLogWhenClear: Boolean = false

  @JvmStatic
  public fun show() {
    DevToolsPanel.instance.open()
  }

  @JvmStatic
  public fun setOpenApiAuthKey(appId: String, ak: String, sk: String) {
    // If any argument is empty, the call only logs a warning, so a key already stored for that
    // appId stays unchanged.
    if (appId.isEmpty() || ak.isEmpty() || sk.isEmpty()) {
      Log.w("AppLogDevTools", "[setOpenApiAuthKey] param invalid")
      return
    }
    EventMetaRepository.authKeys[appId] = AuthKey(ak, sk)
  }

  @JvmStatic
  public fun setCustomDomain(domain: String) {
    EventMetaRepository.domain = domain
  }
}
