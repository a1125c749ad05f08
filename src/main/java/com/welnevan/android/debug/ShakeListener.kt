/*
 * Detects shakes from accelerometer readings and reports them to one registered OnShakeListener.
 * Added as a lifecycle observer, resume registers for sensor updates and pause unregisters, so
 * readings arrive only between those calls. Each accepted reading is compared with the previous
 * one to estimate a speed, and a speed above the threshold fires onShake.
 */
package com.welnevan.android.debug

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.math.abs

class ShakeListener(private val context: Context) : SensorEventListener, LifecycleObserver {
  private var lastReading: Triple<Float, Float, Float> = Triple(0f, 0f, 0f)
  /**
   * Holds the time of the last accepted reading, whether or not it was a shake. Because it starts
   * at 0, the first interval is huge, so the first reading never counts as a shake.
   */
  private var lastShakeTime: Long = 0

  private var sensorManager: SensorManager? = null
  private var accelerometer: Sensor? = null

  private var listener: OnShakeListener? = null

  fun setOnShakeListener(listener: OnShakeListener?) {
    this.listener = listener
  }

  override fun onSensorChanged(event: SensorEvent?) {
    event?.let {
      if (it.sensor.type == Sensor.TYPE_ACCELEROMETER) {
        val time = System.currentTimeMillis()
        // Readings within 100 ms of the last accepted one are dropped and do not update
        // lastReading.
        if ((time - lastShakeTime) > 100) {
          val currentReading = Triple(it.values[0], it.values[1], it.values[2])
          val diffTime = time - lastShakeTime
          lastShakeTime = time

          // Change of the summed axes since the previous reading, scaled by the elapsed time
          val speed = abs(
            currentReading.first + currentReading.second + currentReading.third - lastReading.first - lastReading.second - lastReading.third
          ) / diffTime * 10000

          // If the axis sum changes by 15 over 110 ms, the speed is 15 / 110 * 10000, about 1364,
          // which exceeds 1200. The same change over 200 ms gives 750 and is ignored.
          if (speed > SHAKE_THRESHOLD) {
            listener?.onShake()
          }
          lastReading = currentReading
        }
      }
    }
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun resume() {
    sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    sensorManager ?: throw UnsupportedOperationException("Sensors not supported")

    // A false return means the accelerometer could not be registered. The listener is then
    // unregistered and resume throws rather than continuing without readings.
    if (sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME) == false) {
      sensorManager?.unregisterListener(this, accelerometer)
      throw UnsupportedOperationException("Accelerometer not supported")
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun pause() {
    sensorManager?.unregisterListener(this, accelerometer)
    sensorManager = null
  }

  interface OnShakeListener {
    fun onShake()
  }

  companion object {
    private const val SHAKE_THRESHOLD = 1200
  }
}
