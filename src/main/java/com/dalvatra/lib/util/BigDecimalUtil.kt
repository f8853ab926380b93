/*
 * Divides through BigDecimal so rounding is decimal: div(1.0, 3.0, 2) gives 0.33, div(2.0, 3.0, 2)
 * gives 0.67, and b of 0 throws.
 */
package com.dalvatra.lib.util

import java.math.BigDecimal
import java.math.RoundingMode

object BigDecimalUtil {

    /**
     * a / b，结果保留 [scale] 位小数，四舍五入（HALF_UP）
     */
    fun div(a: Double, b: Double, scale: Int): Double {
        return BigDecimal.valueOf(a)
            .divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP)
            .toDouble()
    }
}
