/*
 * Shows a localized error message chosen by an error code passed in the launching intent, or, for
 * an unsupported-version code, starts a forced update screen instead. The code must name an enum
 * constant, and the extras are read once in onCreate with nothing stored.
 */
package com.bralevo.unified.splashscreen

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.update.UpdateActivity

class DynamicErrorHandlingActivity : AppCompatActivity() {
    companion object {
        private const val UPDATE_REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_error)

        val textView :TextView = findViewById(R.id.fragment_jsonerror_tv_info)

        try {

            val errorCode = intent.getStringExtra("ERROR_CODE")
            // valueOf matches the extra against constant names exactly, so a missing or
            // unrecognized code throws and the catch below closes this screen.
            val error = DynamicErrorManager.Bet365ErrorCodes.valueOf(errorCode)
            val updateUrl = intent.getStringExtra("UPDATE_URL")
            when (error) {
                DynamicErrorManager.Bet365ErrorCodes.JSON_SYSTEM_ERROR -> {
                    textView.text = I18N.get("LOBBY_JSON_SYSTEM_ERROR")
                }
                DynamicErrorManager.Bet365ErrorCodes.JSON_VALIDATION_ERROR -> {
                    textView.text = I18N.get("LOBBY_JSON_VALIDATION_ERROR")
                }
                DynamicErrorManager.Bet365ErrorCodes.JSON_COUNTRY_REQUEST_ERROR -> {
                    textView.text = I18N.get("LOBBY_UNFORTUNATELY_CLIENT_IS_NOT_AVAILABLE")
                }
                DynamicErrorManager.Bet365ErrorCodes.JSON_UNSUPPORTED_VERSION_ERROR -> {
                    // This local shadows the activity's intent; the update URL was read
                    // beforehand, so it still comes from the launching intent.
                    val intent = Intent(this, UpdateActivity::class.java)
                    val isGooglePlayBuild = resources.getBoolean(R.bool.is_google_play_build)

                    intent.putExtra("is_force", true)
                    intent.putExtra("is_google_play", isGooglePlayBuild)
                    intent.putExtra("update_google_play_url_from_json", updateUrl)
                    startActivityForResult(intent, UPDATE_REQUEST_CODE)
                }
                else -> textView.text = ""
            }
        } catch (e: Exception) {
            // Any failure here, including an unknown code, ends the activity rather than leaving
            // an empty error screen.
            e.printStackTrace()
            finish()
        }
    }

}
