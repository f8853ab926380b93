package com.dalvatra.lib.util

import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

object ClassUtil {

    /**
     * The actual type arguments that [cls] gives the generic [target] (a superclass or an
     * interface), followed through the type variables of the classes in between; null when
     * [target] is not reached or is used raw.
     */
    fun findActualArgumentsType(cls: Class<*>, target: Class<*>): Array<Type>? =
        resolve(cls, target, emptyMap())

    private fun resolve(type: Type, target: Class<*>, bindings: Map<TypeVariable<*>, Type>): Array<Type>? {
        val raw = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            else -> return null
        }
        val local = HashMap<TypeVariable<*>, Type>()
        if (type is ParameterizedType) {
            raw.typeParameters.forEachIndexed { i, variable ->
                local[variable] = substitute(type.actualTypeArguments[i], bindings)
            }
        }
        if (raw == target) {
            return if (type is ParameterizedType) raw.typeParameters.map { local.getValue(it) }.toTypedArray() else null
        }
        val supers = listOfNotNull(raw.genericSuperclass) + raw.genericInterfaces
        for (s in supers) {
            resolve(s, target, local)?.let { return it }
        }
        return null
    }

    private fun substitute(type: Type, bindings: Map<TypeVariable<*>, Type>): Type = when (type) {
        is TypeVariable<*> -> bindings[type] ?: type
        is ParameterizedType -> TypeToken.getParameterized(
            type.rawType,
            *type.actualTypeArguments.map { substitute(it, bindings) }.toTypedArray()
        ).type
        else -> type
    }
}
