package com.dalvatra.lib.api

import com.dalvatra.lib.api.model.IResult

/**
 * 结果包装在 [IResult] 里的回调
 */
interface IResultCallback<in T> : ICallback<IResult<T>>
