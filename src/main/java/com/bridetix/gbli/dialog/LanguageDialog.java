/*
 * Builds and immediately shows a cancelable dialog over the given activity with three language
 * entries, all routed to one click handler. A click stores the chosen code through SessionManager,
 * makes the matching Locale the process default and pushes it into the activity's resource
 * configuration. It then launches HomeActivityNew and finishes the current task stack before
 * dismissing the dialog. The code is saved before the restart, so anything that reads it at
 * start-up sees the new value.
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

/**
 * Offers English, Arabic and Kurdish. Picking one saves the code, switches this process's locale
 * and restarts the app at HomeActivityNew.
 */
public class LanguageDialog implements View.OnClickListener {
    final Dialog dialog;
    TextView englishLan, arabicLan, kurdishLan;
    Activity act;
    SessionManager sessionManager;

    /**
     * The constructor does all the work: nothing needs to be called after it, and the activity
     * passed in owns the dialog and is the one later finished.
     */
    public LanguageDialog(Activity s) {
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
        Intent intent = new Intent();
        Configuration configuration;
        // Ids other than the three entries match no case, so such clicks change nothing and leave
        // the dialog open.
        switch (view.getId()) {
            case R.id.englishLan:
                sessionManager.setLanguageCode("en");
                Locale locale = new Locale("en");
                // Sets the default for the whole process, so later formatting that uses the
                // default locale follows the choice, not only this activity's resources.
                Locale.setDefault(locale);
                configuration = new Configuration();
                configuration.locale = locale;
                // Resources are updated before HomeActivityNew starts, so its strings and layouts
                // resolve against the new locale.
                act.getResources().updateConfiguration(configuration, act.getResources().getDisplayMetrics());
                intent = new Intent(act, HomeActivityNew.class);
                act.startActivity(intent);
                // Finishes this activity and those below it in the task, so HomeActivityNew comes up
                // alone under the new locale.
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
                intent = new Intent(act, HomeActivityNew.class);
                act.startActivity(intent);
                act.finishAffinity();
                dialog.setCancelable(true);
                dialog.dismiss();
                break;
            case R.id.kurdishLan:
                // The saved code is also the locale's language tag: Central Kurdish, Iraq.
                sessionManager.setLanguageCode("ckb-IQ");
                locale = Locale.forLanguageTag("ckb-IQ");
                Locale.setDefault(locale);
                configuration = new Configuration();
                configuration.locale = locale;
                act.getResources().updateConfiguration(configuration, act.getResources().getDisplayMetrics());
                intent = new Intent(act, HomeActivityNew.class);
                act.startActivity(intent);
                act.finishAffinity();
                dialog.setCancelable(true);
                dialog.dismiss();
                break;
        }

    }
}
