// Stand-in for the vendor's physics animation kit (dynamicanim.SpringBuilder): a spring given by
// bounce and response, turned into an AndroidX SpringForce.
package dynamicanim

import androidx.dynamicanimation.animation.SpringForce
import kotlin.math.PI
import kotlin.math.pow

/**
 * Spring given by bounce (0 = no overshoot, toward 1 = more) and response (seconds of one
 * undamped period), the form the panel animations use; [toSpringForce] turns it into the
 * stiffness and damping ratio of an AndroidX SpringForce.
 */
class SpringBuilder {
    @set:JvmName("bounceValue")
    var bounce = 0f
    @set:JvmName("responseValue")
    var response = 0.5f
    @set:JvmName("finalPositionValue")
    var finalPosition = 0f

    fun setBounce(value: Float) = apply { bounce = value }

    fun setResponse(value: Float) = apply { response = value }

    fun setFinalPosition(value: Float) = apply { finalPosition = value }

    fun bounce(value: Float) = setBounce(value)

    fun response(value: Float) = setResponse(value)

    fun finalPosition(value: Float) = setFinalPosition(value)

    fun toSpringForce(): SpringForce = SpringForce(finalPosition).apply {
        stiffness = (2 * PI / response.coerceAtLeast(0.01f)).pow(2).toFloat()
        dampingRatio = (1f - bounce).coerceAtLeast(0.01f)
    }
}
