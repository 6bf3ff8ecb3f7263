/*
 * Shows a switch preset to the current demo setting and a password field. On Confirm it compares
 * the switch with the setting read at start: no change cancels, enabling needs the demo password,
 * and disabling needs none. The activity never changes the setting itself; the caller acts on the
 * result extra.
 */
package it.dortalor.irysmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.irysmobile.Models.Constants;
import it.dortalor.translator.Translator;

/**
 * Turns demo mode on (with the demo password) or off. A change returns RESULT_OK with the
 * "result" extra that SettingsFragment reads; no change, or Back, returns RESULT_CANCELED.
 */
public class DemoModeActivity extends Activity {
    private Switch demoSwitch;
    private EditText password;
    private boolean demoEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_mode);

        ((TextView) findViewById(R.id.titleTxt)).setText(Translator.text("DemoMode"));
        // Snapshot taken once at creation. confirmClicked compares the switch against it, not
        // against the live setting.
        demoEnabled = ConfigurationManager.getInstance().isDemoModeEnabled();
        demoSwitch = (Switch) findViewById(R.id.demoSwitch);
        demoSwitch.setText(Translator.text("DemoMode"));
        demoSwitch.setChecked(demoEnabled);
        password = (EditText) findViewById(R.id.passwordETxt);

        Button confirm = (Button) findViewById(R.id.confirmButton);
        confirm.setText(Translator.text("Common_Confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmClicked();
            }
        });
        Button back = (Button) findViewById(R.id.backButton);
        back.setText(Translator.text("Back"));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back leaves the setting alone, whatever the switch shows.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void confirmClicked() {
        boolean enable = demoSwitch.isChecked();
        if (enable == demoEnabled) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (enable && !password.getText().toString().equals(Constants.getInstance().kDemoPsw)) {
            AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
            miaAlert.setTitle(Translator.text("AlertWarning_TitleInfoError"));
            miaAlert.setMessage(Translator.text("AlertWarning_MessageInfoError"));
            miaAlert.setPositiveButton(Translator.text("Common_Confirm"), null);
            miaAlert.create().show();
        } else {
            Intent result = new Intent();
            // The extra names the new state; for example, switching on with the right password
            // gives closeAndEnableDemoView.
            result.putExtra("result", enable ? "closeAndEnableDemoView" : "closeAndDisableDemoView");
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
