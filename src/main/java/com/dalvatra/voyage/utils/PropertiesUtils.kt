package com.dalvatra.voyage.utils

import java.util.LinkedHashMap
import java.util.Properties

class PropertiesUtils {
    private val properties: Properties = Properties()

    private constructor(propertiesName: String) {
        // Reads "/assets/<name>" from the classpath; a missing resource gives a null stream, which
        // load rejects with an exception. The stream is closed once loaded.
        PropertiesUtils::class.java.getResourceAsStream("/assets/$propertiesName").use { properties.load(it) }
    }

    companion object {
        /**
         * Keyed by file name, so each file is loaded once and then reused.
         */
        private val instances: MutableMap<String, PropertiesUtils> = LinkedHashMap()

        fun requireInstance(propertiesName: String): PropertiesUtils {
            var propertiesUtils = instances[propertiesName]
            if (propertiesUtils == null) {
                propertiesUtils = PropertiesUtils(propertiesName)
                instances[propertiesName] = propertiesUtils
            }
            return propertiesUtils
        }
    }

    /**
     * Throws when the key is absent.
     */
    fun requireProperty(key: String): String = getProperty(key)!!

    fun getProperty(key: String): String? {
        return if (properties.containsKey(key)) {
            properties.getProperty(key)
        } else {
            null
        }
    }
}
