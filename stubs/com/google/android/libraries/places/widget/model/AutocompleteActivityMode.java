// Stand-in for the Places SDK's AutocompleteActivityMode (a Google web service; the served 6.x
// can't build here): how the picker is shown. The stand-in picker is always a full screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
