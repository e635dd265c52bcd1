package com.bravodex.cam.setting;

import android.app.Activity;

/**
 * Voice Wi-Fi pairing from the account's list: it needs a phone's speaker and the camera's
 * microphone, so this screen shows only its title.
 */
public class SettingSoundWifiActivity extends Activity {
}
