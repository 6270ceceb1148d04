/*
 * Also serves as a request's category, whose name is shown as its method.
 */
package com.bytedance.applog.devtools

/**
 * The request method filter of the network screen; ALL lets every method through.
 */
enum class FilterType {
    ALL, GET, POST
}
