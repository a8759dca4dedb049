/*
 * Turns accelerometer and magnetometer readings into a Chinese compass-heading text and posts it
 * to a Handler. Both sensors feed one listener, which stores a copy of the latest values for the
 * sensor that fired and recomputes the heading after every event. The rotation matrix built from
 * both vectors gives an azimuth in degrees. That azimuth is mapped to a due direction, a diagonal,
 * or an offset from the nearest axis. The constructor runs init, which must happen before
 * startDetect can register anything.
 */
package com.tencent.zebra.util.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.math.BigDecimal;

/**
 * 方向传感器
 *
 */
public class DirectionDetector {
    private static final String TAG = "DirectionDetector";
    private SensorManager sm;
    private Sensor mSensor;
    private Sensor aSensor;
    private Handler mHandler = null;
    Context mContext = null;
    /**
     * Both arrays start as zeros and are replaced wholesale by each event, never modified in
     * place.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];

    public DirectionDetector(Handler handler, Context context) throws Exception {
        mHandler = handler;
        mContext = context;
        init();
    }

    private void init() {
        sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }


    protected void startDetect() {
        if (sm != null) {
            // Both sensors share one listener at the normal delay rate, so either one can trigger
            // a recompute.
            sm.registerListener(mListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sm.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    protected void stopDetect() {
        // Unregistering the listener alone detaches it from both sensors.
        if (sm != null)
            sm.unregisterListener(mListener);
    }

    final SensorEventListener mListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // The event's values array is cloned so that the stored reading is not affected if
                // the framework later reuses that array.
                magneticFieldValues = sensorEvent.values.clone();
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = sensorEvent.values.clone();
            }
            calculateOrientation();

        }
    };

    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        // The inclination matrix is not needed, so null is passed.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        // getOrientation gives the azimuth in radians, with 0 at north and positive values toward
        // east. After conversion the range is -180 to 180 degrees.
        values[0] = (float) Math.toDegrees(values[0]);
        Log.i(TAG, "nihaonihao " + values[0]);
        String direction = "";
        // Branches are tried in order, so a shared boundary falls to the earlier branch; for
        // example, 95 gives 正东. Offsets are measured from the nearer axis: 30 gives 北偏东30.0°,
        // while 60 gives 90-60=30, that is 东偏北30.0°.
        if (values[0] >= -5 && values[0] < 5) {
            direction = "正北";
        } else if (values[0] >= 5 && values[0] < 40) {
            direction = "北偏东" + String.valueOf(round(values[0], 1)) + "°";
        } else if (values[0] >= 40 && values[0] < 50) {
            direction = "东北";
        } else if (values[0] >= 50 && values[0] < 85) {
            direction = "东偏北" + String.valueOf(round(90 - values[0], 1)) + "°";
        } else if (values[0] >= 85 && values[0] <= 95) {
            direction = "正东";
        } else if (values[0] >= 95 && values[0] <= 130) {
            direction = "东偏南" + String.valueOf(round(values[0] - 90, 1)) + "°";
        } else if (values[0] >= 130 && values[0] < 140) {
            direction = "东南";
        } else if (values[0] >= 140 && values[0] <= 175) {
            direction = "南偏东" + String.valueOf(round(180 - values[0], 1)) + "°";
        } else if ((values[0] >= 175 && values[0] <= 185) || (values[0] >= -180 && values[0] < -175)) {
            direction = "正南";
        } else if (values[0] >= -175 && values[0] <= -140) {
            // Example: -150 gives 180+(-150)=30, that is 南偏西30.0°.
            direction = "南偏西" + String.valueOf(round(180 + values[0], 1)) + "°";
        } else if (values[0] >= -140 && values[0] < -130) {
            direction = "西南";
        } else if (values[0] >= -130 && values[0] <= -95) {
            // Example: -120 gives |-120|-90=30, that is 西偏南30.0°.
            direction = "西偏南" + String.valueOf(round((Math.abs(values[0]) - 90), 1)) + "°";
        } else if (values[0] >= -95 && values[0] < -85) {
            direction = "正西";
        } else if (values[0] >= -85 && values[0] <= -50) {
            // Example: -60 gives 90+(-60)=30, that is 西偏北30.0°.
            direction = "西偏北" + String.valueOf(round(90 + values[0], 1)) + "°";
        } else if (values[0] >= -50 && values[0] < -40) {
            direction = "西北";
        } else if (values[0] >= -40 && values[0] <= -5) {
            direction = "北偏西" + String.valueOf(round(Math.abs(values[0]), 1)) + "°";
        }
        Log.i(TAG, "nihaonihao " + direction);

        // 只保留最新的方向消息
        mHandler.removeMessages(10028);

        // The direction String travels as the message object. It is posted after every sensor
        // event, even when unchanged.
        Message msg = mHandler.obtainMessage(10028, direction);
        mHandler.sendMessage(msg);
    }

    /**
     * Float.toString is used so that rounding works on the printed decimal rather than the float's
     * binary expansion, with halves rounded up. For example, 12.25f becomes "12.25" and then 12.3.
     */
    public static float round(float value, int scale) {
        BigDecimal bd = new BigDecimal(Float.toString(value));
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
