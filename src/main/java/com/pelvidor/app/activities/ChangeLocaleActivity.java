/*
 * Shows a plain ListView of Locales.localeList(). On a tap it sets the process default locale and
 * this app's resource configuration, then starts TitleActivity and finishes itself. Each list
 * position matches a locale because the names are built from that list in the same order.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.pelvidor.app.Locales;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the supported locales. The one picked becomes the default and the resources' locale, and
 * the title screen, which TitleActivity.showChangeLocaleScreen finished, is started again.
 */
public class ChangeLocaleActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each locale is listed under its own name, in its own language.
        final List<Locale> locales = Locales.localeList();
        // Index i of names is locale i, and onItemClick relies on this.
        List<String> names = new ArrayList<String>();
        for (Locale locale : locales) {
            names.add(locale.getDisplayName(locale));
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyLocale(locales.get(position));
                showTitleScreen();
            }
        });

        setContentView(listView);
    }

    private void applyLocale(Locale locale) {
        // Changes the JVM default, which locale-sensitive formatting with no explicit Locale uses
        // from now on.
        Locale.setDefault(locale);

        // A copy is edited, so the live Configuration object is not changed in place.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = locale;
        // Strings loaded from these Resources afterwards use the new locale.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public void showTitleScreen() {
        Intent intent = new Intent(this, TitleActivity.class);
        startActivity(intent);

        // finish() removes this screen, so Back from the title screen does not come back to the
        // list.
        finish();
    }
}
