package com.dalvatra.voyage.business

/**
 * 业务对象的基类
 */
abstract class BaseBusiness
