package com.dalvatra.lib.api

/**
 * 结果为JSON字符串的回调，游戏方通过它接收SDK的结果
 */
interface IJsonCallback : ICallback<String>
