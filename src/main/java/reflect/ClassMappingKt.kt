package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> KClass<T>.javaClass: Class<T>
	get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * Returns a Java [Class] instance corresponding to the given [KClass] instance, or corresponding
 * wrapper type if this class represents a Java primitive type.
 */
public val <T : Any> KClass<T>.javaObjectType: Class<T>
	get() {
		// Primitive classes such as int and boolean report isPrimitive; every other class, arrays
		// included, is already an object type and goes back unchanged.
		val javaClass = javaClass
		if (!javaClass.isPrimitive) {
			return javaClass
		}
		// Primitive class names are the Java keywords, so each one maps to its boxed wrapper, for
		// example "int" becomes java.lang.Integer.
		when (javaClass.name) {
			"void" -> return java.lang.Void::class.java as Class<T>
			"boolean" -> return java.lang.Boolean::class.java as Class<T>
			"char" -> return java.lang.Character::class.java as Class<T>
			"byte" -> return java.lang.Byte::class.java as Class<T>
			"short" -> return java.lang.Short::class.java as Class<T>
			"int" -> return java.lang.Integer::class.java as Class<T>
			"float" -> return java.lang.Float::class.java as Class<T>
			"long" -> return java.lang.Long::class.java as Class<T>
			"double" -> return java.lang.Double::class.java as Class<T>
		}
		// Reached only by a primitive name outside the list; the class is returned as is.
		return javaClass
	}

/**
 * Returns a Kotlin class instance corresponding to the given Java [Class] instance.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> Class<T>.kotlin: KClass<T>
	get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
