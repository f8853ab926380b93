/*
 * Catalogue of operation events whose eventId groups by area: init below 100, login 110 to 122,
 * binding 210 to 213, payment 300 to 311. eventName is a readable label. uploadEvent is false only
 * for the two guest entries.
 */
package com.dalvatra.voyage.enums

enum class OperationEvent(val eventId: Int, val eventName: String, val uploadEvent: Boolean) {

    /**
     * 初始化类型事件
     */
    INIT_FAILED(10, "初始化失败", true),
    INIT_SUCCESS(11, "初始化成功", true),
    AAID_FAILED(20, "aaid获取失败", true),

    /**
     * 登录类型事件
     */
    THIRD_LOGIN_AUTHOR_FAILED(110, "第三方登录授权失败", true),
    THIRD_LOGIN_AUTHOR_SUCCESS(111, "第三方登录授权成功", true),
    LOGIN_FAILED(120, "登录失败", true),
    LOGIN_SUCCESS(121, "登录成功", true),
    REGISTER_SUCCESS(122, "注册成功", true),

    /**
     * 绑定类型事件
     */
    THIRD_BOUND_AUTHOR_FAILED(210, "第三方绑定授权失败", true),
    THIRD_BOUND_AUTHOR_SUCCESS(211, "第三方绑定授权成功", true),
    BOUND_FAILED(212, "绑定失败", true),
    BOUND_SUCCESS(213, "绑定成功", true),

    /**
     * 支付类型事件
     */
    CREATE_ORDER_FAILED(300, "创建订单失败", true),
    CREATE_ORDER_SUCCESS(301, "创建订单成功", true),
    PURCHASE_FAILED(310, "支付失败", true),
    PURCHASE_SUCCESS(311, "支付成功", true),

    /**
     * 此2个只做普通记录，不上传
     */
    GUEST_LOGIN_SUCCESS(10000024, "游客登录成功", false),
    GUEST_LOGIN_FAILED(10000025, "游客登录失败", false);
}
