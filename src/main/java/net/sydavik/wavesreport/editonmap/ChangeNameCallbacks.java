/*
 * Single-method callback that hands a newly entered name to its listener.
 */
package net.sydavik.wavesreport.editonmap;

public interface ChangeNameCallbacks {

    void onNameChanged(String newName);

}
