package com.dalvatra.lib.api.model

import java.io.Serializable

/**
 * 数据模型；保存到本地的模型经Java序列化存取
 */
interface IModel : Serializable
