/*
 * This is a one-screen picker. The whole string array is shown as plain one-line rows, and a tap
 * returns RESULT_OK with that row's text, then closes the screen. Leaving with back sets no result
 * here, so the caller gets the default canceled result and no "code" extra.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;

/**
 * Lists the entries of R.array.countries_code; the picked entry goes back to the caller as the
 * "code" extra, which Utils.getCountryCallingCode turns into the phone prefix.
 */
public class CountryCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        // The array is final so the click listener can read it. The row position indexes it
        // directly because the adapter shows the entries in the same order.
        final String[] codes = getResources().getStringArray(R.array.countries_code);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codes));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full row text is returned as it is, and the prefix is taken out of it later
                // by the caller.
                setResult(RESULT_OK, new Intent().putExtra("code", codes[position]));
                finish();
            }
        });
    }
}
