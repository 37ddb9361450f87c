/*
 * Shows a cancelable three-entry language picker over the given activity as soon as it is
 * constructed, with one listener handling all entries. Each choice saves a code in SessionManager,
 * sets the process default Locale and updates the activity's resource configuration. It then
 * starts HomeActivityNew from a single reused Intent and finishes the task's activities before
 * dismissing. Saving comes first, so the stored code already matches the choice when the app
 * restarts.
 */
package com.bridetix.gbli.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.view.HomeActivityNew;

import java.util.Locale;

public class LanguageMenuDialog implements View.OnClickListener {
    final Dialog dialog;
    TextView englishLan, arabicLan, kurdishLan;
    Activity act;
    SessionManager sessionManager;

    public LanguageMenuDialog(Activity s) {
        act = s;
        sessionManager = new SessionManager(act);
        dialog = new Dialog(act, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.language_activity);
        dialog.setCancelable(true);
        dialog.show();
        englishLan = dialog.findViewById(R.id.englishLan);
        arabicLan = dialog.findViewById(R.id.arabicLan);
        kurdishLan = dialog.findViewById(R.id.kurdishLan);
        englishLan.setOnClickListener(this);
        arabicLan.setOnClickListener(this);
        kurdishLan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Created once and retargeted with setClass in each case; when the view id matches no case
        // it is never started.
        Intent intent = new Intent();
        Configuration configuration;
        switch (view.getId()) {
            case R.id.englishLan:
                sessionManager.setLanguageCode("en");
                Locale locale = new Locale("en");
                // Changes the default Locale for the whole process, not just this activity, so
                // default-locale formatting follows the choice.
                Locale.setDefault(locale);
                configuration = new Configuration();
                configuration.locale = locale;
                act.getResources().updateConfiguration(configuration, act.getResources().getDisplayMetrics());
                // setClass targets the shared Intent at HomeActivityNew without adding extras or
                // flags.
                intent.setClass(act, HomeActivityNew.class);
                act.startActivity(intent);
                // Clears this task's activities below HomeActivityNew so no screen keeps the old
                // language.
                act.finishAffinity();
                dialog.setCancelable(true);
                dialog.dismiss();
                break;
            case R.id.arabicLan:
                sessionManager.setLanguageCode("ar");
                locale = new Locale("ar");
                Locale.setDefault(locale);
                configuration = new Configuration();
                configuration.locale = locale;
                act.getResources().updateConfiguration(configuration, act.getResources().getDisplayMetrics());
                intent.setClass(act, HomeActivityNew.class);
                act.startActivity(intent);
                act.finishAffinity();
                dialog.setCancelable(true);
                dialog.dismiss();
                break;
            case R.id.kurdishLan:
                // The stored code is "ckb-IQ" while the Locale applied below is built from "ku",
                // so the saved value and the active locale carry different language tags for this
                // choice.
                sessionManager.setLanguageCode("ckb-IQ");
                locale = new Locale("ku");
                Locale.setDefault(locale);
                configuration = new Configuration();
                configuration.locale = locale;
                act.getResources().updateConfiguration(configuration, act.getResources().getDisplayMetrics());
                intent.setClass(act, HomeActivityNew.class);
                act.startActivity(intent);
                act.finishAffinity();
                dialog.setCancelable(true);
                dialog.dismiss();
                break;
        }

    }
}
