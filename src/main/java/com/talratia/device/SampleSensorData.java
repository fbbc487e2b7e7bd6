/*
 * Returns one fixed block of sample sensor readings as JSON text, grouped by scanner name, with
 * nothing computed.
 */
package com.talratia.device;

/**
 * The Sample sensor data class returns visual sample
 * hard coded data that can be changed/experimented.
 *
 * It's just a sample, realistic data that represents
 * sensor data reading visually.
 */
final public class SampleSensorData {

    /**
     * The text is a run of name-value members with no surrounding braces, so it parses as a JSON
     * object only after being wrapped in { }.
     */
    public static String getSampleJson() {
       // Most sections are flat objects of numbers, booleans and strings, though cpuUsage is a
       // quoted string. MotionSensorScanner is an array of entries, each with type, accuracy and
       // rows of four numbers. TouchScanner is an array whose entries hold rows of five numbers,
       // and its two entries are identical.
       return "" +
            "\"ActivityScanner\": {" +
                "\"STILL\": 100 " +
            "}," +
            "\"EnvironmentScanner\": {" +
                "\"AmbientTemperature\": 23," +
                "\"Light\": 400," +
                "\"Pressure\": 5," +
                "\"Location\": \"Location String\"" +
            "}," +
            "\"SettingsScanner\": {" +
                "\"isMusicActive\": false," +
                "\"isWiredHeadsetConnected\": false," +
                "\"ringerMode\": 1," +
                "\"streamMusicVolume\": 7," +
                "\"streamRingVolume\": 0," +
                "\"screenBrightness\": 8," +
                "\"orientation\": 1" +
            "}," +
            "\"PerformanceScanner\": {" +
                "\"memoryTotalPSS\": 77664," +
                "\"batteryLevel\": 100," +
                "\"isPowerSaveMode\": false," +
                "\"batteryPower\": 187," +
                "\"batteryCurrent\": 46833," +
                "\"batteryTemp\": 350," +
                "\"cpuUsage\": \"3\"," +
                "\"batteryVoltage\": 4312" +
            "}," +
            "\"StepsScanner\": {" +
                "\"STEP_COUNTER\": 5" +
            "}," +
            "\"ConnectivityScanner\": {" +
                "\"isSsidHidden\": false," +
                "\"DataState\": 0," +
                "\"RSSI\": -53," +
                "\"SSID\": \"ExampleNet\"," +
                "\"isNfcEnabled\": false," +
                "\"isWifiEnabled\": true," +
                "\"isBluetoothEnabled\": true," +
                "\"bluetoothDevices\": []" +
            "}," +
            "\"MotionSensorScanner\": [" +
                "  {" +
                "\"type\": 1," +
                "\"accuracy\": 2," +
                "\"values\": [" +
                "      [-0.0690155, 0.13018799, 9.929825, 68497858]," +
                "      [-0.04725647, 0.15939331, 9.917023, 68498194]" +
                "    ]" +
                "  }," +
                "  {" +
                "\"type\": 10," +
                "\"accuracy\": 3," +
                "\"values\": [" +
                "      [-0.0025640652, -0.013790324, 0.049072266, 68497355]," +
                "      [0.00025782734, 0.023698598, -0.025884628, 68498664]" +
                "    ]" +
                "  }" +
                "]," +
            "\"TouchScanner\": [" +
                "  {" +
                "\"values\": [" +
                "      [662.38666, 1128.3732, 0.7096774, 0.264, 81354960]," +
                "      [648.1775, 1260.994, 0.29032257, 0.948, 81355033]" +
                "    ]" +
                "  }," +

                "  {" +
                "\"values\": [" +
                "      [662.38666, 1128.3732, 0.7096774, 0.264, 81354960]," +
                "      [648.1775, 1260.994, 0.29032257, 0.948, 81355033]" +
                "    ]" +
                "  }" +
                "]";
    }
}
