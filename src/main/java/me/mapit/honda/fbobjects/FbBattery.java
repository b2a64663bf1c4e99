/*
 * Firebase data holder for one battery reading. @PropertyName binds each public field to the
 * database key of the same name, and firmware and value arrive as child maps keyed by string.
 */
package me.mapit.honda.fbobjects;

import com.google.firebase.database.PropertyName;

import java.util.Map;

/**Información de la batería
 */
public class FbBattery {
    @PropertyName("complete")
    public boolean complete;

    @PropertyName("firmware")
    public Map<String, String> firmware;

    @PropertyName("script")
    public String script;

    @PropertyName("timestamp")
    public Long timestamp;

    @PropertyName("value")
    public Map<String, Long> value;
}
