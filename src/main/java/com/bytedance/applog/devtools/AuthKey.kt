package com.bytedance.applog.devtools

/**
 * An app's OpenAPI key pair, which signs the event metadata request.
 */
data class AuthKey(val ak: String, val sk: String)
