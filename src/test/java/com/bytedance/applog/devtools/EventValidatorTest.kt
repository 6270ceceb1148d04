/*
 * Unit tests for EventValidator, run without a panel: one validator has no metadata, the other
 * holds definitions for buy with typed params and for old with status 0. A result is null when a
 * name or key is skipped, and an empty string when it passes. Any other result is a message with a
 * W: warning or T: tip prefix.
 */
package com.bytedance.applog.devtools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EventValidatorTest {
    private val bare = EventValidator("v1")
    private val withMeta = EventValidator("v2").apply {
        events["buy"] = EventDefinition("buy", "购买", 1, mapOf(
            "price" to EventParam("price", "int"), "name" to EventParam("name", "string"), "vip" to EventParam("vip", "boolean")
        ))
        events["old"] = EventDefinition("old", "旧", 0, mapOf())
    }

    @Test
    fun eventNamesWithoutMetadataAreOnlyCheckedForFormat() {
        assertNull(bare.validateEventName("launch"))
        assertEquals("", bare.validateEventName("buy.v2-x_1"))
        assertEquals("W:KEY不合法（支持字母数字._-，且不超过255个字符）", bare.validateEventName("Bad Name!"))
        // 256 characters is one past the 255-character limit.
        assertEquals("W:KEY不合法（支持字母数字._-，且不超过255个字符）", bare.validateEventName("a".repeat(256)))
        assertEquals("W:KEY与系统预留KEY名规则冲突", bare.validateEventName("\$pay"))
        assertEquals("W:KEY与系统预留KEY名规则冲突", bare.validateEventName("__pay"))
    }

    @Test
    fun eventNamesWithMetadataAreNewDisabledOrKnown() {
        assertEquals("", withMeta.validateEventName("buy"))
        assertEquals("W:事件已被禁用", withMeta.validateEventName("old"))
        assertEquals("T:新增事件", withMeta.validateEventName("refund"))
        // A new name that also breaks the reserved-key rule gets both messages in one warning.
        assertEquals("W:新增事件，且KEY与系统预留KEY名规则冲突", withMeta.validateEventName("__refund"))
    }

    @Test
    fun propertiesAreCheckedAgainstTheirTypes() {
        // local_time_ms is skipped and returns null, whatever its value.
        assertNull(withMeta.validateProperty("buy", "local_time_ms", "x"))
        assertEquals("", withMeta.validateProperty("buy", "price", 3))
        assertEquals("", withMeta.validateProperty("buy", "price", "3.5"))
        assertEquals("W:属性值类型错误:Integer", withMeta.validateProperty("buy", "price", "three"))
        // A number given for a string param is flagged, with a note that it is converted on
        // upload.
        assertEquals("W:属性值类型错误:String，上报后会被强制转换", withMeta.validateProperty("buy", "name", 3))
        assertEquals("", withMeta.validateProperty("buy", "vip", "TRUE"))
        assertEquals("W:属性值类型错误:Boolean", withMeta.validateProperty("buy", "vip", 1))
        assertEquals("T:新增属性", withMeta.validateProperty("buy", "coupon", 1))
        // Type checks against metadata apply only to events that have a definition, and refund has
        // none.
        assertEquals("", withMeta.validateProperty("refund", "coupon", 1))
        assertEquals("W:KEY不合法（支持字母数字._-，且不超过255个字符）", bare.validateProperty("buy", "bad key", 1))
    }
}
