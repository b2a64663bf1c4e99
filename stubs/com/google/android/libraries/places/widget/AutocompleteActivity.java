// Stand-in for the Places SDK's AutocompleteActivity (a Google web service; the served 6.x can't
// build here): a small screen with an address field and an OK button. The text is either
// "latitude,longitude" or an address that android.location.Geocoder looks up; the result is
// RESULT_OK with the place (only the fields asked for), RESULT_ERROR when the geocoder service
// fails, and RESULT_CANCELED on back. The field is android.R.id.edit, the button android.R.id.button1.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setHint("Address or latitude,longitude");
        query.setSingleLine(true);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> pick());
        layout.addView(query);
        layout.addView(ok);
        setContentView(layout);
    }

    private void pick() {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) {
            query.setError("Type an address");
            return;
        }
        Matcher m = LAT_LNG.matcher(text);
        if (m.matches()) {
            finishWith(text, Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            return;
        }
        // The lookup is short here; the geocoder answers from this machine.
        List<Address> found;
        try {
            found = new Geocoder(this).getFromLocationName(text, 1);
        } catch (IOException e) {
            setResult(RESULT_ERROR);
            finish();
            return;
        }
        if (found == null || found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
            query.setError("No place found");
            return;
        }
        Address address = found.get(0);
        String name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
                : address.getFeatureName() != null ? address.getFeatureName() : text;
        finishWith(name, address.getLatitude(), address.getLongitude());
    }

    private void finishWith(String name, double latitude, double longitude) {
        String[] fields = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> asked = fields != null ? Arrays.asList(fields) : Arrays.<String>asList();
        Intent data = new Intent();
        if (asked.contains(Place.Field.NAME.name())) data.putExtra(Autocomplete.EXTRA_NAME, name);
        if (asked.contains(Place.Field.LAT_LNG.name())) {
            data.putExtra(Autocomplete.EXTRA_LAT, latitude).putExtra(Autocomplete.EXTRA_LNG, longitude);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
