package com.bralevo.gameplatform.overlay.view.game;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralevo.gameplatform.CoreManager;
import com.bralevo.unified.network.NCNetworkManager;

/**
 * Debug tools over a game, shown only when cheats are enabled: passes a parameter string to the
 * game core and drops the connection to try reconnection.
 */
public class CheatsView extends LinearLayout {

    private final EditText paramsInput;

    private CoreManager coreManager;
    private NCNetworkManager networkManager;

    public CheatsView(Context context) {
        this(context, null);
    }

    public CheatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        paramsInput = new EditText(context);
        paramsInput.setSingleLine(true);
        paramsInput.setHint("params");
        // the bar lies over the game's black screen, where the theme's dark text would not show
        paramsInput.setTextColor(Color.WHITE);
        // the bar wraps its content, so the weight alone leaves the field no room for the typed parameters
        paramsInput.setMinEms(12);
        addView(paramsInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        Button applyButton = new Button(context);
        applyButton.setText("Apply");
        applyButton.setOnClickListener(v -> applyParams());
        addView(applyButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button disconnectButton = new Button(context);
        disconnectButton.setText("Disconnect");
        disconnectButton.setOnClickListener(v -> {
            if (networkManager != null) {
                networkManager.disconnect();
            }
        });
        addView(disconnectButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCoreManager(CoreManager coreManager) {
        this.coreManager = coreManager;
    }

    public void setNetworkManager(NCNetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    private void applyParams() {
        String params = paramsInput.getText().toString();
        if (coreManager != null && !TextUtils.isEmpty(params)) {
            coreManager.getCoreHelper().setParams(params);
        }
    }
}
