/*
 * Generic IResult holding a code, message, optional trace id and typed result, where code() and
 * message() return the stored fields and the no-argument constructor uses code -1 with an empty
 * message.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IResult

class Response<T>(
    var code: Int,
    var message: String,
    var traceId: String?,
    override var result: T
) : IResult<T> {

    /**
     * Builds a response whose trace id is null.
     */
    constructor(code: Int, message: String, result: T) :
            this(code, message, null, result)

    // An empty response carries no result
    @Suppress("UNCHECKED_CAST")
    constructor() :
            this(-1, "", null as T)

    override fun code(): Int =
        code

    override fun message(): String =
        message
}
